package cc.sylerel.framework.util;

import android.content.Context;

public class SharePreferencesHelper {
	private static SharePreferencesHelper sInstance = new SharePreferencesHelper();

	public static SharePreferencesHelper getInstance() {
		return sInstance;
	}

	public String getCommonPreferences(Context context, int mode, String file, String key, String def) {
		return context.getSharedPreferences(file, mode).getString(key, def);
	}

	public void setCommonPreferences(Context context, int mode, String file, String key, String value) {
		context.getSharedPreferences(file, mode).edit().putString(key, value).commit();
	}
}
