/*
 * Base of the download service implementation, Serializable so it can ride in an Intent. It
 * registers one NotifyDownloadReceiver lazily on the first notification and unregisters it in
 * onDestroy. sendNotifyBroadcast maps a type code to a progress, completion or pause broadcast
 * addressed to the app's own package.
 */
package cc.sylerel.framework.updateplugin.inter;

import android.content.Intent;
import android.content.IntentFilter;

import java.io.Serializable;

import cc.sylerel.framework.updateplugin.entity.NotificationEntity;
import cc.sylerel.framework.updateplugin.receiver.NotifyDownloadReceiver;
import cc.sylerel.framework.utils.x;

/**
 * 下载服务的实现：由 BaseModule 放进启动 DownloadService 的 Intent
 */
public abstract class AbsServiceImplement implements IDownload, Serializable {
	private static final long serialVersionUID = 1L;
	/** 通知栏进度的接收者，第一次发通知时注册 */
	protected transient NotifyDownloadReceiver receiver;

	public abstract void downloadFile();

	public void onDestroy() {
		if (receiver != null) {
			x.app().unregisterReceiver(receiver);
			// Clearing the field lets a later sendNotifyBroadcast register a fresh receiver
			// instead of relying on one that was already unregistered.
			receiver = null;
		}
	}

	/**
	 * 发送通知栏广播
	 *
	 * @param type 0 下载进度，1 下载完成，2 暂停
	 */
	public void sendNotifyBroadcast(int type, NotificationEntity entity) {
		// Registration happens before the first send, so the receiver exists when that broadcast
		// goes out. Because the field is transient, a deserialized copy also starts here with null
		// and registers anew.
		if (receiver == null) {
			receiver = new NotifyDownloadReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction(NotifyDownloadReceiver.ACTION_DOWNLOAD);
			filter.addAction(NotifyDownloadReceiver.ACTION_COMPLETE);
			filter.addAction(NotifyDownloadReceiver.ACTION_PAUSE);
			x.app().registerReceiver(receiver, filter);
		}
		Intent intent = new Intent();
		if (type == 0) {
			intent.setAction(NotifyDownloadReceiver.ACTION_DOWNLOAD);
			intent.putExtra("process", entity.getProgress());
			intent.putExtra("notifyId", entity.getDownloadId());
			intent.putExtra("title", entity.getTitle());
		} else if (type == 1) {
			intent.setAction(NotifyDownloadReceiver.ACTION_COMPLETE);
			intent.putExtra("notifyId", entity.getCompDownloadId());
			intent.putExtra("preId", entity.getDownloadId());
			intent.putExtra("installFile", entity.getDownloadFile());
		} else {
			// Any type other than 0 or 1, not just 2, is sent as a pause.
			intent.setAction(NotifyDownloadReceiver.ACTION_PAUSE);
			intent.putExtra("notifyId", entity.getDownloadId());
		}
		// setPackage limits delivery to receivers in this app's package.
		intent.setPackage(x.app().getPackageName());
		x.app().sendBroadcast(intent);
	}
}
