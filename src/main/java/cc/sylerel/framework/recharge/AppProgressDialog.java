/*
 * Keeps at most one non-cancelable loading dialog in a static field. Showing closes any previous
 * dialog first; closing dismisses the dialog if it is visible and drops the reference, so repeated
 * closes do nothing.
 */
package cc.sylerel.framework.recharge;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 全局的加载框，同一时间只有一个
 */
public class AppProgressDialog {
	private static ProgressDialog sDialog;

	public static void showSecDialog(Context context) {
		closeSecDialog();
		sDialog = new ProgressDialog(context);
		sDialog.setMessage("加载中...");
		sDialog.setCancelable(false);
		sDialog.show();
	}

	public static void closeSecDialog() {
		if (sDialog != null) {
			if (sDialog.isShowing()) {
				sDialog.dismiss();
			}
			sDialog = null;
		}
	}
}
