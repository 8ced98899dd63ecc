/*
 * Stand-in for Xiaomi MiPush's MiPushMessage (com.xiaomi.mipush.sdk), which is not served here: a push
 * message as the MiPush service hands it to the app's PushMessageReceiver.
 */
package com.xiaomi.mipush.sdk;

import java.io.Serializable;

public class MiPushMessage implements Serializable {
	private String content = "";
	/**
	 * Topic, alias and account stay empty here, unlike MiPush, which fills them for messages sent
	 * to one.
	 */
	private String topic = "";
	private String alias = "";
	private String userAccount = "";

	public MiPushMessage(String content) {
		this.content = content;
	}

	public String getContent() { return content; }
	public String getTopic() { return topic; }
	public String getAlias() { return alias; }
	public String getUserAccount() { return userAccount; }

	@Override
	public String toString() {
		return "MiPushMessage{content=" + content + ", alias=" + alias + "}";
	}
}
