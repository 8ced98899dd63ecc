/*
 * Turns download broadcasts into notifications: a progress broadcast updates the progress
 * notification, a completion broadcast posts one that opens the package installer and removes the
 * progress one, and a pause broadcast removes a notification. Each branch reads its notification
 * ids from the intent extras, so the sender decides which ids are shown and cancelled.
 */
package cc.sylerel.framework.updateplugin.receiver;

import cc.sylerel.framework.updateplugin.utils.OtherUtils;
import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import cc.sylerel.framework.updateplugin.utils.NotificationUtils;

import java.io.File;

/**
 * 通知栏网络广播来更新进度
 *
 */

public class NotifyDownloadReceiver extends BroadcastReceiver {

	//下载进度
	public static final String ACTION_DOWNLOAD = "com.hzp.demo.download";
	//下载完成
	public static final String ACTION_COMPLETE = "com.hzp.demo.complete";
	//停止下载
	public static final String ACTION_PAUSE = "com.hzp.demo.pause";

	@SuppressLint("NewApi")
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (ACTION_DOWNLOAD.equals(action)) {
			// 回到主界面
			Intent homeIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
			// Tapping the progress notification opens the app's launch activity.
			PendingIntent pIntent = PendingIntent.getActivity(context, 0, homeIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			
			int currentPos = intent.getExtras().getInt("process");
			int id = intent.getExtras().getInt("notifyId");
			// The extra "process" is a percentage; values above 100 post nothing, so 57 shows
			// "下载进度：57%" while 101 is ignored.
			if (currentPos <= 100) {
				String title = intent.getStringExtra("title");
				if(TextUtils.isEmpty(title)){
					title = "正在下载中";
				}
				String notifyMsg = "下载进度：" + currentPos + "%";
				NotificationUtils.sendDownloadNotification(title, notifyMsg, currentPos, id, pIntent);
			}
		}else if (ACTION_COMPLETE.equals(action)) {
			int id = intent.getExtras().getInt("notifyId");
			// preId is the id of the progress notification, kept apart from id so the completion
			// notice can be posted before the progress one is removed.
			int preId = intent.getExtras().getInt("preId");
			File installFile = (File) intent.getSerializableExtra("installFile");
			
			Intent installIntent = new Intent();
			installIntent.setAction("android.intent.action.VIEW");
			installIntent.addCategory("android.intent.category.DEFAULT");
			installIntent.setDataAndType(OtherUtils.getInstallUri(installFile), "application/vnd.android.package-archive");
			// Read-URI permission lets the installer open the content URI that getInstallUri
			// returns on Android 7.0 and later.
			installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
			PendingIntent pIntent = PendingIntent.getActivity(context, 0, installIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			NotificationUtils.sendNotification("下载完成", "", pIntent, true, id);  
			
			//下载完成之后，移除当前进度的的通知栏.
			NotificationUtils.cancelNotification(preId);
		}else if (ACTION_PAUSE.equals(action)) {
			int id = intent.getExtras().getInt("notifyId");
			NotificationUtils.cancelNotification(id);
		}
	}
}
