/*
 * Stand-in for ReYun's ReYunTrack (com.reyun.sdk), which is not served here: only the members the plug-ins call,
 * each keeping what it is given in vendorcalls.VendorCalls.
 */
package com.reyun.sdk;

import android.content.Context;

import vendorcalls.VendorCalls;

/**
 * Only records each call in VendorCalls, whereas ReYun's SDK reports these tracking events to its
 * own service.
 */
public class ReYunTrack {
	public static void initWithKeyAndChannelId(Context context, String appKey, String channelId) {
		VendorCalls.record("ReYunTrack.initWithKeyAndChannelId", appKey, channelId);
	}

	public static void setRegisterWithAccountID(String accountId) {
		VendorCalls.record("ReYunTrack.setRegisterWithAccountID", accountId);
	}

	public static void setLoginSuccessBusiness(String accountId) {
		VendorCalls.record("ReYunTrack.setLoginSuccessBusiness", accountId);
	}

	public static void setPaymentStart(String transactionId, String paymentType, String currencyType, float amount) {
		VendorCalls.record("ReYunTrack.setPaymentStart", transactionId, paymentType, currencyType, amount);
	}

	public static void setPayment(String transactionId, String paymentType, String currencyType, float amount) {
		VendorCalls.record("ReYunTrack.setPayment", transactionId, paymentType, currencyType, amount);
	}

	public static void setEvent(String eventName) {
		VendorCalls.record("ReYunTrack.setEvent", eventName);
	}

	public static void exitSdk() {
		VendorCalls.record("ReYunTrack.exitSdk");
	}
}
