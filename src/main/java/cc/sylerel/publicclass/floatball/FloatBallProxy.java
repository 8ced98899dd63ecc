/*
 * Loads a float-ball plugin implementation by reflection, once, when the class is first
 * initialized, and forwards each static call to it. Every method checks the shared field first and
 * does nothing if loading failed; isShowDot then returns false. No call order is enforced here.
 */
package cc.sylerel.publicclass.floatball;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import cc.sylerel.publicclass.callback.IPublicCallback;
import cc.sylerel.publicclass.floatball.plugin.IFloatBallPlugin;

/**
 * 
 * 类描述：悬浮球代理
 *
 */
public class FloatBallProxy {

	/**
	 * Null when the plugin class is missing or cannot be instantiated. It is set only in the
	 * static block.
	 */
	private static IFloatBallPlugin sImplFloatBallPlugin;
	static {
		try {
			// 通过反射加载悬浮球插件实现
			Class<?> floatClass = Class.forName("cc.sylerel.framework.floatballplugin.newcenter.ImplFloatBallPlugin");
			// newInstance needs an accessible no-arg constructor. A failed cast also falls into
			// the catch.
			sImplFloatBallPlugin = (IFloatBallPlugin) floatClass.newInstance();
		} catch (Exception e) {
			e.printStackTrace();
			sImplFloatBallPlugin = null;
		}
		// Logs at error level even on success. A null value here means every call is silently
		// ignored.
		Log.e(FloatBallProxy.class.getSimpleName(), "sImplFloatBallPlugin:" + sImplFloatBallPlugin);
	}

	public static void initFloatBall(Context context) {
		if (sImplFloatBallPlugin == null) {
			return;
		}
		sImplFloatBallPlugin.initFloatBall(context);
	}

	public static void showFloatBall(Activity activity) {
		if (sImplFloatBallPlugin == null) {
			return;
		}
		sImplFloatBallPlugin.showFloatBall(activity);
	}

	public static void closeFloatBall(){
		if (sImplFloatBallPlugin == null) {
			return;
		}
		sImplFloatBallPlugin.closeFloatBall();
	}

	public static void destroyFloatBall() {
		if (sImplFloatBallPlugin == null) {
			return;
		}
		sImplFloatBallPlugin.destroyFloatBall();
	}

	public static void setDotVis(boolean isvis, String num) {
		if (sImplFloatBallPlugin == null) {
			return;
		}
		sImplFloatBallPlugin.setDotVis(isvis, num);
	}

	public static boolean isShowDot() {
		if (sImplFloatBallPlugin == null) {
			return false;
		}
		return sImplFloatBallPlugin.isShowDot();
	}

	// 开始动画
	public static void floatStart() {
		if (sImplFloatBallPlugin == null) {
			return;
		}
		sImplFloatBallPlugin.floatStart();
	}

	// 结束动画
	public static void floatPause() {
		if (sImplFloatBallPlugin == null) {
			return;
		}
		sImplFloatBallPlugin.floatPause();
	}

	/**
	 * When no plugin is loaded, the callback is never invoked.
	 */
	public static void showBubbleView(String content, long delay, int id, IPublicCallback callback) {
		if (sImplFloatBallPlugin == null) {
			return;
		}
		sImplFloatBallPlugin.showBubbleView(content, delay, id, callback);
	}

}
