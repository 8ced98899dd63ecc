/*
 * Stand-in for Toutiao's EventUtils (com.ss.android.common.lib), which is not served here: only the
 * members the plug-in calls, each keeping what it is given in vendorcalls.VendorCalls.
 */
package com.ss.android.common.lib;

import vendorcalls.VendorCalls;

public class EventUtils {
	public static void setRegister(String method, boolean success) {
		VendorCalls.record("EventUtils.setRegister", method, success);
	}

	public static void setLogin(String method, boolean success) {
		VendorCalls.record("EventUtils.setLogin", method, success);
	}

	public static void setPurchase(String type, String name, String id, int num, String channel, String currency,
			boolean success, int amount) {
		VendorCalls.record("EventUtils.setPurchase", type, name, id, num, channel, currency, success, amount);
	}
}
