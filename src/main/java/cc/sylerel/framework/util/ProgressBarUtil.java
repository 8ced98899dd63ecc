/*
 * Closes the single loading dialog held by AppProgressDialog, whichever Activity is passed.
 */
package cc.sylerel.framework.util;

import android.app.Activity;

import cc.sylerel.framework.recharge.AppProgressDialog;

/**
 * 关闭网页加载时显示的加载框
 */
public class ProgressBarUtil {
	public static void hideProgressBar(Activity activity) {
		AppProgressDialog.closeSecDialog();
	}
}
