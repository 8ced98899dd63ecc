/*
 * Static entry point that holds the one FloatBall in currentFloatBall and pairs each ball action
 * with the matching MenuManager call. InitFloatBall builds the ball only when none exists. Until
 * then, most other methods do nothing, and isShowDot returns false. destroyFloatBall clears the
 * field, so a later InitFloatBall can build a fresh ball.
 */
package cc.sylerel.framework.floatballplugin.newcenter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import cc.sylerel.framework.floatballplugin.newcenter.menu.MenuManager;
import cc.sylerel.framework.util.AKLogUtil;
import cc.sylerel.publicclass.callback.IPublicCallback;

public abstract class FloatBallManager {
	private static FloatBall currentFloatBall = null;

	/**
	 * 初始化悬浮窗及菜单
	 * @param context
	 */
	public static void InitFloatBall(Activity context, Bitmap floatBallIcon) {
		// Repeated calls do nothing, even with a different icon; showFloatBall(Bitmap) changes it.
		if (currentFloatBall == null) {
			FloatBallMainView ball = new FloatBallMainView(context, floatBallIcon);

			FloatBall floatBall = new FloatBall.Params(context)
					.setBall(ball)
					.newFloatBallInstance();

			floatBall.init();

			MenuManager.init(context);
			
			// Assigned only after init and MenuManager.init finish, so getCurrentFloatBall returns
			// null while they run.
			currentFloatBall = floatBall;
		}
	}

	/**
	 * 显示冒泡
	 * @param content 冒泡内容
	 * @param showTime 冒泡显示时间
	 */
	public static void showBubbleView(String content, long showTime, int msgId, IPublicCallback cb) {
		if (currentFloatBall != null) {
			AKLogUtil.d("showBubbleView: content ->" + content);
			// Null or empty content is rejected with CALLBACK_FAIL. When no ball exists, the
			// callback is never called at all.
			if (TextUtils.isEmpty(content)) {
				if (cb != null) {
					cb.onResult(IPublicCallback.CALLBACK_FAIL);
				}
				return;
			}
			currentFloatBall.showBubbleView(content, showTime, msgId, cb);
		}
	}

	/**
	 * 获取当前悬浮窗
	 * @return
	 */
	public static FloatBall getCurrentFloatBall() {
		return currentFloatBall;
	}

	/**
	 * 显示悬浮窗，更新悬浮窗图标
	 * @param floatBallIcon
	 */
	public static void showFloatBall(Bitmap floatBallIcon) {
		if (currentFloatBall != null) {
			// The icon is set before show, so the ball appears with the new image.
			currentFloatBall.setFloatBallIcon(floatBallIcon);
			showFloatBall();
		}
	}
	
	/**
	 * 显示悬浮窗
	 */
	public static void showFloatBall() {
		if (currentFloatBall != null) {
			currentFloatBall.show();

			MenuManager.prepare();
		}
	}

	/**
	 * 判断是否显示小红点
	 */
	public static boolean isShowDot() {
		return currentFloatBall != null ? currentFloatBall.getDotStatus() : false;
	}

	/**
	 * 销毁悬浮窗
	 */
	public static void destroyFloatBall() {
		// The whole teardown sits in one try with an empty catch. If an early step throws, the
		// later steps, including clearing currentFloatBall, are skipped. The bubble is removed
		// before the ball's view.
		try {
			MenuManager.onDismiss();
			MenuManager.onDestroy();
			FloatBallBubbleView.getInstance().removeBubbleView();
			if (currentFloatBall != null) {
				WindowManager wm = (WindowManager) currentFloatBall.getContext().getSystemService(Context.WINDOW_SERVICE);
				wm.removeViewImmediate(currentFloatBall.getMainFloatBall());
				currentFloatBall = null;
			}
		} catch(Exception e) {
		}
	}
	
    /**
     * 隐藏悬浮窗
     */
    public static void hideFloatBall() {
        if (currentFloatBall != null) {
			currentFloatBall.setVisible(View.INVISIBLE);
			MenuManager.onDismiss();
        }
    }

	/**
	 * 登出时隐藏悬浮球
	 */
	public static void logoutHideFolatBall() {
		// MenuManager.logout runs even when no ball exists.
		hideFloatBall();
		MenuManager.logout();
	}

	/**
	 * 设置是否显示小红点
	 * @param isShow 是否显示
	 * @param value 传给菜单的红点参数
	 */
	public static void setDotVis(boolean isShow, String value) {
		if (currentFloatBall != null) {
			if (isShow) {
				// Only showing is applied to the ball itself; a false isShow is passed to the menu
				// alone.
				currentFloatBall.showTips();
			}
			MenuManager.showDot(isShow, value);
		}
	}
}
