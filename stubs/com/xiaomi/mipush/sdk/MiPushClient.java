/*
 * Stand-in for Xiaomi MiPush's MiPushClient (com.xiaomi.mipush.sdk), which is not served here. It plays the
 * MiPush service: registering gives the app a registration id and setting an alias succeeds, each result
 * sent to the app's receivers as the service would; deliver() hands a message a test gives it to them.
 */
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;

import java.io.Serializable;
import java.util.Collections;
import java.util.UUID;

public class MiPushClient {
	public static final String ACTION_RECEIVE_MESSAGE = "com.xiaomi.mipush.RECEIVE_MESSAGE";
	/** The registration id of the last registered app, and the app id and key it gave. */
	public static String regId;
	public static String appId;
	public static String appKey;

	private static void send(Context context, String kind, Serializable message) {
		Intent intent = new Intent(ACTION_RECEIVE_MESSAGE);
		intent.setPackage(context.getPackageName());
		intent.putExtra(PushMessageReceiver.EXTRA_KIND, kind);
		intent.putExtra(PushMessageReceiver.EXTRA_MESSAGE, message);
		context.sendBroadcast(intent);
	}

	public static void registerPush(Context context, String appId, String appKey) {
		MiPushClient.appId = appId;
		MiPushClient.appKey = appKey;
		if (regId == null) {
			regId = UUID.randomUUID().toString().replace("-", "");
		}
		send(context, "register", new MiPushCommandMessage("register", Collections.singletonList(regId), 0L));
	}

	public static void setAlias(Context context, String alias, String category) {
		send(context, "command", new MiPushCommandMessage("set-alias", Collections.singletonList(alias), 0L));
	}

	/** The service delivers a message: kind is passThrough, arrived or clicked. */
	public static void deliver(Context context, String kind, MiPushMessage message) {
		send(context, kind, message);
	}
}
