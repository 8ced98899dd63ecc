/*
 * Non-cancelable dialog inflated from the jpay_loading_dialog layout. setMessage updates its
 * dialog_msg text view.
 */
package com.bellanix.ui;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

/**
 * 加载提示框
 */
public class JoyLoadding extends Dialog {
	private final TextView mMessage;

	public JoyLoadding(Activity activity) {
		super(activity);
		setContentView(IdUtil.getLayout(activity, "jpay_loading_dialog"));
		mMessage = (TextView) findViewById(IdUtil.getId(activity, "dialog_msg"));
		// The back key cannot close it, so the owner must call dismiss.
		setCancelable(false);
	}

	public void setMessage(String message) {
		mMessage.setText(message);
	}
}
