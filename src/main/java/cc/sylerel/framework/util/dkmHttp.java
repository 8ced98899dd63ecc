package cc.sylerel.framework.util;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import cc.sylerel.framework.AkSDKConfig;
import cc.sylerel.framework.utils.http.IHttpRequestJsonCallBack;

/**
 * SDK 服务器接口：POST 到 AK_URL?m=方法名，应答 {state, code, message, data}。
 * state 为 1 时 onSuccess(data)，否则 onFail(整个应答) 与 onMessage(message)；最后 onComplete()。回调在主线程。
 */
public class dkmHttp {

	public interface HttpCallback {
		void onSuccess(JSONObject data);

		void onFail(JSONObject response);

		void onMessage(String info);

		void onComplete();
	}

	private static Map<String, String> commonParams() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("game_id", PlatformConfig.getInstance().getData("AK_GAMEID", ""));
		params.put("partner_id", PlatformConfig.getInstance().getData("AK_PARTNERID", ""));
		params.put("ad_code", PlatformConfig.getInstance().getData("AK_CHANNEL_ID", "0"));
		params.put("game_pkg", PlatformConfig.getInstance().getData("AK_GAME_PKG", ""));
		params.put("device_id", DeviceUtil.getOneDeviceId());
		return params;
	}

	static void post(String method, Map<String, String> params, final HttpCallback callback) {
		Map<String, String> all = commonParams();
		if (params != null) {
			all.putAll(params);
		}
		new AKHttpApi().send(AKHttpApi.ProxySdkHttpMethod.POST, AkSDKConfig.AK_URL + "?m=" + method, all,
				new IHttpRequestJsonCallBack() {
					@Override
					public void callBack(JSONObject reply) {
						if (callback == null) {
							return;
						}
						if (reply == null) {
							callback.onFail(null);
							callback.onMessage("网络连接失败，请稍后再试");
						} else if (reply.optInt("state") == 1) {
							JSONObject data = reply.optJSONObject("data");
							callback.onSuccess(data == null ? new JSONObject() : data);
						} else {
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
}
