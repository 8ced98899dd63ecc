package com.bellanix.tools;

import android.text.TextUtils;
import android.util.Log;

import com.bellanix.pay.JoyPay;

/**
 * 日志类
 */
public class JoyLog {
	/**
	 * 
	 * @Description 主要用于Debug信息输出
	 * @param msg 消息内容
	 */
	public static void e(String msg) {
		if (JoyPay.DEBUG && !TextUtils.isEmpty(msg)) {
			String tag = generateTag(getCallerStackTraceElement());
			Log.e(tag, msg);
		}
	}

	/**
	 * 
	 * @Description 主要用于Publish信息输出
	 * @param isPublish 是否输出
	 * @param msg 消息内容
	 */
	public static void e(boolean isPublish, String msg) {

		if (isPublish && !TextUtils.isEmpty(msg)) {
			String tag = generateTag(getCallerStackTraceElement());
			Log.e(tag, msg);
		}
	}

	/**
	 * 
	 * @Description 格式化输出
	 * @param caller 调用者
	 * @return String 类名.方法名(L:行号)
	 */
	private static String generateTag(StackTraceElement caller) {
		String callerClazzName = caller.getClassName();
		callerClazzName = callerClazzName.substring(callerClazzName
				.lastIndexOf(".") + 1);
		return String.format("%s.%s(L:%d)", callerClazzName,
				caller.getMethodName(), caller.getLineNumber());
	}

	/**
	 * 
	 * @Description 获取调用信息
	 * @return StackTraceElement 调用者的栈帧
	 */
	public static StackTraceElement getCallerStackTraceElement() {
		return Thread.currentThread().getStackTrace()[4];
	}
}
