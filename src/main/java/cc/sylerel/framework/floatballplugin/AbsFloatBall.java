/*
 * Shows a draggable view at the edge of the screen, added to the host window through the window
 * manager, and saves its position in SharedPreferences. init reads the saved position, places the
 * view and attaches this class as its touch listener. onTouch sends each press, move and release
 * to floatEventDown, floatEventMove and floatEventUp. Release either counts as a click, which runs
 * floatClick, or slides the ball to the nearest side edge while it spins. toMarginOffestAni pushes
 * the resting ball partly past the edge and dims it, and the next touch undoes that. Subclasses
 * create mHideTimer in initTimer, and it must exist before the first touch.
 */
package cc.sylerel.framework.floatballplugin;

import android.animation.Animator;
import android.animation.Animator.AnimatorListener;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.animation.ValueAnimator.AnimatorUpdateListener;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.view.animation.AccelerateDecelerateInterpolator;

import cc.sylerel.publicclass.publicutils.Utils;

public abstract class AbsFloatBall implements OnTouchListener {

	/**
	 * Minimum gap in milliseconds between two clicks that floatClick accepts, measured against
	 * mEndTime.
	 */
	private static final long CONST_TIME_OUT = 1000;

	public static final int LOCATION_LEFT = 1;
	public static final int LOCATION_RIGHT = 2;
	/**
	 * Side the ball rests on. floatEventUp sets it, and the next init reads it back from
	 * preferences.
	 */
	protected int mHintLocation = LOCATION_LEFT;
	/**
	 * True only while the ball rests at an edge or was just tapped; set false during drags and
	 * slide animations.
	 */
	protected boolean isInMargin = true;

	protected boolean isShowBubbleView = false; // 偏移动画结束后是否显示气泡控件

	protected static final String SP_RAW_POINT = "floatball_val";
	protected static final String SP_RAW_POINT_X = "floatball_val_x";
	protected static final String SP_RAW_POINT_Y = "floatball_val_y";
	protected static final String SP_RAW_POINT_LOCATION = "floatball_val_location";
	/** 记录失焦后面显示状态 */
	protected boolean marginMarker = false;
	/**
	 * Gates floatClick. It is false during toMarginOffestAni, so taps are ignored until the offset
	 * animation finishes.
	 */
	protected boolean mark = true;

	protected SharedPreferences mSp;
	protected SharedPreferences.Editor mEditor;
	protected WindowManager.LayoutParams mWinParams;
	protected WindowManager mWindowManager;

	protected int startX;
	protected int startY;
	protected int mScreenWidth, mScreenHeight;
	protected int mStatusBarHeight;
	/**
	 * Gap of 2 dp, in pixels, that floatEventMove keeps from the top and bottom limits.
	 */
	protected int pxValue;

	protected AbsParams mParams;
	/**
	 * Whether the tips dot is on. translateToMargin hides the dot for the slide and shows it again
	 * afterwards.
	 */
	protected boolean dotStatus;

	public AbsFloatBall(AbsParams params) {
		mParams = params;
	}

	/**
	 * 显示悬浮按钮
	 */
	public void show() {
		setVisible(View.VISIBLE);
	}

	public Context getContext() {
		return mParams.context;
	}

	/**
	 * Cancelled on each press and started when the edge spin ends, so a null timer fails on the
	 * first touch.
	 */
	protected CountDownTimer mHideTimer;

	protected abstract void initTimer();

	@SuppressLint({ "RtlHardcoded", "ClickableViewAccessibility" })
	public void init() {
		mWindowManager = (WindowManager) mParams.context.getSystemService(Context.WINDOW_SERVICE);

		mWinParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.LAST_APPLICATION_WINDOW);

		mWinParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		mWinParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		mWinParams.format = PixelFormat.RGBA_8888;
		// Not focusable, so key input stays with the activity's own windows.
		mWinParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
				| WindowManager.LayoutParams.FLAG_FULLSCREEN;

