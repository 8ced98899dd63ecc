/*
 * Exposes the logged-in user's info by delegating directly to DkmUserModel.getLoginUserInfo.
 */
package cc.sylerel.publicclass.dkm;

import cc.sylerel.publicclass.dkm.bean.DkmUserInfo;

import com.obbenex.sdk.model.DkmUserModel;

/**
 * 登录插件对外提供的数据
 */
public class DkmPluginProxy {
	public static DkmUserInfo getLoginUserInfo() {
		return DkmUserModel.getLoginUserInfo();
	}
}
