/*
 * Shows a dialog with a quick-login account name and password and a button that counts down from
 * 4. Pressing the button, or letting the countdown run out, dismisses the dialog and invokes the
 * callback with a code-0 result. Show builds the dialog, whose constructor stores the button in a
 * static field, then attaches the click handler and starts the countdown. The static dialog,
 * button and timer are shared by the click handler and the timer task. The click cancels and nulls
 * the timer, and both paths null the dialog after dismissing it.
 */
package com.obbenex.sdk.view;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cc.sylerel.framework.util.ResourcesUtil;
import cc.sylerel.openapi.AkSDK;

import com.obbenex.sdk.activity.DkmBaseDialog;
import com.obbenex.sdk.listener.DkmCallBack;
import com.obbenex.sdk.result.DkmBaseResult;

import java.util.Timer;
import java.util.TimerTask;

public class quickloginInfo {

	private static Button btn_entergame = null;
	private static quickloginDialog mDialog;
	private static Timer timer = new Timer();

	public static void Show(final Context context, String username,String pwd,final DkmCallBack<DkmBaseResult> callback) {

		// The constructor must run first because it assigns btn_entergame, which is used right
		// after.
		mDialog = new quickloginDialog(context,username,pwd,
				ResourcesUtil.getStyleId(context, "popupDialog"));
		mDialog.show();

		btn_entergame.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Stopping the timer keeps later ticks from reaching the timeout path.
				if (timer != null) {
					timer.cancel();
					timer = null;
				}

				if (mDialog != null) {
					mDialog.dismiss();
					mDialog = null;
					btn_entergame = null;
				}
				if(callback!=null)
				{
					callback.onCallback(new DkmBaseResult(0, ""));
				}
			}
		});
		beginTimeTask((Activity) context, btn_entergame, callback);
	}

	static class quickloginDialog extends DkmBaseDialog {

		public quickloginDialog(Context context, String username, String passworld) {
			super(context);
		}

		public quickloginDialog(Context context, String username,String passworld, int theme) {

			super(context, theme);
			
			// The layout is inflated from the SDK's current activity rather than the passed
			// context, while view ids are looked up with the passed context.
			View toastview = LayoutInflater.from(
					AkSDK.getInstance().getActivity()).inflate(
					ResourcesUtil.getLayoutId(
							AkSDK.getInstance().getActivity(),
							"dkmsdk_account_quickplayinfo"), null);

			TextView tv_user = (TextView) toastview.findViewById(ResourcesUtil
					.getViewID(context, "tv_user"));
			TextView tv_pwd = (TextView) toastview.findViewById(ResourcesUtil
					.getViewID(context, "tv_pwd"));
			btn_entergame = (Button) toastview.findViewById(ResourcesUtil
					.getViewID(context, "btn_entergame"));
			tv_user.setText("账号:"+username);
			tv_pwd.setText("密码:"+passworld);

			setContentView(toastview);

		}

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

        // Text shown on the button before the first tick; it matches the task's starting
        // timeValue.
        int timevidence=4;
		String tip = activity.getString(
				ResourcesUtil.getStringId(AkSDK.getInstance().getActivity(),
						"dkm_quicklogin_entergame"), timevidence);
		verCodeBtn.setText(tip);
		verCodeBtn.setTextColor(ResourcesUtil.getColorState(activity,
				"dkm_white"));

		// Recreated when an earlier click or timeout cancelled and nulled it, since a cancelled
		// Timer accepts no new tasks.
		if (timer == null) {
			 timer = new Timer();
		}
			TimerTask task = new TimerTask() {
				// Ticks start after one second, so the button reads 3, 2, 1 and 0 at seconds one
				// to four. At about five seconds the value reaches -1 and the timeout path runs.
				int timeValue = 4;
				@Override
				public void run() {

					timeValue--;
					activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {

							if (timeValue < 0) {
								if (timer != null) {
									timer.cancel();
									timer = null;
								}
								verCodeBtn.setClickable(true);
								verCodeBtn.setText(ResourcesUtil.getStringFormResouse(activity, "dkm_enter_game"));
								verCodeBtn.setTextColor(ResourcesUtil.getColorState(activity,"dkm_white"));
								// Skipped if the click handler already closed the dialog.
								if (mDialog != null) {
									mDialog.dismiss();
									mDialog = null;
									btn_entergame=null;
								}
								if(callback!=null)
								{
									callback.onCallback(new DkmBaseResult(0, ""));
								}
							} else {

								String tip = activity
										.getString(
												ResourcesUtil
														.getStringId(AkSDK
																.getInstance()
																.getActivity(),
																"dkm_quicklogin_entergame"),
												timeValue);
								verCodeBtn.setText(tip);
								verCodeBtn.setTextColor(ResourcesUtil
										.getColorState(activity,
												"dkm_white"));
							}
						}
					});
				}
			};
			timer.schedule(task, 1 * 1000, 1000);
			verCodeBtn.setClickable(true);
	}
}
