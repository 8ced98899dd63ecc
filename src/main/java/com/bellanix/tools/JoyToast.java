/*
 * Shows short toasts from any thread by posting the context and text to a handler on the main
 * looper; empty or null text is skipped.
 */
package com.bellanix.tools;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

/***************************************************
 * @Description JoyToast 使用Toast主要用于显示各种提示文字
 ***************************************************/
public class JoyToast {

	/**
	 * 
	 * @Description 显示Toast提示
	 * @param context 上下文
	 * @param msg 消息
	 */
	public static void showToast(Context context, String msg) {
		// 内容不为空时显示toast
		if (!TextUtils.isEmpty(msg)) {
			// Binding to the main looper makes the toast run on the UI thread.
			Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {

				/**
				 * 消息处理
				 */
				@Override
				public boolean handleMessage(Message msg) {
					// 对象数组强转
					Object[] array = (Object[]) msg.obj;
					// 获取上下文
					Context _c = (Context) array[0];
					// Index 0 is the context and index 1 the text, as packed when sending.
					Toast.makeText(_c, array[1].toString(),
							Toast.LENGTH_SHORT).show();
					return true;
				}
			});
			// 发送消息到主线程处理
			handler.sendMessage(handler.obtainMessage(200, new Object[] { context, msg }));
		}
	}
}
