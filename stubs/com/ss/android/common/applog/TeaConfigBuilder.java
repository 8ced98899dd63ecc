/*
 * Stand-in for Toutiao's TeaConfigBuilder (com.ss.android.common.applog), which is not served here: builds
 * the TeaConfig that the plug-in hands to TeaAgent.init.
 */
package com.ss.android.common.applog;

import android.content.Context;

public class TeaConfigBuilder {
	private final TeaConfig config = new TeaConfig();

	public static TeaConfigBuilder create(Context context) {
		TeaConfigBuilder builder = new TeaConfigBuilder();
		builder.config.context = context;
		return builder;
	}

	public TeaConfigBuilder setAppName(String appName) {
		config.appName = appName;
		return this;
	}

	public TeaConfigBuilder setChannel(String channel) {
		config.channel = channel;
		return this;
	}

	public TeaConfigBuilder setAid(int aid) {
		config.aid = aid;
		return this;
	}

	public TeaConfig createTeaConfig() {
		return config;
	}
}
