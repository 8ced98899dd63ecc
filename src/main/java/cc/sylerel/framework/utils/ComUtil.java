/*
 * Two stateless Android helpers: the default display's height in pixels, read into a fresh
 * DisplayMetrics, and an installed-package check that maps NameNotFoundException to false.
 */
package cc.sylerel.framework.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.DisplayMetrics;

public class ComUtil {
	/** 屏幕高度（像素） */
	public static int getHpixels(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.heightPixels;
	}

	public static boolean isAppInstalled(Context context, String packageName) {
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
