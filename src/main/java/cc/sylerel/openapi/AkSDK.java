/*
 * A process-wide singleton the game calls into. init records the Activity and result callback,
 * sets the server address, creates plugins by class name from PlatformConfig, then requests init
 * data. Most other calls forward to the user plugin when one exists, or to the AkPublicPlugin and
 * AKStatistics fan-outs. Results reach the game through onResult and its single ResultCallback.
 * init must run first, since mActivity, mUserPlugin and AkSDKConfig.AK_URL are set there.
 */
package cc.sylerel.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONObject;

import cc.sylerel.framework.AkSDKConfig;
import cc.sylerel.framework.bean.AkPayParam;
import cc.sylerel.framework.bean.AkRoleParam;
import cc.sylerel.framework.export.ExportPay;
import cc.sylerel.framework.plugin.AKStatistics;
import cc.sylerel.framework.plugin.AkPublicPlugin;
import cc.sylerel.framework.plugin.ICrashPlugin;
import cc.sylerel.framework.plugin.IPublicPlugin;
import cc.sylerel.framework.plugin.IStatistics;
import cc.sylerel.framework.plugin.IUserPlugin;
import cc.sylerel.framework.updateplugin.UpdateModule;
import cc.sylerel.framework.util.AKLogUtil;
import cc.sylerel.framework.util.PlatformConfig;
import cc.sylerel.framework.util.SharePreferencesHelper;
import cc.sylerel.framework.util.StringUtil;
import cc.sylerel.framework.util.ToastUtil;
import cc.sylerel.framework.util.dkmHttp;
import cc.sylerel.framework.utils.x;

/**
 * 游戏接入入口：初始化、登录、注销、支付、角色上报、悬浮球、生命周期
 */
public class AkSDK {
	/** 结果回调的 code */
	public static final int RESULT_INIT_SUCCESS = 1;
	public static final int RESULT_INIT_FAIL = 2;
	public static final int RESULT_LOGIN_SUCCESS = 3;
	public static final int RESULT_LOGIN_FAIL = 4;
	public static final int RESULT_LOGOUT = 5;
	public static final int RESULT_CHANGE_ACCOUNT = 6;
	public static final int RESULT_EXIT = 7;
	public static final int RESULT_PAY_SUCCESS = 9;
	public static final int RESULT_PAY_FAIL = 11;

	public interface ResultCallback {
		void onResult(int code, JSONObject data);
	}

	private static AkSDK sInstance = new AkSDK();
	private Activity mActivity;
	private ResultCallback mResultCallback;
	private IUserPlugin mUserPlugin;
	private ICrashPlugin mCrashPlugin;
	private boolean mPluginsCreated;

	public static AkSDK getInstance() {
		return sInstance;
	}

	public Activity getActivity() {
		return mActivity;
	}

	public ResultCallback getResultCallback() {
		return mResultCallback;
	}

	public ICrashPlugin getCrashPlugin() {
		return mCrashPlugin;
	}

	/**
	 * 按类名创建插件：先用 (Activity) 构造，没有时用无参构造
	 */
	private Object newPlugin(String className) {
		// Names that StringUtil.isEmpty rejects return null without any load attempt.
		if (StringUtil.isEmpty(className)) {
			return null;
		}
		try {
			// trim lets config lists have spaces after commas, as in "a.B, c.D".
			Class<?> clazz = Class.forName(className.trim());
			try {
				// The Activity constructor receives mActivity, which init sets before creating any
				// plugin.
				return clazz.getConstructor(Activity.class).newInstance(mActivity);
			} catch (NoSuchMethodException e) {
				return clazz.newInstance();
			}
		} catch (Throwable e) {
			AKLogUtil.e("AkSDK", "load plugin " + className + ": " + e);
			return null;
		}
	}

