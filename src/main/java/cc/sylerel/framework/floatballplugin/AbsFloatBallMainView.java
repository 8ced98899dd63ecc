/*
 * Base view for the float ball's body. Subclasses supply the ball's content and implement showing
 * or hiding the red dot.
 */
package cc.sylerel.framework.floatballplugin;

import android.content.Context;
import android.widget.RelativeLayout;

/**
 * 悬浮球本体视图：球与红点
 */
public abstract class AbsFloatBallMainView extends RelativeLayout {
	public AbsFloatBallMainView(Context context) {
		super(context);
	}

	/** 显示或隐藏红点 */
	public abstract void setTipsVisible(boolean isShow);
}
