/*
 * Posts forms to two payment endpoints by appending a fixed path to the caller's base url and
 * adding the appno from Ext. post runs the request on a new thread through HttpUtility.request. It
 * hands the listener exactly one result on the main thread.
 */
package com.bellanix.http;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.bellanix.pay.Ext;
import com.bellanix.pay.ResultListener;
import com.bellanix.tools.JoyLog;

import java.util.HashMap;
import java.util.Map;

/**
 * 游娱支付接口：下单与查询，结果在主线程回调（code 0 为请求成功，result 为应答 JSON）
 */
public class HttpUtil {
	public static final String INIT_PATH = "/sdk/pay/init";
	public static final String QUERY_PATH = "/sdk/pay/query";

	public static void init(Activity activity, String userId, String param, String url, ResultListener listener) {
		Map<String, String> form = new HashMap<String, String>();
		form.put("userId", userId);
		form.put("appno", Ext.getInstance(activity).getAppno());
		form.put("param", param);
		post(url + INIT_PATH, form, listener);
	}

	public static void query(Activity activity, String param, String url, ResultListener listener) {
		Map<String, String> form = new HashMap<String, String>();
		form.put("appno", Ext.getInstance(activity).getAppno());
		form.put("param", param);
		post(url + QUERY_PATH, form, listener);
	}

	static void post(final String url, final Map<String, String> form, final ResultListener listener) {
		new Thread() {
			@Override
			public void run() {
				// code stays 0 on success. Any exception, including a non-200 status, gives -1 and
				// a fixed network-error message in place of the body.
				int code = 0;
				String result;
				try {
					result = HttpUtility.request(url, "POST", form);
				} catch (Exception e) {
					JoyLog.e(url + " : " + e);
					code = -1;
					result = "网络错误";
				}
				final int c = code;
				final String r = result;
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						listener.result(c, r);
					}
				});
			}
		}.start();
	}
}
