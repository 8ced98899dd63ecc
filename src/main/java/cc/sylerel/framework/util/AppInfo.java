package cc.sylerel.framework.util;

import android.content.pm.ApplicationInfo;

import cc.sylerel.framework.utils.x;

/**
 * 游戏应用信息
 */
public class AppInfo {
	public static String getAppName() {
		ApplicationInfo info = x.app().getApplicationInfo();
		return String.valueOf(x.app().getPackageManager().getApplicationLabel(info));
	}

	/** 是否为 4.1 及以上系统（部分控件效果需要） */
	public static boolean SupportAndroidVersion() {
		return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN;
	}

	public static String getAppPackage() {
		return x.app().getPackageName();
	}
}
