/*
 * Singleton that holds floating-ball settings and relays floating-ball lifecycle calls to
 * FloatBallProxy. Each method that reaches the proxy first checks SupportAndroidVersion and does
 * nothing below API 16. Exceptions from the proxy are printed and swallowed. The icon string and
 * show flag are plain stored values, and the listener is a static field.
 */
package com.obbenex.sdk.view.floatview;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import cc.sylerel.publicclass.floatball.FloatBallProxy;

public class FloatManager {

	private static FloatManager ourInstance = null;

	/**
	 * Creates the instance on the first call and returns that same instance on later calls.
	 */
	public static FloatManager getInstance() {
		if (ourInstance == null) {
			ourInstance = new FloatManager();
		}
		return ourInstance;
	}

	private static Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * Static, so a listener set through the instance stays in place for the life of the class.
	 */
	private static FloatMangetListener mListener = null;

	/**
	 * Returned by startFloatView; nothing in this class assigns it, so it stays 0.
	 */
	private int mState = 0;
	private final Object obj = new Object();
	private boolean isShowFloat = true;
	private String mIcon = "";


	//启动悬浮球
	public int startFloatView(final Context activity, boolean isCreate) {
		//开启浮球服务
		if (SupportAndroidVersion()) {

			try {
				// A failure here is only printed, so the caller still gets mState back with no
				// sign that initialisation failed.
				FloatBallProxy.initFloatBall(activity);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return mState;
	}

	/**
	 * Passes isCreate as true.
	 */
	public void startFloatViewService(Activity activity) {
		startFloatView(activity, true);
	}

	public void dissmiss() {
	}

	public void setFloatIcon(String resid){
		// Stored as given, including null, and returned unchanged by getFloatIcon.
		mIcon = resid;
	}

	public String getFloatIcon(){
		return mIcon;
	}

	public void showFloat(final Activity act) {
		if (SupportAndroidVersion()) {

			try {
				FloatBallProxy.showFloatBall(act);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	public void closeFloat() {
		if (SupportAndroidVersion()) {
			try {
				FloatBallProxy.closeFloatBall();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void floatResume(Activity act) {
		if (SupportAndroidVersion()) {
		}
	}

	public void floatPause() {
		if (SupportAndroidVersion()) {

			try {
				FloatBallProxy.floatPause();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void floatDestroy() {
		if (SupportAndroidVersion()) {
		}
	}

	public void floatConfigurationChanged(Configuration newConfig) {
		if (SupportAndroidVersion()) {
		}
	}

	public void viewMenuDismiss(){
		if (SupportAndroidVersion()){
		}
	}

	public void setFloatClose(boolean show){
		isShowFloat = show;
	}

	public void floatStart() {
		if (SupportAndroidVersion()) {
			try {
				FloatBallProxy.floatStart();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void setFloatViewListener(FloatMangetListener listener) {
		mListener = listener;
	}

	public interface FloatMangetListener {
		void onFinished(int state, String param);
	}

	public FloatMangetListener getFloatViewListener() {
		return mListener;
	}

	//android API 16以下不支持此功能，大于等于16允许此功能
	public boolean SupportAndroidVersion() {
		// JELLY_BEAN is API 16, so on a device with SDK_INT 15 this returns false and every
		// guarded proxy call is skipped.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
	}
}
