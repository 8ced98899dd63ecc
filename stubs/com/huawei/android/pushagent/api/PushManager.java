/*
 * Stand-in for the Huawei push agent's PushManager (com.huawei.android.pushagent.api), which is not served
 * here. It plays the push agent: a token request gives the app a token, and deliverMessage/deliverEvent
 * hand what a test gives them to the app's receivers as the agent's broadcasts would.
 */
package com.huawei.android.pushagent.api;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.huawei.android.pushagent.PushReceiver;

import java.util.UUID;

public class PushManager {
	/** The token the agent gave this device. */
	public static String token;

	private static void send(Context context, Intent intent) {
		intent.setPackage(context.getPackageName());
		context.sendBroadcast(intent);
	}

	public static void requestToken(Context context) {
		if (token == null) {
			token = UUID.randomUUID().toString().replace("-", "");
		}
		send(context, new Intent(PushReceiver.ACTION_REGISTRATION).putExtra("device_token", token));
	}

	public static void deliverMessage(Context context, byte[] msg) {
		send(context, new Intent(PushReceiver.ACTION_RECEIVE).putExtra("msg_data", msg));
	}

	public static void deliverEvent(Context context, PushReceiver.Event event, Bundle extras) {
		send(context, new Intent(PushReceiver.ACTION_CLICK).putExtras(extras).putExtra("event", event.name()));
	}
}
