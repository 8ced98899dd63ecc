/*
 * Stand-in for Getui's GTIntentService (com.igexin.sdk), which is not served here: the Getui service
 * starts the app's service with an intent (made by the intent() helpers, as the service would) and it
 * hands the client id, message, online state or command result to the method for it.
 */
package com.igexin.sdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTTransmitMessage;

import java.io.Serializable;

public abstract class GTIntentService extends Service {
	private static final String EXTRA_KIND = "getui_kind";
	private static final String EXTRA_VALUE = "getui_value";

	/** The intent with which the Getui service starts the app's service. */
	public static Intent intent(Context context, Class<? extends GTIntentService> service, String kind, Serializable value) {
		return new Intent(context, service).putExtra(EXTRA_KIND, kind).putExtra(EXTRA_VALUE, value);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			Object value = intent.getSerializableExtra(EXTRA_VALUE);
			switch (String.valueOf(intent.getStringExtra(EXTRA_KIND))) {
				case "pid": onReceiveServicePid(this, (Integer) value); break;
				case "message": onReceiveMessageData(this, (GTTransmitMessage) value); break;
				case "clientId": onReceiveClientId(this, (String) value); break;
				case "online": onReceiveOnlineState(this, (Boolean) value); break;
				case "command": onReceiveCommandResult(this, (GTCmdMessage) value); break;
				default: break;
			}
		}
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public abstract void onReceiveServicePid(Context context, int pid);

	public abstract void onReceiveMessageData(Context context, GTTransmitMessage msg);

	public abstract void onReceiveClientId(Context context, String clientid);

	public abstract void onReceiveOnlineState(Context context, boolean online);

	public abstract void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage);
}
