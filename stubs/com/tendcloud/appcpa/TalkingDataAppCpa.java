/*
 * Stand-in for TalkingData's ad tracking TalkingDataAppCpa (com.tendcloud.appcpa), which is not served
 * here: only the members the plug-ins call, each keeping what it is given in vendorcalls.VendorCalls.
 */
package com.tendcloud.appcpa;

import android.content.Context;

import vendorcalls.VendorCalls;

/**
 * Only records each call in VendorCalls, whereas TalkingData's SDK reports these events to its own
 * service.
 */
public class TalkingDataAppCpa {
	public static void init(Context context, String appId, String channelId) {
		VendorCalls.record("TalkingDataAppCpa.init", appId, channelId);
	}

	public static void onRegister(String accountId) {
		VendorCalls.record("TalkingDataAppCpa.onRegister", accountId);
	}

	public static void onLogin(String accountId) {
		VendorCalls.record("TalkingDataAppCpa.onLogin", accountId);
	}

	public static void onPay(String accountId, String orderId, int amount, String currencyType, String payType, Order order) {
		VendorCalls.record("TalkingDataAppCpa.onPay", accountId, orderId, amount, currencyType, payType, order);
	}

	public static void onCreateRole(String role) {
		VendorCalls.record("TalkingDataAppCpa.onCreateRole", role);
	}

	public static void onCustEvent1() {
		VendorCalls.record("TalkingDataAppCpa.onCustEvent1");
	}

	public static void onCustEvent2() {
		VendorCalls.record("TalkingDataAppCpa.onCustEvent2");
	}

	public static void onCustEvent3() {
		VendorCalls.record("TalkingDataAppCpa.onCustEvent3");
	}

	public static void onCustEvent4() {
		VendorCalls.record("TalkingDataAppCpa.onCustEvent4");
	}
}
