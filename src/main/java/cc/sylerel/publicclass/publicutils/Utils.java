/*
 * Small display and network helpers: dp to pixels by multiplying by screen density, the system
 * status-bar height or 0 when not found, and network state from OtherUtils.
 */
package cc.sylerel.publicclass.publicutils;

import android.content.Context;

import cc.sylerel.framework.updateplugin.utils.OtherUtils;

public class Utils {
	public static float dpToPx(Context context, float dp) {
		return dp * context.getResources().getDisplayMetrics().density;
	}

	public static int getStatusBarHeight(Context context) {
		int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
	}

	/** 0 无网络，1 wifi，2 数据网络，3 其他 */
	public static int getNetWorkState() {
		return OtherUtils.getNetWorkState();
	}
}