	public void init(Activity activity, ResultCallback callback) {
		mActivity = activity;
		mResultCallback = callback;
		// Stores the Application for code that reaches it through x.app(), such as checkOrderId.
		x.Ext.init(activity.getApplication());
		PlatformConfig config = PlatformConfig.getInstance();
		// Set before any request, because dkmHttp builds every address from AK_URL.
		AkSDKConfig.AK_URL = config.getData("AK_URL", "");

		if (!mPluginsCreated) {
			// 统计与崩溃插件只创建一次；用户插件随每次 init（新的游戏 Activity）重新创建
			mPluginsCreated = true;
			mCrashPlugin = (ICrashPlugin) newPlugin(config.getData("AK_CRASH_PLUGIN", ""));
			if (mCrashPlugin != null) {
				mCrashPlugin.initCreash(activity);
			}
			// An empty setting still yields one element from split, so newPlugin gets an empty
			// name and null is passed to addPlugin.
			for (String name : config.getData("AK_PUBLIC_PLUGINS", "").split(",")) {
				AkPublicPlugin.getInstance().addPlugin((IPublicPlugin) newPlugin(name));
			}
			for (String name : config.getData("AK_STATISTICS_PLUGINS", "").split(",")) {
				AKStatistics.getInstance().addStatistics((IStatistics) newPlugin(name));
			}
		}
		// Can be null when the setting is empty or loading fails, hence the null check in every
		// forwarding method.
		mUserPlugin = (IUserPlugin) newPlugin(config.getData("AK_USER_PLUGIN", ""));

		dkmHttp.SdkInit(new dkmHttp.HttpCallback() {
			@Override
			public void onSuccess(JSONObject data) {
				AkSDKConfig.AK_INITDATA = data;
				// partner_out is saved only when the server sends it; if it is absent, the stored
				// value stays as it was.
				if (data.has("partner_out")) {
					SharePreferencesHelper.getInstance().setCommonPreferences(mActivity, Context.MODE_PRIVATE, "data", "partner_out",
							data.optString("partner_out"));
				}
				JSONObject reply = new JSONObject();
				try {
					reply.put("state", 1).put("data", data);
				} catch (Exception e) {
					AKLogUtil.e("AkSDK", "init data:" + e);
				}
				AkPublicPlugin.getInstance().initSuccessData(reply);
				// Order: channel init, update-check start, the update check itself, update-check
				// finish, and only then RESULT_INIT_SUCCESS to the game.
				if (mUserPlugin != null) {
					mUserPlugin.initChannelSDK();
					mUserPlugin.CheckUpdateStart();
				}
				UpdateModule.checkUpdate(mActivity, data.optJSONObject("update"));
				if (mUserPlugin != null) {
					mUserPlugin.CheckUpdateFinish();
				}
				onResult(RESULT_INIT_SUCCESS, data);
			}

			@Override
			public void onFail(JSONObject response) {
				// onFail gets null on an empty reply, so the game receives an empty object
				// instead.
				onResult(RESULT_INIT_FAIL, response == null ? new JSONObject() : response);
			}

			@Override
			public void onMessage(String info) {
				AKLogUtil.e("AkSDK", "init:" + info);
			}

			@Override
			public void onComplete() {
			}
		});
	}

	public void onResult(int code, JSONObject data) {
		AKLogUtil.d("AkSDK", "onResult " + code + " " + data);
		if (mResultCallback != null) {
			mResultCallback.onResult(code, data);
		}
	}

	public void login() {
		if (mUserPlugin != null) {
			mUserPlugin.login();
		}
	}

	public void logout() {
		if (mUserPlugin != null) {
			mUserPlugin.logout();
		}
	}

	public void pay(AkPayParam param) {
		// Without login nothing is reported or sent; the user only sees a toast.
		if (!AkSDKConfig.getInstance().isLogin()) {
			ToastUtil.showToast(mActivity, "请先登录");
			return;
		}
		// Payment-start statistics go out, with an empty pay type, before the public plugins and
		// the payment UI are reached.
		AKStatistics.getInstance().setGamePaymentStart(AkSDKConfig.onEnterRoleInfo, param, param.getOrderID(), "",
				"CNY", param.getPrice(), 0, param.getProductName(), 1);
		AKStatistics.getInstance().setPaymentStart(param.getOrderID(), "", "CNY", param.getPrice());
		AkPublicPlugin.getInstance().pay(param);
		JSONObject initData = AkSDKConfig.AK_INITDATA;
		// Missing init data or pay_channels gives ExportPay an empty array rather than null.
		JSONArray channels = initData == null ? null : initData.optJSONArray("pay_channels");
		ExportPay.pay(mActivity, param, channels == null ? new JSONArray() : channels);
	}

