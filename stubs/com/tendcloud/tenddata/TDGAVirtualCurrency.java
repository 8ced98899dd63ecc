/*
 * Stand-in for TalkingData's TDGAVirtualCurrency (com.tendcloud.tenddata), which is not served here:
 * only the members the plug-ins call, each keeping what it is given in vendorcalls.VendorCalls.
 */
package com.tendcloud.tenddata;

import vendorcalls.VendorCalls;

public class TDGAVirtualCurrency {
	public static void onChargeRequest(String orderId, String iapId, double currencyAmount, String currencyType,
			double virtualCurrencyAmount, String paymentType) {
		VendorCalls.record("TDGAVirtualCurrency.onChargeRequest", orderId, iapId, currencyAmount, currencyType,
				virtualCurrencyAmount, paymentType);
	}

	public static void onChargeSuccess(String orderId) {
		VendorCalls.record("TDGAVirtualCurrency.onChargeSuccess", orderId);
	}
}
