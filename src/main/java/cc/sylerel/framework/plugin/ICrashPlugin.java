/*
 * Abstract hooks a crash-reporting plugin implements: setup with a Context, a scene tag id and a
 * user id.
 */
package cc.sylerel.framework.plugin;

import android.content.Context;

/**
 * 崩溃统计插件
 */
public abstract class ICrashPlugin {
	public abstract void initCreash(Context act);
	public abstract void setUserSceneTag(int tagid);
	public abstract void setUserId(String userId);
}
