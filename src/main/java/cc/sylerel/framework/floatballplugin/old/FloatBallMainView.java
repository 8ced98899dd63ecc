/*
 * Body of the old float ball: a 40dp square image of the entity's icon with a red dot from
 * FloatBallPopupViewLeft.dot on top of it.
 */
package cc.sylerel.framework.floatballplugin.old;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import cc.sylerel.framework.floatballplugin.AbsFloatBallMainView;
import cc.sylerel.publicclass.publicutils.Utils;

/**
 * 旧版悬浮球本体：第一个菜单项的图标与一个红点
 */
public class FloatBallMainView extends AbsFloatBallMainView {
	private final ImageView mDot;

	public FloatBallMainView(Context context, FloatBallEntity entity) {
		super(context);
		// 40dp converted to pixels for this screen's density and truncated to an int.
		int size = (int) Utils.dpToPx(context, 40);
		ImageView ball = new ImageView(context);
		ball.setImageBitmap(entity.getIcon());
		addView(ball, new LayoutParams(size, size));
		mDot = FloatBallPopupViewLeft.dot(context);
		// Added after the ball so it draws on top; with no layout rules, both sit at the top-left
		// corner.
		addView(mDot);
	}

	@Override
	public void setTipsVisible(boolean isShow) {
		// INVISIBLE keeps the dot's space in the layout.
		mDot.setVisibility(isShow ? View.VISIBLE : View.INVISIBLE);
	}
}
