/*
 * Stand-in for Xiaomi MiPush's PushMessageReceiver (com.xiaomi.mipush.sdk), which is not served here:
 * the app's receiver gets the broadcasts of the MiPush service (MiPushClient's stand-in sends them) and
 * hands each message or command result to the method for its kind.
 */
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PushMessageReceiver extends BroadcastReceiver {
	static final String EXTRA_KIND = "mipush_kind";
	static final String EXTRA_MESSAGE = "mipush_message";

	@Override
	public void onReceive(Context context, Intent intent) {
		Object message = intent.getSerializableExtra(EXTRA_MESSAGE);
		switch (String.valueOf(intent.getStringExtra(EXTRA_KIND))) {
			case "passThrough": onReceivePassThroughMessage(context, (MiPushMessage) message); break;
			case "clicked": onNotificationMessageClicked(context, (MiPushMessage) message); break;
			case "arrived": onNotificationMessageArrived(context, (MiPushMessage) message); break;
			case "register": onReceiveRegisterResult(context, (MiPushCommandMessage) message); break;
			case "command": onCommandResult(context, (MiPushCommandMessage) message); break;
			default: break;
		}
	}

	public void onReceivePassThroughMessage(Context context, MiPushMessage message) {}
	public void onNotificationMessageClicked(Context context, MiPushMessage message) {}
	public void onNotificationMessageArrived(Context context, MiPushMessage message) {}
	public void onCommandResult(Context context, MiPushCommandMessage message) {}
	public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {}
}
