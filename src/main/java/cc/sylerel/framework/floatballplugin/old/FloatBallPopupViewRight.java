/*
 * Right-side version of the old float ball popup: the same layout as the left one, except that its
 * collapse icon uses id 10087 and its dots go into FloatBallManager's right list and map.
 */
package cc.sylerel.framework.floatballplugin.old;

import android.content.Context;
import android.view.View;

/**
 * 旧版悬浮球在右侧时展开的菜单：收起图标（id 10087）与各菜单项
 */
public class FloatBallPopupViewRight extends FloatBallPopupViewLeft {
	static final int RIGHT_ICON_ID = 10087;

	public FloatBallPopupViewRight(Context context, FloatBallEntity... entities) {
		super(context, RIGHT_ICON_ID, FloatBallManager.dotRightLists, FloatBallManager.rm, entities);
	}

	public View getFloatRightIcon() {
		// Returns the same view as getFloatLeftIcon; only the name differs.
		return getFloatLeftIcon();
	}
}