		// Top-left gravity makes x and y plain pixel offsets from the screen corner, which the
		// drag and clamp arithmetic assume.
		mWinParams.gravity = Gravity.LEFT | Gravity.TOP;

		mParams.ball.setOnTouchListener(this);

		mScreenWidth = mWindowManager.getDefaultDisplay().getWidth();
		mScreenHeight = mWindowManager.getDefaultDisplay().getHeight();

		mSp = mParams.context.getSharedPreferences(SP_RAW_POINT, Context.MODE_PRIVATE);
		mEditor = mSp.edit();
		// On first run the ball starts at the left edge, halfway down the screen; for example, a
		// height of 1920 gives y 960.
		int x = mSp.getInt(SP_RAW_POINT_X, 0);
		int y = mSp.getInt(SP_RAW_POINT_Y, mScreenHeight / 2);
		mWinParams.x = x;
		mWinParams.y = y;

		mWindowManager.addView(mParams.ball, mWinParams);

		// The context must be an Activity or this cast throws. The status bar height is set only
		// when the activity is not fullscreen, and floatEventMove subtracts it from the bottom
		// limit.
		Activity act = (Activity) mParams.context;
		LayoutParams params = act.getWindow().getAttributes();
		if ((params.flags & LayoutParams.FLAG_FULLSCREEN) != LayoutParams.FLAG_FULLSCREEN) {
			mStatusBarHeight = Utils.getStatusBarHeight(mParams.context);
		}
		mHintLocation = mSp.getInt(SP_RAW_POINT_LOCATION, LOCATION_LEFT);
		pxValue = (int) Utils.dpToPx(mParams.context, 2);
	}

	/**
	 * Raw press position and latest raw position; floatEventUp compares them to tell a tap from a
	 * drag.
	 */
	int downX, downY;
	int touchX, touchY;

	@SuppressLint({ "NewApi", "ClickableViewAccessibility" })
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Any touch on a dimmed, offset ball moves it back in place and makes it opaque before
		// handling the event.
		if (marginMarker == true) {
			ObjectAnimator objAni = ObjectAnimator.ofFloat(mParams.ball, "translationX", 0);
			objAni.setDuration(10);
			objAni.start();
			mParams.ball.setAlpha(1);
			marginMarker = false;
		}
		isInMargin = false;
		touchX = (int) event.getRawX();
		touchY = (int) event.getRawY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = touchX;
			downY = touchY;
			floatEventDown(event);
			break;
		case MotionEvent.ACTION_UP:
			floatEventUp(event);
			break;
		case MotionEvent.ACTION_MOVE:
			floatEventMove(event);
			break;
		}
		// The layout is pushed after every event, and exceptions from updateViewLayout, such as
		// for a view not attached, are ignored.
		try {
			mWindowManager.updateViewLayout(mParams.ball, mWinParams);
		} catch (Exception e) {
		}
		return true;
	}

	protected void floatEventDown(MotionEvent event) {
		startX = (int) event.getRawX();
		startY = (int) event.getRawY();
		mHideTimer.cancel();
	}

	protected void floatEventMove(MotionEvent event) {
		int endX, endY;
		endX = (int) event.getRawX();
		endY = (int) event.getRawY();

		// Moves by the change since the last event, then startX and startY are reset below. For
		// example, startX 100 and endX 130 add 30 to x.
		mWinParams.x += endX - startX;
		mWinParams.y += endY - startY;

		// Keeps x within 0 to screenWidth minus ball width; for example, 1080 and 120 cap x at
		// 960. y stays within pxValue to the bottom limit less the status bar.
		if (mWinParams.x < 0)
			mWinParams.x = 0;
		if (mWinParams.x > (mScreenWidth - mParams.ball.getWidth()))
			mWinParams.x = mScreenWidth - mParams.ball.getWidth();

		if (mWinParams.y <= pxValue)
			mWinParams.y = (int) pxValue;
		if (mWinParams.y >= mScreenHeight - mParams.ball.getHeight() - mStatusBarHeight - pxValue)
			mWinParams.y = mScreenHeight - mParams.ball.getHeight() - mStatusBarHeight - pxValue;
		try {
			mWindowManager.updateViewLayout(mParams.ball, mWinParams);
		} catch (Exception e) {
		}
		startX = endX;
		startY = endY;
	}

	protected void floatEventUp(MotionEvent event) {
		// After moves, startX holds the last finger position, so the side is chosen by where the
		// drag ended; with a width of 1080, 600 means right.
		if (startX < mScreenWidth / 2)
			mHintLocation = LOCATION_LEFT;
		else
			mHintLocation = LOCATION_RIGHT;
		mEditor.putInt(SP_RAW_POINT_LOCATION, mHintLocation);
		mEditor.commit();
		// Less than 10 pixels from the press point on both axes counts as a tap.
		if ((Math.abs(downX - touchX) < 10) && (Math.abs(downY - touchY) < 10)) {
			isInMargin = true;
			floatClick(true);
		} else {
			translateToMargin(600);
		}
	}

	@SuppressLint({ "NewApi", "ClickableViewAccessibility" })
	protected void translateToMargin(int duration) {// 进入边缘动画
		isInMargin = false;
		// A listener that returns false drops touches during the slide; the spin's end listener
		// puts this class back.
		mParams.ball.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});

		if (dotStatus) {
			mParams.ball.setTipsVisible(false);
		}
		int len;
		// Target x is 0 for the left edge or the full screen width for the right, not width minus
		// ball width.
		if (mHintLocation == LOCATION_LEFT) {
			len = 0;
		} else {
			len = mScreenWidth;
		}
		ValueAnimator ani = ValueAnimator.ofInt(mWinParams.x, len);
		ani.setDuration(duration);
		ani.setInterpolator(new AccelerateDecelerateInterpolator());
		ani.addUpdateListener(new AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				mWinParams.x = (Integer) animation.getAnimatedValue();
				try {
					mWindowManager.updateViewLayout(mParams.ball, mWinParams);
				} catch (Exception e) {
				}
			}
		});

		ani.addListener(new AnimatorListener() {
			ObjectAnimator objA;

			@Override
			public void onAnimationStart(Animator animation) {
				if (mHintLocation == LOCATION_LEFT) {
					// Spin direction depends on the side. A repeat count of -1 loops forever until
					// onAnimationEnd of the slide cancels it.
					objA = ObjectAnimator.ofFloat(mParams.ball, "rotation", 720, 0);
				} else {
					objA = ObjectAnimator.ofFloat(mParams.ball, "rotation", 0, 720);
				}

				objA.setDuration(600);
				objA.setInterpolator(new AccelerateDecelerateInterpolator());
				objA.setRepeatCount(-1);
				objA.addListener(new AnimatorListener() {
					@Override
					public void onAnimationStart(Animator animation) {
					}

					@Override
					public void onAnimationRepeat(Animator animation) {
					}

					@Override
					public void onAnimationEnd(Animator animation) {
						// Runs when the slide's end handler cancels the spin, which re-enables
						// touch and starts the hide timer.
						mParams.ball.setOnTouchListener(AbsFloatBall.this);
						mHideTimer.start();
					}

					@Override
					public void onAnimationCancel(Animator animation) {
					}
				});
				objA.start();
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				if (objA != null) {
					objA.cancel();
					objA.end();
					objA = null;
				}
				// Saves the edge x and the dragged y for the next init.
				mEditor.putInt(SP_RAW_POINT_X, mWinParams.x);
				mEditor.putInt(SP_RAW_POINT_Y, mWinParams.y);
				mEditor.commit();
				if (dotStatus) {
					mParams.ball.setTipsVisible(true);
				}
				isInMargin = true;
			}

			@Override
			public void onAnimationCancel(Animator animation) {
			}
		});
		ani.start();
	}

	/**
	 * [toMarginOffestAni 悬浮球向边缘偏移的动画]
	 * 
	 * @param length
	 *            [length 水平偏移量]
	 */
	@SuppressLint({ "NewApi", "ClickableViewAccessibility" })
	public void toMarginOffestAni(int length) {
		isInMargin = false;
		marginMarker = false;
		// Clearing mark makes floatClick ignore taps until the second animation ends.
		mark = false;
		mParams.ball.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false; // 动画期间悬浮球不可点击
			}
		});
		// First shifts translationX by length over 100 ms. Its end then animates View.X to minus
		// 20 dp on the left or plus 20 dp on the right.
		ObjectAnimator objAni = ObjectAnimator.ofFloat(mParams.ball, View.TRANSLATION_X, length);
		objAni.setDuration(100);
		objAni.addListener(new AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
				mParams.ball.setVisibility(View.VISIBLE);
			}

			public void onAnimationRepeat(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				float len = -Utils.dpToPx(mParams.context, 20);
				if (mHintLocation == LOCATION_RIGHT) {
					len = Utils.dpToPx(mParams.context, 20);
				}
				ObjectAnimator objA = ObjectAnimator.ofFloat(mParams.ball, View.X, len);
				objA.addListener(new AnimatorListener() {
					@Override
					public void onAnimationStart(Animator animation) {
					}

					@Override
					public void onAnimationRepeat(Animator animation) {
					}

					@Override
					public void onAnimationEnd(Animator animation) {
						// marginMarker makes the next touch undo the offset; alpha 0.5 marks the
						// dimmed state.
						marginMarker = true;
						mark = true;
						mParams.ball.setOnTouchListener(AbsFloatBall.this);
						mParams.ball.setAlpha(0.5f);
						isInMargin = true;
						if (isShowBubbleView) {
							showBubbleView();
						}
					}

					@Override
					public void onAnimationCancel(Animator animation) {
					}
				});
				objA.start();
			}

			@Override
			public void onAnimationCancel(Animator animation) {
			}

		});
		objAni.start();
		try {
			mWindowManager.updateViewLayout(mParams.ball, mWinParams);
		} catch (Exception e) {
		}
	}

	protected void showBubbleView() {
	}

	@SuppressLint("NewApi")
	protected void floatClick(boolean flag) {
		// mEndTime starts at 0, so the first click passes; one at 500 ms after an accepted click
		// is dropped.
		if (mark) {
			long nowTime = System.currentTimeMillis();
			if (nowTime - mEndTime >= CONST_TIME_OUT) {
				mEndTime = System.currentTimeMillis();
				ObjectAnimator objAni = ObjectAnimator.ofFloat(mParams.ball, "translationX", 0);
				objAni.setDuration(10);
				objAni.start();
				mParams.ball.setAlpha(1);
				try {
					mWindowManager.updateViewLayout(mParams.ball, mWinParams);
				} catch (Exception e) {
				}
				// With flag false, as from showTips, only the offset and alpha are reset and no
				// popup opens.
				if (flag) {
					showPopupFloat();
				}
			}
		}
	}

	private long mEndTime = 0;

	public abstract void showPopupFloat();

	public int getLocation() {
		return mHintLocation;
	}

	public void showTips() {
		// Setting mark first lets floatClick bring the ball back even during an offset animation.
		mark = true;
		floatClick(false);
		mParams.ball.setTipsVisible(true);
		dotStatus = true;
	}

	public void hideTips() {
		mParams.ball.setTipsVisible(false);
		dotStatus = false;
	}

	public abstract AbsFloatBallMainView getMainFloatBall();

	public abstract void setVisible(int visible);

	/**
	 * Holds the context and ball view for one float ball. ball must be assigned before init, which
	 * attaches the touch listener to it.
	 */
	public static abstract class AbsParams {
		public Context context;
		public AbsFloatBallMainView ball;

		public AbsParams(Context context) {
			this.context = context;
		}

		/**
		 * 用于生成一个本类的实例
		 * 
		 * @return
		 */
		public abstract AbsFloatBall newFloatBallInstance();
	}

}
