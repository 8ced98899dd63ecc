/*
 * Stand-in for TalkingData's game analytics TalkingDataGA (com.tendcloud.tenddata), which is not served
 * here: only the members the plug-ins call, each keeping what it is given in vendorcalls.VendorCalls.
 */
package com.tendcloud.tenddata;

import android.app.Activity;
import android.content.Context;

import java.util.Map;

import vendorcalls.VendorCalls;

public class TalkingDataGA {
	public static void init(Context context, String appId, String channelId) {
		VendorCalls.record("TalkingDataGA.init", appId, channelId);
	}

	public static void onResume(Activity activity) {
		VendorCalls.record("TalkingDataGA.onResume");
	}

	public static void onPause(Activity activity) {
		VendorCalls.record("TalkingDataGA.onPause");
	}

	public static void onEvent(String eventId, Map<String, Object> values) {
		VendorCalls.record("TalkingDataGA.onEvent", eventId, values);
	}
}
