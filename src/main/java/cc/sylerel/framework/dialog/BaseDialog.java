/*
 * Base dialog that applies a style resource looked up by name, removes the title bar and keeps the
 * dialog open when the user touches outside it.
 */
package cc.sylerel.framework.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

import cc.sylerel.framework.util.ResourcesUtil;

/**
 * 支付相关对话框的基类
 */
public class BaseDialog extends Dialog {
	protected Context mContext;

	public BaseDialog(Context context) {
		super(context, ResourcesUtil.getStyleId(context, "dkmpask_ActDialog"));
		mContext = context;
		// requestWindowFeature has to run before any content is set, so it sits in the
		// constructor, ahead of any setContentView a subclass calls.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setCanceledOnTouchOutside(false);
	}
}
