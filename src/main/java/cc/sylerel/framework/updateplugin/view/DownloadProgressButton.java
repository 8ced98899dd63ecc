/*
 * Text button that paints its own background. In states 1 and 5 it fills a bar from the left in
 * proportion to progress; in other states it fills the whole area. It can add an outline in the
 * same color, then draws the text on top. setProgress clamps into the min..max range and redraws,
 * and setProgressText also appends the whole-number value.
 */
package cc.sylerel.framework.updateplugin.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.Gravity;
import android.widget.TextView;

/**
 * 带进度的下载按钮。状态：0 安装/重新下载，1 下载中，2 暂停/等待，4 出错，5 下载中（大小未知）
 */
public class DownloadProgressButton extends TextView {
	private int mState;
	private boolean mShowBorder = true;
	private int mMaxProgress = 100;
	private int mMinProgress = 0;
	private float mProgress;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public DownloadProgressButton(Context context) {
		super(context);
		setGravity(Gravity.CENTER);
		setTextColor(Color.WHITE);
	}

	public int getState() {
		return mState;
	}

	public void setState(int state) {
		mState = state;
		invalidate();
	}

	public void setCurrentText(String text) {
		setText(text);
	}

	public void setShowBorder(boolean showBorder) {
		mShowBorder = showBorder;
		invalidate();
	}

	public void setMaxProgress(int maxProgress) {
		mMaxProgress = maxProgress;
	}

	public void setMinProgress(int minProgress) {
		mMinProgress = minProgress;
	}

	public void setProgress(float progress) {
		// Clamped into the range. For example, with the default 0..100, 120 becomes 100 and -5
		// becomes 0.
		mProgress = Math.max(mMinProgress, Math.min(mMaxProgress, progress));
		invalidate();
	}

	/** 文字后显示百分比，并更新进度 */
	public void setProgressText(String text, float progress) {
		setProgress(progress);
		// The cast truncates, so 42.9 shows as "42%". The number is the clamped progress itself,
		// which equals a percentage only for the 0..100 range.
		setText(text + " " + (int) mProgress + "%");
	}

	@Override
	protected void onDraw(Canvas canvas) {
		RectF rect = new RectF(0, 0, getWidth(), getHeight());
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(Color.parseColor("#3385ff"));
		if (mState == 1 || mState == 5) {
			// Bar width is width * (progress - min) / (max - min). For example, a width of 300
			// with progress 25 on 0..100 gives a 75-pixel bar.
			canvas.drawRect(0, 0, getWidth() * (mProgress - mMinProgress) / (mMaxProgress - mMinProgress), getHeight(), mPaint);
		} else {
			canvas.drawRect(rect, mPaint);
		}
		if (mShowBorder) {
			mPaint.setStyle(Paint.Style.STROKE);
			canvas.drawRect(rect, mPaint);
		}
		// super.onDraw runs last, so the text is painted over the fill and border.
		super.onDraw(canvas);
	}
}
