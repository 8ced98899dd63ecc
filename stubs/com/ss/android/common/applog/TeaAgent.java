/*
 * Stand-in for Toutiao's TeaAgent (com.ss.android.common.applog), which is not served here: only the
 * members the plug-in calls, each keeping what it is given in vendorcalls.VendorCalls.
 */
package com.ss.android.common.applog;

import android.app.Activity;

import vendorcalls.VendorCalls;

public class TeaAgent {
	public static void init(TeaConfig config) {
		VendorCalls.record("TeaAgent.init", config.appName, config.channel, config.aid);
	}

	public static void setUserUniqueID(String id) {
		VendorCalls.record("TeaAgent.setUserUniqueID", id);
	}

	public static void onResume(Activity activity) {
		VendorCalls.record("TeaAgent.onResume");
	}

	public static void onPause(Activity activity) {
		VendorCalls.record("TeaAgent.onPause");
	}
}
