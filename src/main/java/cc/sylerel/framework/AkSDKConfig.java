/*
 * Keeps SDK-wide runtime state in public static fields that any code may read or overwrite. The
 * singleton instance holds no state of its own and only answers whether a user is logged in. The
 * three role fields start as empty AkRoleParam objects, not null.
 */
package cc.sylerel.framework;

import org.json.JSONObject;

import cc.sylerel.framework.bean.AkRoleParam;
import cc.sylerel.framework.util.StringUtil;

/**
 * SDK 运行时配置：服务器地址、初始化数据、登录用户、角色信息
 */
public class AkSDKConfig {
	public static String AK_URL = "";
	public static JSONObject AK_INITDATA;
	public static String AK_SEXISTUSER = "0";
	public static String sUid = "";
	public static String sNewUid = "";
	public static String sToken = "";
	public static String sUserName = "";
	public static String sAccount = "";
	public static AkRoleParam onCreateRoleInfo = new AkRoleParam();
	public static AkRoleParam onEnterRoleInfo = new AkRoleParam();
	public static AkRoleParam onLevelUpRoleInfo = new AkRoleParam();

	private static AkSDKConfig sInstance = new AkSDKConfig();

	public static AkSDKConfig getInstance() {
		return sInstance;
	}

	/**
	 * Logged in means only that sUid is non-empty; the token, user name and the other fields are
	 * not checked.
	 */
	public boolean isLogin() {
		return !StringUtil.isEmpty(sUid);
	}
}
