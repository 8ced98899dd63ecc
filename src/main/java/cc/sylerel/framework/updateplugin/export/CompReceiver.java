/*
 * Handles broadcasts whose action is one of DownloadHelper.sActionKeys and that carry a
 * NotificationEntity under "entity". If that entity's package is already installed, it launches
 * the package. Otherwise it opens the system installer for the downloaded file, but only when the
 * file exists, its completion marker is set and its MD5 marker is non-empty.
 */
package cc.sylerel.framework.updateplugin.export;

import cc.sylerel.framework.updateplugin.utils.OtherUtils;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import cc.sylerel.framework.updateplugin.entity.NotificationEntity;
import cc.sylerel.framework.utils.ComUtil;

import java.io.File;

/**
 * 下载完成接受广播
 *
 */
public class CompReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		for (String action : DownloadHelper.sActionKeys) {
			if (action.equals(intent.getAction())) {
				NotificationEntity entity = null;
				
				try {
					entity = (NotificationEntity) intent.getSerializableExtra("entity");
					
					// A missing or unreadable entity moves on to the next action key rather than
					// stopping.
					if (entity == null) 
						continue;
				} catch (Exception e) {
					continue;
				}
				
				// An installed package is launched instead of reinstalled, and the loop ends.
				if (ComUtil.isAppInstalled(context, entity.getPackageName())) {
					 Intent targetIntent = context.getPackageManager().getLaunchIntentForPackage(entity.getPackageName());
					 context.startActivity(targetIntent);
					 break;
				}
				
				File file = entity.getDownloadFile();
				String fileName = file.getName();
				
				// The completion marker is set by BackstageDownloader after a successful download.
				if (!file.exists() || !DownloadHelper.getCompleteMarker(fileName)) {
					continue;
				}

				String md5Marker = DownloadHelper.getMD5Marker(fileName);
				
				if (!TextUtils.isEmpty(md5Marker)) {
					Intent installIntent = new Intent();
					installIntent.setAction(Intent.ACTION_VIEW);
					installIntent.addCategory(Intent.CATEGORY_DEFAULT);
					installIntent.setDataAndType(OtherUtils.getInstallUri(file),"application/vnd.android.package-archive");
					installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
					context.startActivity(installIntent);
				}
				// After a matching action with a valid entity the loop ends, even when the MD5
				// marker is empty and nothing was launched.
				break;
			}
		}
	}
	
}
