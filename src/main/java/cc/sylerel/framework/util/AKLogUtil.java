/*
 * Thin wrappers over android.util.Log at debug, error and info level. The one-argument forms use
 * the tag AkSDK, and String.valueOf turns a null message into "null" before it reaches Log.
 */
package cc.sylerel.framework.util;

import android.util.Log;

/**
 * SDK 日志
 */
public class AKLogUtil {
	private static final String TAG = "AkSDK";

	public static void d(String msg) { d(TAG, msg); }
	public static void d(String tag, String msg) { Log.d(tag, String.valueOf(msg)); }
	public static void e(String msg) { e(TAG, msg); }
	public static void e(String tag, String msg) { Log.e(tag, String.valueOf(msg)); }
	public static void i(String msg) { i(TAG, msg); }
	public static void i(String tag, String msg) { Log.i(tag, String.valueOf(msg)); }
}
