package com.sylerel.httpcore;

import android.content.Context;

import cc.sylerel.framework.updateplugin.utils.OtherUtils;

/**
 * 推送模块的网络状态
 */
public class HttpRequest {
	/** 0 无网络，1 wifi，2 数据网络，3 其他 */
	public static int checkNetworkType(Context context) {
		return OtherUtils.getNetWorkState();
	}
}
