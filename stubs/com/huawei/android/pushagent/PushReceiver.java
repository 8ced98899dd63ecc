/*
 * Stand-in for the Huawei push agent's PushReceiver (com.huawei.android.pushagent), which is not served
 * here: the app's receiver gets the push agent's broadcasts (token, pass-through message, notification
 * events; PushManager's stand-in sends them) and hands each to the method for it.
 */
package com.huawei.android.pushagent;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public abstract class PushReceiver extends BroadcastReceiver {
	public static final String ACTION_REGISTRATION = "com.huawei.android.push.intent.REGISTRATION";
	public static final String ACTION_RECEIVE = "com.huawei.android.push.intent.RECEIVE";
	public static final String ACTION_CLICK = "com.huawei.android.push.intent.CLICK";

	public enum Event {
		NOTIFICATION_OPENED, NOTIFICATION_CLICK_BTN, PLUGINRSP
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle extras = intent.getExtras() == null ? new Bundle() : intent.getExtras();
		if (ACTION_REGISTRATION.equals(intent.getAction())) {
			onToken(context, intent.getStringExtra("device_token"), extras);
		} else if (ACTION_RECEIVE.equals(intent.getAction())) {
			onPushMsg(context, intent.getByteArrayExtra("msg_data"), extras);
		} else if (ACTION_CLICK.equals(intent.getAction())) {
			onEvent(context, Event.valueOf(intent.getStringExtra("event")), extras);
		}
	}

	public void onToken(Context context, String token, Bundle extras) {}

	public boolean onPushMsg(Context context, byte[] msg, Bundle bundle) {
		return false;
	}

	public void onEvent(Context context, Event event, Bundle extras) {}
}
