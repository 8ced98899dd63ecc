/*
 * Looks up resource ids by name in the app's own package through Resources.getIdentifier, for the
 * id, layout and mipmap types. A name that does not exist yields 0.
 */
package com.bellanix.ui;

import android.content.Context;

/**
 * 按名字查找资源 id
 */
public class IdUtil {
	public static int getId(Context context, String name) {
		return context.getResources().getIdentifier(name, "id", context.getPackageName());
	}

	public static int getLayout(Context context, String name) {
		return context.getResources().getIdentifier(name, "layout", context.getPackageName());
	}

	public static int getXHdpi(Context context, String name) {
		return context.getResources().getIdentifier(name, "mipmap", context.getPackageName());
	}
}
