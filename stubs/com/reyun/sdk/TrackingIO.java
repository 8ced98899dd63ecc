/*
 * Stand-in for ReYun's TrackingIO (com.reyun.sdk), which is not served here: only the members the plug-ins call,
 * each keeping what it is given in vendorcalls.VendorCalls.
 */
package com.reyun.sdk;

import android.content.Context;

import vendorcalls.VendorCalls;

/**
 * Only records each call in VendorCalls, whereas ReYun's SDK reports these tracking events to its
 * own service.
 */
public class TrackingIO {
	public static void initWithKeyAndChannelId(Context context, String appKey, String channelId) {
		VendorCalls.record("TrackingIO.initWithKeyAndChannelId", appKey, channelId);
	}

	public static void setRegisterWithAccountID(String accountId) {
		VendorCalls.record("TrackingIO.setRegisterWithAccountID", accountId);
	}

	public static void setLoginSuccessBusiness(String accountId) {
		VendorCalls.record("TrackingIO.setLoginSuccessBusiness", accountId);
	}

	public static void setPaymentStart(String transactionId, String paymentType, String currencyType, float amount) {
		VendorCalls.record("TrackingIO.setPaymentStart", transactionId, paymentType, currencyType, amount);
	}

	public static void setPayment(String transactionId, String paymentType, String currencyType, float amount) {
		VendorCalls.record("TrackingIO.setPayment", transactionId, paymentType, currencyType, amount);
	}

	public static void setEvent(String eventName) {
		VendorCalls.record("TrackingIO.setEvent", eventName);
	}

	public static void exitSdk() {
		VendorCalls.record("TrackingIO.exitSdk");
	}
}
