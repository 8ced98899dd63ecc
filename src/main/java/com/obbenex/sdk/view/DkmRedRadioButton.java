/*
 * RadioButton that, after its normal drawing, paints a red anti-aliased dot near its top right
 * when setShowSmallDot(true) is set. The dot radius and the assumed icon width are static dp
 * values shared by every instance.
 */
package com.obbenex.sdk.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.RadioButton;

/**
 * 右上角可显示红点的 RadioButton
 */
public class DkmRedRadioButton extends RadioButton {
    /**
     * Dot radius in dp, converted with the screen density when drawn. Changing it affects every
     * button.
     */
    private static int sDotRadius = 5;
    /**
     * Width in dp of the centred icon that the dot sits beside.
     */
    private static int sPicWidth = 49;
    private boolean mShowSmallDot;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public DkmRedRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(Color.RED);
    }

    /**
     * The static setters do not invalidate, so existing buttons use the new value on their next
     * redraw.
     */
    public static void setCircleDotRadius(int radius) {
        sDotRadius = radius;
    }

    public static void setPicWidth(int width) {
        sPicWidth = width;
    }

    public void setShowSmallDot(boolean show) {
        mShowSmallDot = show;
        invalidate();
    }

    public boolean isShowSmallDot() {
        return mShowSmallDot;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mShowSmallDot) {
            float density = getResources().getDisplayMetrics().density;
            // The x is the right edge of a centred icon. For a width of 200 px, density 2 and a 49
            // dp icon: x = (200 + 98) / 2 = 149.
            float x = (getWidth() + sPicWidth * density) / 2;
            // The x is clamped to keep the dot inside the right edge, and y equals the radius so
            // the dot touches the top. For a width of 100 px and density 2: x = (100 + 98) / 2 =
            // 99 is capped at 100 - 10 = 90.
            canvas.drawCircle(Math.min(x, getWidth() - sDotRadius * density), sDotRadius * density,
                    sDotRadius * density, mPaint);
        }
    }
}
