/*
 * Shows a message dialog with up to two buttons and reports taps to a listener passed in by the
 * caller. The constructor only stores the texts. onCreate inflates the layout, looks up the views
 * through findViews, fills them in, and hides buttons whose text is null or empty. onClick tells
 * the buttons apart by id and hands the dialog to the listener, which is left to close it.
 */
package com.obbenex.sdk.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import cc.sylerel.framework.util.ResourcesUtil;
import cc.sylerel.openapi.AkSDK;

public class TipsDialog extends Dialog implements View.OnClickListener{

	private TextView mDialogTitle;
	private TextView mDialogContent;
	private TextView mDialogPositiveButton;
	private TextView mDialogNegativeButton;
	private View mDialogButtonLine;
	
	private String mTitle;
	private String mContent;
	private String mPositiveButtonText;
	private String mNegativeButtonText;
	/**
	 * Set in onCreate from the SDK's current activity and used for every id lookup, so findViews
	 * and onClick depend on onCreate having run first.
	 */
	private Activity mAct = null;
	
	/**
	 * Button callbacks; each receives the dialog so it can dismiss it.
	 */
	public interface OnDialogOperateListener{
		public void onPositiveButtonClick(Dialog dialog);
		public void onNegativeButtonClick(Dialog dialog);
	}

	private OnDialogOperateListener mListener;
	
	public TipsDialog(Context context, String title, String content, String positiveButtonText, 
							String negativeButtonText, OnDialogOperateListener listener) {
		super(context, ResourcesUtil.getStyleId(context, "AlertDialog"));
		mListener = listener;
		
		mTitle = title;
		mContent = content;
		mPositiveButtonText = positiveButtonText;
		mNegativeButtonText = negativeButtonText;
	}
	
	/**
	 * override methods
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView and findViews, because both resolve ids through this
		// activity.
		mAct = AkSDK.getInstance().getActivity();
		setContentView(ResourcesUtil.getLayoutId(mAct, "dkm_dialog_frame"));
		
		WindowManager.LayoutParams lay = getWindow().getAttributes();
        // Requests a window that matches its parent in both width and height.
        lay.height=WindowManager.LayoutParams.MATCH_PARENT;
        lay.width=WindowManager.LayoutParams.MATCH_PARENT;
 
		findViews();
		
		setCancelable(true);//设置返回键能取消对话框
		mDialogTitle.setText(mTitle);
		// The content is parsed as HTML, so tags in it are rendered rather than shown as text.
		mDialogContent.setText(Html.fromHtml(mContent));
		mDialogPositiveButton.setText(mPositiveButtonText);
		mDialogNegativeButton.setText(mNegativeButtonText);
		
		// The divider between the buttons hides if either text is missing; for example, a null
		// negative text leaves only the positive button and no line.
		if(mPositiveButtonText == null || "".equals(mPositiveButtonText)){
			mDialogPositiveButton.setVisibility(View.GONE);
			mDialogButtonLine.setVisibility(View.GONE);
		}
		if(mNegativeButtonText == null || "".equals(mNegativeButtonText)){
			mDialogNegativeButton.setVisibility(View.GONE);
			mDialogButtonLine.setVisibility(View.GONE);
		}
	}

	/**
	 * override methods
	 */
	@Override
	public void onClick(View v) {
		if (v.getId()==ResourcesUtil.getViewID(mAct, "btn_dialog_positive")){
			// With a null listener a tap does nothing, and the dialog stays open either way
			// because neither branch dismisses it.
			if(mListener != null){
				mListener.onPositiveButtonClick(this);
			}
		}else if (v.getId()==ResourcesUtil.getViewID(mAct, "btn_dialog_negative")){
			if(mListener != null){
				mListener.onNegativeButtonClick(this);
			}
		}
	}
	
	/**
	 * findViews methods
	 */
	private void findViews() {
		mDialogTitle = (TextView) findViewById(ResourcesUtil.getViewID(mAct, "dialog_title"));
		mDialogContent = (TextView) findViewById(ResourcesUtil.getViewID(mAct, "dialog_content"));
		mDialogPositiveButton = (TextView) findViewById(ResourcesUtil.getViewID(mAct, "btn_dialog_positive"));
		mDialogNegativeButton = (TextView) findViewById(ResourcesUtil.getViewID(mAct, "btn_dialog_negative"));
		mDialogButtonLine = findViewById(ResourcesUtil.getViewID(mAct, "line_dialog_btn"));
		
		// Both buttons route to onClick, which compares the tapped view's id against the two
		// button ids.
		mDialogPositiveButton.setOnClickListener(this);
		mDialogNegativeButton.setOnClickListener(this);
	}
}
