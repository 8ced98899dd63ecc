/*
 * Immutable pair of a menu item's icon and its click listener. The old float ball uses it to build
 * its body and popup items, and as the key for each item's red dot.
 */
package cc.sylerel.framework.floatballplugin.old;

import android.graphics.Bitmap;
import android.view.View;

/**
 * 旧版悬浮球的一个菜单项：图标与点击动作
 */
public class FloatBallEntity {
	private final Bitmap icon;
	private final View.OnClickListener listener;

	public FloatBallEntity(Bitmap icon, View.OnClickListener listener) {
		this.icon = icon;
		this.listener = listener;
	}

	public Bitmap getIcon() {
		return icon;
	}

	public View.OnClickListener getListener() {
		return listener;
	}
}
