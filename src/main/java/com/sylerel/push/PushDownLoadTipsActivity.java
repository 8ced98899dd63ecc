/*
 * Asks the user before a pushed game is downloaded over mobile data. It rebuilds the download from
 * the PushBean extra, then finishes when either dialog button is pressed. Without the extra, no
 * dialog is shown.
 */
package com.sylerel.push;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import cc.sylerel.framework.updateplugin.entity.ExportDownloadEntity;
import cc.sylerel.publicclass.download.DownloadManagerProxy;

import com.sylerel.model.PushBean;

public class PushDownLoadTipsActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent getData = getIntent();
		PushBean	pushBean = (PushBean)getData.getSerializableExtra("pushbean");
		if (pushBean != null) {
			pushBean.getGameDownLoadType();
			final String downloadURL = pushBean.getGameDownLoadUrl();
			pushBean.getGameDownLoadClick();
			pushBean.getGameDownLoadShow();
			final String packageName = pushBean.getPackageName();
			final int gameSize = pushBean.getSize();
			final String downLoadTitle = pushBean.getGameDownLoadTitle();

			RaltatoAlertDailog dialog = new RaltatoAlertDailog(PushDownLoadTipsActivity.this);
			dialog.replaceResource("温馨提示", "", "使用4G下载", "取消");
			// The size is divided by 1024 twice in integer math, so 52428800 shows as 50M, and
			// anything under 1048576 shows as 0M.
			dialog.setMessage("当前为非wifi环境，是否使用流量下载"+ (gameSize / 1024 / 1024) + "M的游戏");
			dialog.setDialogListener(new RaltatoAlertDailog.GameDialogListener() {
				
				@Override
				public void onclick() {
					// The bean's show and type values are not used here: confirming always shows
					// the notification and uses TYPE_ALL.
					DownloadManagerProxy.startDownload(downloadURL, true, ExportDownloadEntity.TYPE_ALL, gameSize, downLoadTitle, packageName);
					PushDownLoadTipsActivity.this.finish();
				}
				
				@Override
				public void onCencel() {
					PushDownLoadTipsActivity.this.finish();
				}
			});
			dialog.setCancelButtonShow(true);
			// The activity closes only through the two listener callbacks.
			dialog.setCancelable(false);
			dialog.show();
		}
	}
}
