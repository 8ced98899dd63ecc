/*
 * Reads facts about the host app through the PackageManager obtained from x.app(): its label, its
 * package name, and the Activity classes declared in its manifest. It also checks the platform
 * level.
 */
package cc.sylerel.framework.util;

import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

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
		// JELLY_BEAN is API level 16.
		return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN;
	}

	/**
	 * 清单中声明的 Activity 类，加上 extra 中的类
	 */
	public static List<Class> getActivitiesClass(List<Class> extra) {
		// The result starts as a copy of extra, so the caller's list is left unchanged; a null
		// extra throws here, before the try.
		List<Class> classes = new ArrayList<Class>(extra);
		try {
			PackageInfo info = x.app().getPackageManager().getPackageInfo(x.app().getPackageName(),
					PackageManager.GET_ACTIVITIES);
			if (info.activities != null) {
				for (ActivityInfo activity : info.activities) {
					classes.add(Class.forName(activity.name));
				}
			}
		} catch (Exception e) {
			AKLogUtil.e("AppInfo", "getActivitiesClass:" + e);
			// Any failure, including a declared Activity whose class cannot be loaded, returns
			// null rather than a partial list, so callers must check for null.
			return null;
		}
		return classes;
	}

	public static String getAppPackage() {
		return x.app().getPackageName();
	}
}
