/*
 * Process-wide singleton that holds the integrator's appno. init stores the appno and raises the
 * static isInit flag.
 */
package com.bellanix.pay;

import android.content.Context;

/**
 * 游娱支付的应用信息：接入方的 appno，下单与查询时带上
 */
public class Ext {
	public static boolean isInit = false;
	private static Ext sInstance;
	private String appno = "";

	private Ext() {
	}

	/**
	 * The context argument is not used; every caller gets the same lazily created instance.
	 */
	public static synchronized Ext getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new Ext();
		}
		return sInstance;
	}

	public void init(String appno) {
		// Null is stored as an empty string, so getAppno never returns null.
		this.appno = appno == null ? "" : appno;
		isInit = true;
	}

	public String getAppno() {
		return appno;
	}
}
