/*
 * Turns each SDK server call into a named method that builds a form map and hands it to post, or
 * for pages to url. Every request also carries the common game, partner, channel, package and
 * device fields. Call-specific pairs and caller extras are merged on top, and a later entry
 * replaces an earlier one with the same key. SdkPay and SdkOpenUrl only build a GET address and
 * send nothing.
 */
package cc.sylerel.framework.util;

import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.SortedMap;

import cc.sylerel.framework.bean.AkPayParam;
import cc.sylerel.framework.bean.AkRoleParam;

import cc.sylerel.framework.AkSDKConfig;
import cc.sylerel.framework.utils.http.IHttpRequestJsonCallBack;

/**
 * SDK 服务器接口：POST 到 AK_URL?m=方法名，应答 {state, code, message, data}。
 * state 为 1 时 onSuccess(data)，否则 onFail(整个应答) 与 onMessage(message)；最后 onComplete()。回调在主线程。
 */
public class dkmHttp {

	/**
	 * post calls either onSuccess, or onFail followed by onMessage, and then onComplete in every
	 * case. Work that must run after both outcomes belongs in onComplete.
	 */
	public interface HttpCallback {
		void onSuccess(JSONObject data);

		void onFail(JSONObject response);

		void onMessage(String info);

		void onComplete();
	}

