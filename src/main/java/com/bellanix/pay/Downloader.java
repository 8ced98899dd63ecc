/*
 * Shows a confirm dialog asking the user to download an app. The positive button opens the given
 * URL with an ACTION_VIEW intent.
 */
package com.bellanix.pay;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

/**
 * 提示下载游娱宝 APP：确定后用浏览器打开下载地址
 */
public class Downloader {
	public static void showDownloadTips(final Activity activity, final String url, String tip) {
		new AlertDialog.Builder(activity)
				.setTitle("提示")
				.setMessage(TextUtils.isEmpty(tip) ? "请先下载游娱宝APP" : tip)
				.setPositiveButton("下载", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// With a null or empty URL, the button only closes the dialog and launches
						// nothing.
						if (!TextUtils.isEmpty(url)) {
							activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
						}
					}
				})
				.setNegativeButton("取消", null)
				.create().show();
	}
}
