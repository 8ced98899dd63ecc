/*
 * Starts payments through a remote server for an Android app. pay sends the user id and payment
 * parameters to a test or production URL chosen by the static TEST flag, parses the JSON reply
 * into a PayBean, and passes a successful one to startPay. startPay then opens PayActivity, or
 * shows a download prompt when the companion package is missing. Results reach the caller's
 * listener through setResult on the UI thread, while query forwards the raw server reply
 * unchanged. TEST and DEBUG are shared static flags, so set them before calling pay or query.
 */
package com.bellanix.pay;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.bellanix.http.HttpUtil;
import com.bellanix.tools.JSONUtils;
import com.bellanix.tools.JoyLog;

import org.json.JSONObject;

public class JoyPay {

	private static final String TEST_URL = "http://test.pay.example";
	private static final String PRODUCT_URL = "https://pay.example";

	public static boolean DEBUG = false;
	public static boolean TEST = false;
	/** 是否可用微信支付（本工程未带微信 SDK） */
	public static boolean isSupportWX = false;
	private static final String APP_PACKAGE_NAME = "com.lajiaolc.joy";

	/** 游娱宝 APP 的包名 */
	public static String getAppPackageName() {
		return APP_PACKAGE_NAME;
	}

	/**
	 * 初始化支付接口
	 * 
	 * @param activity
	 *            Activity
	 */
	private static void initPay(Activity activity) {
	}

	/**
	 * 初始化
	 */
	private void initJoyPay() {

	}

	public static void setTest(boolean te) {
		TEST = te;
	}

	/**
	 * TEST is read on every call, so setTest(true) before pay or query sends both to TEST_URL;
	 * with the default false they go to PRODUCT_URL.
	 */
	public static String getUrl() {
		String url = TEST_URL;
		if (!TEST) {
			url = PRODUCT_URL;
		}
		return url;
	}

	/**
	 * 设置是否开启调试
	 * 
	 * @param debug
	 */
	public static void setDebug(boolean debug) {
		JoyPay.DEBUG = debug;
	}

	/**
	 * 判断应用是否安装
	 * 
	 * @param activity
	 * @return
	 */
	public static boolean isAppInstalled(Activity activity) {
		PackageInfo packageInfo = null;
		try {
			PackageManager packageManager = activity.getPackageManager();
			// Any exception, such as the package being absent, leaves packageInfo null, so the
			// method reports false.
			packageInfo = packageManager.getPackageInfo("com.lajiaolc.joy", 0);
		} catch (Exception e) {
		}
		if (packageInfo == null) {
			return false;
		} else {
			return true;
		}

	}

	/**
	 * 支付
	 * 
	 * @param activity
	 *            支付来自的界面
	 * @param userId
	 *            用户ID
	 * @param param
	 *            支付所需的参数
	 * @param listener
	 *            支付结果回调。支付错误时返回-1。
	 */
	public static void pay(final Activity activity, String userId,
			final String param, final ResultListener listener) {
		initPay(activity);
		HttpUtil.init(activity, userId, param, getUrl(), new ResultListener() {

			@Override
			public void result(int code, String result) {
				PayBean bean = new PayBean();
				bean.param = param;
				// Code 0 only means the HTTP call itself succeeded; the server's own status is
				// retCode, which defaults to -9999 when the key is missing, so such a reply takes
				// the error branch with code -9999.
				if (code == 0) {
					try {
						JSONObject json = new JSONObject(result);
						bean.downUrl = JSONUtils.getStringOf(json, "url");
						bean.tradeType = JSONUtils.getStringOf(json,
								"tradeType");
						bean.downtip = JSONUtils.getStringOf(json, "downtip");
						bean.goUrl = JSONUtils.getStringOf(json, "goUrl");
						bean.retCode = JSONUtils.getIntOf(json, "retCode",
								-9999);
						bean.retMsg = JSONUtils.getStringOf(json, "retMsg");
						if (bean.retCode == 0) {
							startPay(activity, bean, listener);
						} else {
							JoyLog.e(DEBUG, "code:" + bean.retCode + " msg:"
									+ bean.retMsg);
							setResult(activity, listener, bean.retCode,
									bean.retMsg);
						}

					} catch (Exception e) {
						e.printStackTrace();
						// A malformed JSON reply is reported the same way as a transport failure:
						// code -1 with a generic payment-error message.
						setResult(activity, listener, -1, "支付错误");
					}

				} else {
					JoyLog.e(DEBUG, result);
					setResult(activity, listener, -1, "支付错误");
				}
			}
		});
	}

	/***
	 * 查询
	 * 
	 * @param activity
	 * @param param
	 * @param listener
	 */
	public static void query(Activity activity, final String param,
			final ResultListener listener) {
		HttpUtil.query(activity, param, getUrl(), new ResultListener() {

			@Override
			public void result(int code, String result) {
				if (listener != null) {
					// The listener is called on whatever thread HttpUtil uses for its callback,
					// unlike pay, which switches to the UI thread through setResult.
					listener.result(code, result);
				} else {
					JoyLog.e("支付结果回调出错,code:" + code + " result:" + result);
				}
			}
		});
	}

	/**
	 * Does nothing when listener is null; otherwise activity must be non-null, because the
	 * callback is posted to its UI thread so listeners can touch views.
	 */
	public static void setResult(final Activity activity,
			final ResultListener listener, final int code, final String msg) {
		if (listener != null) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					listener.result(code, msg);
				}
			});
		}
	}

	/**
	 * 开始支付
	 * 
	 * @param activity
	 * @param payBean
	 * @param listener
	 */
	public static void startPay(final Activity activity,
			final PayBean payBean, final ResultListener listener) {
		// 支付结果回调
		if (listener == null) {
			JoyLog.e(DEBUG, "listener is null");
			return;
		}
		// retCode -1 means payment was not initialised; any other nonzero code passes the server's
		// own code and message through.
		if (payBean.retCode == -1) {
			setResult(activity, listener, -1, "支付未初始化");
			JoyLog.e(DEBUG, "code:-1 msg:支付未初始化");
			return;
		} else if (payBean.retCode != 0) {
			setResult(activity, listener, payBean.retCode, payBean.retMsg);
			JoyLog.e(DEBUG, "code:" + payBean.retCode + " msg:" + payBean.retMsg);
			return;
		}
		// Returns without calling the listener, so the caller gets no result when the payment
		// parameter is empty.
		if (TextUtils.isEmpty(payBean.param)) {
			JoyLog.e(DEBUG, "请传入正确的支付参数");
			return;
		}

		// For the SDK trade type (compared ignoring case), PayActivity opens even if the app is
		// not installed; any other trade type needs the installed app.
		if (PayBean.SDK_TRADE_TYPE.equalsIgnoreCase(payBean.tradeType)
				|| isAppInstalled(activity)) {

			PayActivity.start(activity, payBean, new ResultListener() {

				@Override
				public void result(int code, String msg) {
					setResult(activity, listener, code, msg);
				}
			});
		} else {
			// On this path the listener is never called; the user only sees the download tip with
			// the server-supplied URL and text.
			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					Downloader.showDownloadTips(activity, payBean.downUrl,
							payBean.downtip);
				}
			});

		}
	}

}