	/**
	 * Returns a new mutable map on each call, so post and url can add to it. Missing config values
	 * become empty strings, except ad_code, which falls back to 0.
	 */
	private static Map<String, String> commonParams() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("game_id", PlatformConfig.getInstance().getData("AK_GAMEID", ""));
		params.put("partner_id", PlatformConfig.getInstance().getData("AK_PARTNERID", ""));
		params.put("ad_code", PlatformConfig.getInstance().getData("AK_CHANNEL_ID", "0"));
		params.put("game_pkg", PlatformConfig.getInstance().getData("AK_GAME_PKG", ""));
		params.put("device_id", DeviceUtil.getOneDeviceId());
		return params;
	}

	/** 键值对，后面可再并入 extra（如 partner_out、ext1 等附加参数） */
	private static Map<String, String> map(Map<String, String> extra, String... kv) {
		// Extras are copied first, so the named pairs win on a key clash. A null value is stored
		// as an empty string. An odd trailing key is dropped because the loop needs i + 1 <
		// length; for example, map(null, "a", null, "b") gives {a=""}.
		Map<String, String> m = new HashMap<String, String>();
		if (extra != null) {
			m.putAll(extra);
		}
		for (int i = 0; i + 1 < kv.length; i += 2) {
			m.put(kv[i], kv[i + 1] == null ? "" : kv[i + 1]);
		}
		return m;
	}

	private static Map<String, String> role(Map<String, String> extra, AkRoleParam role) {
		// A null role is swapped for a new AkRoleParam, so the five role fields are always sent,
		// holding whatever its getters return. They are put after extra and replace same-named
		// keys in it.
		if (role == null) {
			role = new AkRoleParam();
		}
		return map(extra, "role_id", role.getRoleId(), "role_name", role.getRoleName(),
				"role_level", String.valueOf(role.getRoleLevel()), "server_id", role.getServerId(),
				"server_name", role.getServerName());
	}

	static void post(String method, Map<String, String> params, final HttpCallback callback) {
		// params are merged after commonParams, so they replace a common field of the same name.
		// The method name travels in the m query parameter; for example, SdkInit is addressed as
		// AK_URL?m=SdkInit.
		Map<String, String> all = commonParams();
		if (params != null) {
			all.putAll(params);
		}
		new AKHttpApi().send(AKHttpApi.ProxySdkHttpMethod.POST, AkSDKConfig.AK_URL + "?m=" + method, all,
				new IHttpRequestJsonCallBack() {
					@Override
					public void callBack(JSONObject reply) {
						// Without a callback the reply is dropped, so a call can be
						// fire-and-forget.
						if (callback == null) {
							return;
						}
						// An empty reply is reported as a connection failure with a fixed message.
						// onFail then gets null rather than the reply, so every onFail must accept
						// null.
						if (reply.length() == 0) {
							callback.onFail(null);
							callback.onMessage("网络连接失败，请稍后再试");
						} else if (reply.optInt("state") == 1) {
							JSONObject data = reply.optJSONObject("data");
							callback.onSuccess(data == null ? new JSONObject() : data);
						} else {
							// Any other state hands the whole reply to onFail, and its message, or
							// an empty string, to onMessage.
							callback.onFail(reply);
							callback.onMessage(reply.optString("message", ""));
						}
						callback.onComplete();
					}
				});
	}

	/**
	 * 初始化：取得初始化数据（AkSDKConfig.AK_INITDATA）
	 */
	public static void SdkInit(HttpCallback callback) {
		post("SdkInit", null, callback);
	}

	public static void SdkUserLogin(String userName, String password, HttpCallback callback) {
		SdkUserLogin(null, userName, password, callback);
	}

	public static void SdkUserLogin(SortedMap<String, String> extra, String userName, String password, HttpCallback callback) {
		post("SdkUserLogin", map(extra, "username", userName, "password", password), callback);
	}

	public static void SdkUserTokenLogin(String userId, String sdkToken, HttpCallback callback) {
		post("SdkUserTokenLogin", map(null, "user_id", userId, "sdk_token", sdkToken), callback);
	}

	public static void SdkGuestLogin(HttpCallback callback) {
		post("SdkGuestLogin", null, callback);
	}

	/** 注册：账号+密码，或手机号+验证码+密码 */
	public static void SdkRegister(String userName, String password, String smsCode, boolean isMobile, HttpCallback callback) {
		post("SdkRegister", map(null, "username", userName, "password", password, "code", smsCode,
				"is_mobile", isMobile ? "1" : "0"), callback);
	}

	public static void SdkPhoneLogin(String phone, String smsCode, HttpCallback callback) {
		post("SdkPhoneLogin", map(null, "phone", phone, "code", smsCode), callback);
	}

	public static void SdkLoginV4(String phone, String smsCode, HttpCallback callback) {
		post("SdkLoginV4", map(null, "phone", phone, "code", smsCode), callback);
	}

	/** @param type general/login/reg/editpwd/bind */
	public static void SdkSmsCode(String phone, String type, HttpCallback callback) {
		post("SdkSmsCode", map(null, "phone", phone, "type", type), callback);
	}

	public static void SdkCheckSmsCode(String phone, String smsCode, HttpCallback callback) {
		post("SdkCheckSmsCode", map(null, "phone", phone, "code", smsCode), callback);
	}

	public static void SdkEditPwd(String phone, String smsCode, String password, HttpCallback callback) {
		post("SdkEditPwd", map(null, "phone", phone, "code", smsCode, "password", password), callback);
	}

	public static void SdkEditPwdByOld(String userId, String sdkToken, String oldPwd, String newPwd, HttpCallback callback) {
		post("SdkEditPwdByOld", map(null, "user_id", userId, "sdk_token", sdkToken, "old_password", oldPwd,
				"password", newPwd), callback);
	}

	public static void SdkIdCheck(String userId, String sdkToken, String realName, String idCard, HttpCallback callback) {
		post("SdkIdCheck", map(null, "user_id", userId, "sdk_token", sdkToken, "real_name", realName,
				"id_card", idCard), callback);
	}

	public static void SdkBindPhone(String phone, String smsCode, String userId, String sdkToken, HttpCallback callback) {
		post("SdkBindPhone", map(null, "phone", phone, "code", smsCode, "user_id", userId, "sdk_token", sdkToken), callback);
	}

	public static void SdkBindPhoneExt(SortedMap<String, String> extra, String phone, String smsCode, String userId,
			String sdkToken, HttpCallback callback) {
		post("SdkBindPhoneExt", map(extra, "phone", phone, "code", smsCode, "user_id", userId, "sdk_token", sdkToken), callback);
	}

	/** 游客绑定手机（当前登录的游客） */
	public static void SdkGuestBindPhoneV4(SortedMap<String, String> extra, String phone, String smsCode, HttpCallback callback) {
		// user_id is read from AkSDKConfig.sUid when called, so it binds whichever user is set
		// then; a null id is sent as empty.
		post("SdkGuestBindPhoneV4", map(extra, "phone", phone, "code", smsCode, "user_id", AkSDKConfig.sUid), callback);
	}

	public static void SdkGuestBindPhone(String phone, String password, String smsCode, HttpCallback callback) {
		post("SdkGuestBindPhone", map(null, "phone", phone, "password", password, "code", smsCode,
				"user_id", AkSDKConfig.sUid), callback);
	}

	public static void SdkGuestBindUserName(String userName, String password, HttpCallback callback) {
		post("SdkGuestBindUserName", map(null, "username", userName, "password", password,
				"user_id", AkSDKConfig.sUid), callback);
	}

	public static void SdkOnlineEventLog(String userId, String account, AkRoleParam role, HttpCallback callback) {
		// User fields are built first and passed to role as its extra, so the role fields are
		// added on top.
		post("SdkOnlineEventLog", role(map(null, "user_id", userId, "account", account), role), callback);
	}

	public static void SdkEventLog(String type, String ext, String event, String userId, String userName, String roleId,
			String roleLevel, String roleName, String serverId, String serverName, HttpCallback callback) {
		post("SdkEventLog", map(null, "type", type, "ext", ext, "event", event, "user_id", userId, "user_name", userName,
				"role_id", roleId, "role_level", roleLevel, "role_name", roleName, "server_id", serverId,
				"server_name", serverName), callback);
	}

	public static void SdkEventLogForParam(SortedMap<String, String> extra, AkRoleParam role, String type, String ext,
			String event, String userId, String userName, HttpCallback callback) {
		post("SdkEventLogForParam", role(map(extra, "type", type, "ext", ext, "event", event, "user_id", userId,
				"user_name", userName), role), callback);
	}

	/** 推送上报（到达、点击、显示等，type 见 PushType） */
	public static void SdkPush(SortedMap<String, String> extra, String userId, String userName, String ext,
			HttpCallback callback) {
		post("SdkPush", map(extra, "user_id", userId, "user_name", userName, "ext", ext), callback);
	}

	/** 推送 id 与账号关联 */
	public static void SdkPushSign(SortedMap<String, String> extra, String userId, String userName, String ext,
			HttpCallback callback) {
		post("SdkPushSign", map(extra, "user_id", userId, "user_name", userName, "ext", ext), callback);
	}

	/** 在线推送与离线推送 */
	public static void SdkPushOnline(SortedMap<String, String> extra, AkRoleParam role, String userId, String userName,
			HttpCallback callback) {
		post("SdkPushOnline", role(map(extra, "user_id", userId, "user_name", userName), role), callback);
	}

	/**
	 * 红点、提示与冒泡
	 *
	 * @param type usercenter（菜单红点）或 auto（游戏内提示）
	 */
	public static void SdkTipsonline(SortedMap<String, String> extra, AkRoleParam role, String type, String userId,
			String userName, HttpCallback callback) {
		post("SdkTipsonline", role(map(extra, "type", type, "user_id", userId, "user_name", userName), role), callback);
	}

	/**
	 * 订单的支付页地址（H5 收银台打开它；游娱支付 GET 它取得 appno 与 param）
	 */
	public static String SdkPay(SortedMap<String, String> extra, AkPayParam param, String payType) {
		// param must be non-null. price goes through String.valueOf, and user_id and token come
		// from AkSDKConfig at call time.
		return url("SdkPay", map(extra, "order_id", param.getOrderID(), "price", String.valueOf(param.getPrice()),
				"product_id", param.getProductId(), "product_name", param.getProductName(),
				"role_id", param.getRoleId(), "role_name", param.getRoleName(), "server_id", param.getServerId(),
				"server_name", param.getServerName(), "pay_type", payType, "user_id", AkSDKConfig.sUid,
				"token", AkSDKConfig.sToken));
	}

	/** 订单状态：data.pay_state 为 1 时已支付 */
	public static void SdkPayState(String orderId, HttpCallback callback) {
		// user_id comes from AkSDKConfig.sUid at call time, so the query is made for whichever
		// user is set then.
		post("SdkPayState", map(null, "order_id", orderId, "user_id", AkSDKConfig.sUid), callback);
	}

	/**
	 * SDK 服务器上的网页地址（不发请求）
	 *
	 * @param type agreement/kefuonline/website/news/msg/kefu/notice/paysuccess…
	 */
	public static String SdkOpenUrl(String userId, String token, String type) {
		// Uses the given userId and token instead of AkSDKConfig, unlike SdkPay.
		return url("SdkOpenUrl", map(null, "type", type, "user_id", userId, "token", token));
	}

	private static String url(String method, Map<String, String> extra) {
		// extra is merged after commonParams and overrides it. The TreeMap emits keys in sorted
		// order (ad_code before device_id before game_id), so equal inputs give the same address.
		// Values are UTF-8 URL-encoded, but keys are appended as they are. If encoding throws, the
		// remaining pairs are skipped and the partly built address is still returned.
		StringBuilder url = new StringBuilder(AkSDKConfig.AK_URL).append("?m=").append(method);
		Map<String, String> params = commonParams();
		params.putAll(extra);
		try {
			for (Map.Entry<String, String> e : new java.util.TreeMap<String, String>(params).entrySet()) {
				url.append('&').append(e.getKey()).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
			}
		} catch (Exception e) {
			AKLogUtil.e("dkmHttp", method + ":" + e);
		}
		return url.toString();
	}
}
