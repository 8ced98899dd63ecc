/*
 * Stand-in for Toutiao's TeaConfig (com.ss.android.common.applog), which is not served here: the settings
 * TeaConfigBuilder collects for TeaAgent.init.
 */
package com.ss.android.common.applog;

import android.content.Context;

public class TeaConfig {
	public Context context;
	public String appName;
	public String channel;
	public int aid;
}
