/*
 * ViewGroup that places children left to right and starts a new row when the next child would go
 * past the width. onMeasure and onLayout apply the same wrap test, so measured rows match laid-out
 * rows when the width is bounded. GONE children take no space. Children are placed from 0,0 with
 * no padding or margins.
 */
package cc.sylerel.framework.layout;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * 流式布局：子控件从左到右排列，一行放不下时换行
 */
public class NewlineLinearLayout extends ViewGroup {

	public NewlineLinearLayout(Context context) {
		super(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int maxWidth = MeasureSpec.getSize(widthMeasureSpec);
		// With an UNSPECIFIED width, measuring never wraps and everything stays on one row.
		boolean bounded = MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED;
		int x = 0, y = 0, lineHeight = 0, width = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) continue;
			measureChild(child, widthMeasureSpec, heightMeasureSpec);
			int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
			// Wraps only when a width limit is known and never before the first child of a row, so
			// a child wider than the row still gets a row to itself. Example: with width 100 and
			// children 60 and 50, 60+50 > 100, so the second child starts row two at y = 60's row
			// height.
			if (bounded && x > 0 && x + w > maxWidth) {
				x = 0;
				y += lineHeight;
				lineHeight = 0;
			}
			x += w;
			width = Math.max(width, x);
			lineHeight = Math.max(lineHeight, h);
		}
		// Height is the sum of the finished rows plus the last row's height; with no visible
		// children it is 0 by 0 before resolveSize.
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(y + lineHeight, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Wraps against the final width given by the parent, with no padding subtracted.
		int maxWidth = r - l;
		int x = 0, y = 0, lineHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) continue;
			int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
			if (x > 0 && x + w > maxWidth) {
				x = 0;
				y += lineHeight;
				lineHeight = 0;
			}
			child.layout(x, y, x + w, y + h);
			x += w;
			lineHeight = Math.max(lineHeight, h);
		}
	}
}
