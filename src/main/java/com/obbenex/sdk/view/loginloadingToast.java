/*
 * Shows a dialog near the top of the screen saying the given user is being logged in. About two
 * seconds later it closes the dialog and invokes the callback with a code-0 result, unless the
 * user pressed switch account. Show builds the dialog, and the dialog's constructor stores its
 * switch button in a static field and wires it through initListener. Show then starts the timer.
 * The static dialog, button, timer and logout flag are shared by the button handler and the timer
 * task, and whichever closes the dialog first nulls the fields so the other skips the dismiss.
 */
package com.obbenex.sdk.view;

import android.app.Activity;
import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import cc.sylerel.framework.util.ResourcesUtil;
import cc.sylerel.framework.utils.ComUtil;
import cc.sylerel.openapi.AkSDK;

import com.obbenex.sdk.DKMPlatform;
import com.obbenex.sdk.activity.DkmBaseDialog;
import com.obbenex.sdk.activity.DkmDialogManager;
import com.obbenex.sdk.listener.DkmCallBack;
import com.obbenex.sdk.result.DkmBaseResult;

import java.util.Timer;
import java.util.TimerTask;

public class loginloadingToast {

	private static Button btn_dkm_swtich_account;
	private static loginloadingDialog mDialog;
	private static Timer sTimer = null;
	private static boolean blogout=false;
	public static void Show(final Context context, String username, final DkmCallBack<DkmBaseResult> callback) {
		// Cleared on each show so that a switch-account press on an earlier dialog doesn't
		// suppress this dialog's callback.
		blogout=false;
		// A null or empty name shows nothing, starts no timer and never invokes the callback.
		if (username == null || username.equals("")) {

			return;

		}
		// The context must be an Activity, because it is cast here and again for the timer task.
		mDialog = new loginloadingDialog((Activity) context,username, ResourcesUtil.getStyleId(
				context, "popupDialogBlack"));
		mDialog.show();
		
		beginTimeTask((Activity) context, btn_dkm_swtich_account, callback);
	}

	static class loginloadingDialog extends DkmBaseDialog {

		public loginloadingDialog(Context context) {
			super(context);
		}

		public loginloadingDialog(Context context, String username, int theme) {

			super(context, theme);
			String loadingText=context.getString(ResourcesUtil.getStringId(context,  "dkm_account_login_loading"), username);
			 
			 // Finds the first place the name appears in the formatted text so only that range is
			 // coloured; for example, name "amy" found at index 5 gives a span from 5 to 8.
			 int usernamelong = loadingText.indexOf(username);
			 SpannableString spannableText = new SpannableString(loadingText);
			 spannableText.setSpan(new ForegroundColorSpan(context.getResources().getColor(ResourcesUtil.getColorId(context, "dkm_yellow_background_fa9200"))), usernamelong, usernamelong+username.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
			 
			 LayoutInflater inflater = LayoutInflater.from(context);
				View view = inflater.inflate(ResourcesUtil.getLayoutId(context, "dkmsdk_toast_account_loginloading"), null);
				TextView tv = (TextView) view.findViewById(ResourcesUtil.getViewID(context, "txt_tip"));
				btn_dkm_swtich_account=(Button)view.findViewById(ResourcesUtil.getViewID(context, "btn_dkm_swtich_account"));
				initListener(context);
				
				tv.setText(spannableText);
				setContentView(view);
				final Window window = this.getWindow();
				window.setGravity(Gravity.TOP);
				WindowManager.LayoutParams lp = window.getAttributes();
				int hpi = ComUtil.getHpixels(AkSDK.getInstance().getActivity());
				// 对话框距顶部为屏幕高度的1/4
				lp.y = (hpi/4)*1;
				window.setAttributes(lp);
        }
	}
	  private static void initListener(final Context context){
			
			btn_dkm_swtich_account.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					// Set before logout so the timer task, which keeps running, will not also
					// invoke the login callback when it expires.
					blogout=true;
					DKMPlatform.getInstance().logout(AkSDK.getInstance().getActivity(), new DkmCallBack<DkmBaseResult>() {

						@Override
						public void onCallback(DkmBaseResult result) {
							// The timer task may already have closed the dialog, so this is
							// skipped when it is null.
							if (mDialog != null) {
								mDialog.dismiss();
								mDialog = null;
								btn_dkm_swtich_account=null;
							}
							// Runs on any logout result, after the dialog has been closed.
							DkmDialogManager.show(context, 10);
						}
					});
				}
				
			});
	 }
		/**
		 * 
		 * [Summary] beginTimeTask 时间任务
		 * 
		 * @param activity
		 * @param verCodeBtn
		 * 
		 */
		private static void beginTimeTask(final Activity activity, final Button verCodeBtn,final DkmCallBack<DkmBaseResult> callback) {

			// Only one countdown may close the current dialog, so a timer left over from an
			// earlier Show is stopped.
			if (sTimer != null) {
				sTimer.cancel();//再次显示时停止上一次的计时
			}
			sTimer = new Timer();
			TimerTask task = new TimerTask() {
				// With a one-second delay and a one-second period, the first run drops this to 0
				// and does nothing; the second, about two seconds after Show, drops it to -1 and
				// finishes.
				int timeValue = 1;

				@Override
				public void run() {

					timeValue--;
					// TimerTask runs on the timer's own thread, so the dismiss and the callback
					// are posted to the UI thread.
					activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {

							if (timeValue < 0) {
								if (sTimer != null) {
									sTimer.cancel();
									sTimer = null;
								}

								if(callback!=null && !blogout)
								{
									callback.onCallback(new DkmBaseResult(0, ""));
								}

								// Skipped if the switch-account handler already dismissed and
								// nulled the dialog.
								if (mDialog != null) {
									mDialog.dismiss();
									mDialog = null;
									btn_dkm_swtich_account=null;
								}
							}
						}
					});
				}
			};
			sTimer.schedule(task, 1 * 1000, 1000);
		}
}