	private void roleEvent(String eventName, AkRoleParam role) {
		// Each role event also sets the role that later payment statistics use.
		AkSDKConfig.onEnterRoleInfo = role;
		AKStatistics.getInstance().setEvent(eventName);
		AKStatistics.getInstance().setGameEvent(role, eventName);
	}

	public void createRole(AkRoleParam role) {
		// createRole and roleUpLevel also keep their own copy in AkSDKConfig before the shared
		// role event.
		AkSDKConfig.onCreateRoleInfo = role;
		roleEvent("createRole", role);
		if (mUserPlugin != null) {
			mUserPlugin.createRole();
		}
	}

	public void enterGame(AkRoleParam role) {
		roleEvent("enterGame", role);
		if (mUserPlugin != null) {
			mUserPlugin.enterGame();
		}
	}

	public void roleUpLevel(AkRoleParam role) {
		AkSDKConfig.onLevelUpRoleInfo = role;
		roleEvent("roleUpLevel", role);
		if (mUserPlugin != null) {
			mUserPlugin.roleUpLevel();
		}
	}

	public void showFloat() {
		if (mUserPlugin != null) {
			mUserPlugin.showFloat();
		}
	}

	public void closeFloat() {
		if (mUserPlugin != null) {
			mUserPlugin.closeFloat();
		}
	}

	public void openCustomerserviceCenter() {
		if (mUserPlugin != null) {
			mUserPlugin.openCustomerserviceCenter();
		}
	}

	public void exit() {
		// Only statistics and the game callback learn of an exit; the user plugin is not called.
		AKStatistics.getInstance().exitSdk();
		onResult(RESULT_EXIT, new JSONObject());
	}

	/* 以下为 Activity 生命周期，游戏在对应方法中调用 */
	public void onCreate(Bundle savedInstanceState) {
		// Each lifecycle method tells statistics first, then the user plugin if one exists.
		AKStatistics.getInstance().onCreate(savedInstanceState);
		if (mUserPlugin != null) mUserPlugin.onCreate(savedInstanceState);
	}

	public void onStart() {
		AKStatistics.getInstance().onStart();
		if (mUserPlugin != null) mUserPlugin.onStart();
	}

	public void onResume() {
		AKStatistics.getInstance().onResume();
		if (mUserPlugin != null) mUserPlugin.onResume();
	}

	public void onPause() {
		AKStatistics.getInstance().onPause();
		if (mUserPlugin != null) mUserPlugin.onPause();
	}

	public void onStop() {
		AKStatistics.getInstance().onStop();
		if (mUserPlugin != null) mUserPlugin.onStop();
	}

	public void onRestart() {
		AKStatistics.getInstance().onRestart();
		if (mUserPlugin != null) mUserPlugin.onRestart();
	}

	public void onDestroy() {
		AKStatistics.getInstance().onDestroy();
		// onDestroy is the only lifecycle call that also reaches the public plugins.
		AkPublicPlugin.getInstance().onDestroy();
		if (mUserPlugin != null) mUserPlugin.onDestroy();
	}

	public void onNewIntent(Intent intent) {
		if (mUserPlugin != null) mUserPlugin.onNewIntent(intent);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (mUserPlugin != null) mUserPlugin.onActivityResult(requestCode, resultCode, data);
	}

	public void onSaveInstanceState(Bundle outState) {
		if (mUserPlugin != null) mUserPlugin.onSaveInstanceState(outState);
	}

	public void onConfigurationChanged(Configuration newConfig) {
		if (mUserPlugin != null) mUserPlugin.onConfigurationChanged(newConfig);
	}

	public boolean onBackPressed() {
		return mUserPlugin != null && mUserPlugin.onBackPressed();
	}
}
