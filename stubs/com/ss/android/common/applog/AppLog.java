/*
 * Stand-in for Toutiao's AppLog (com.ss.android.common.applog), which is not served here: only the member
 * the plug-in calls, keeping what it is given in vendorcalls.VendorCalls.
 */
package com.ss.android.common.applog;

import vendorcalls.VendorCalls;

public class AppLog {
	public static void setDebug(boolean debug) {
		VendorCalls.record("AppLog.setDebug", debug);
	}
}
