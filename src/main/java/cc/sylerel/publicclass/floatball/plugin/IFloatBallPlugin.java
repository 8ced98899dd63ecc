/*
 * Declares what a float ball implementation must provide: setup and release, showing on an
 * activity and closing, reacting when its UI becomes visible or hidden, a red-dot badge with text,
 * and a timed text bubble with an IPublicCallback.
 */
package cc.sylerel.publicclass.floatball.plugin;

import android.app.Activity;
import android.content.Context;

import cc.sylerel.publicclass.callback.IPublicCallback;

public interface IFloatBallPlugin {
	/*
	 * 初始化
	**/
	void initFloatBall(Context act);
	
	/*
	 * 释放
	**/
	void destroyFloatBall();
	
	/*
	 * 显示
	**/
	void showFloatBall(Activity act);
	
	/*
	 * 关闭
	**/
	void closeFloatBall();
	
	/*
	 * 操作界面可见
	**/
	void floatStart();
	
	/*
	 * 操作界面不可见
	**/
	void floatPause();
	
	/*
	 * 设置是否显示红点
	**/
	void setDotVis(boolean isShow, String text);
	
	/*
	 * 是否显示红点
	**/
	boolean isShowDot();
	/*
	 * 显示文字气泡
	**/
	void showBubbleView(String text, long time, int textColor, IPublicCallback callback);
}
