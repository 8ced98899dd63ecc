/*
 * Dialog that passes the Back key to the NativePayDialoger singleton instead of running the
 * default dismiss.
 */
package cc.sylerel.framework.dialog;

import android.app.Activity;

/**
 * 支付方式选择对话框，返回键同界面上的返回按钮
 */
public class NativePayDialog extends BaseDialog {

	public NativePayDialog(Activity activity) {
		super(activity);
	}

	@Override
	public void onBackPressed() {
		NativePayDialoger.getInstance().onBackPressed();
	}
}
