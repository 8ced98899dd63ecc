/*
 * Singleton that runs background downloads of ExportDownloadEntity items. prepare queues each new
 * entity in downloadLists, registers a connectivity receiver on the SDK activity the first time,
 * and starts the download only when the current network type is allowed by the entity's download
 * type. Each download runs on its own thread with its own NetworkManager, and the entity's start
 * flag prevents two runs at once. On failure or error the download is retried after 3 seconds
 * until the entity's retry count reaches zero. On success the entity leaves the list, is posted to
 * DownloadHelper.sMainHandler, is marked complete and installed. Connectivity changes restart
 * every queued entity whose type fits the new network.
 */
package cc.sylerel.framework.updateplugin.export;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import cc.sylerel.framework.updateplugin.entity.ExportDownloadEntity;
import cc.sylerel.framework.updateplugin.entity.NotificationEntity;
import cc.sylerel.framework.updateplugin.network.NetworkCallbackAdapter;
import cc.sylerel.framework.updateplugin.network.NetworkManager;
import cc.sylerel.framework.updateplugin.receiver.NetworkReceiver;
import cc.sylerel.framework.updateplugin.utils.NotificationUtils;
import cc.sylerel.framework.updateplugin.utils.OtherUtils;
import cc.sylerel.framework.util.AKLogUtil;
import cc.sylerel.framework.utils.x;
import cc.sylerel.openapi.AkSDK;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 后台下载器
 */
public class BackstageDownloader {

	/**
	 * Queued entities. BackstageDownloadReceiver reads this list, and an entity stays in it until
	 * its download succeeds.
	 */
	public List<ExportDownloadEntity> downloadLists = new ArrayList<ExportDownloadEntity>();
	private static final BackstageDownloader INSTANCE = new BackstageDownloader(); 
	
	private NetworkReceiver networkReceiver;
	
	private BackstageDownloader() {  	}
	
	public static BackstageDownloader getInstance() {
		return INSTANCE;
	}

	public void prepare(final ExportDownloadEntity entity) {
		// An entity that is already queued is ignored entirely, by ExportDownloadEntity's
		// equality, so its retry count is not reset.
		if (!downloadLists.contains(entity)) {
			
			// Retry budget consumed by resetConn; 5 means up to five automatic restarts.
			entity.setDownloadCount(5);
			entity.setStart(false);
			downloadLists.add(entity);
			
			// The receiver is registered only on the first prepare and then shared by all
			// entities.
			if (networkReceiver == null) {
				networkReceiver = new BackstageDownloadReceiver();
				IntentFilter inf = new IntentFilter();
				inf.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
				AkSDK.getInstance().getActivity().registerReceiver(networkReceiver, inf);
			}
			
			attemptDownload(entity);
		}
	}
	
	private void attemptDownload(ExportDownloadEntity entity) {
		int type = OtherUtils.getNetWorkState();
		int downloadType = entity.getDownloadType();
		
		boolean isDo = false;
		
		// 网络类型 0: 无网络 1: wifi 2: 数据网络
		switch (type) {
			// With no network nothing starts; the receiver restarts the entity when a connection
			// appears.
			case OtherUtils.NETWORK_CLOSE : // 无网络 等待有网络进行下载
				break;
			case OtherUtils.NETWORK_WIFI :
				if (downloadType == ExportDownloadEntity.TYPE_WIFI || downloadType == ExportDownloadEntity.TYPE_ALL) {
					isDo = true;
					downloadFile(entity);
				}
				break;
			case OtherUtils.NETWORK_DATA :
				if (downloadType == ExportDownloadEntity.TYPE_DATA || downloadType == ExportDownloadEntity.TYPE_ALL) {
					isDo = true;
					downloadFile(entity); 
				}
				break;
			// For an unrecognised network type only TYPE_ALL entities start.
			default :
				if(downloadType == ExportDownloadEntity.TYPE_ALL){
					isDo = true;
					downloadFile(entity); 
				}
				break;
		}
		
		// When nothing started, the waiting notification is shown under the entity's download id.
		if (!isDo && entity.isShowNotification()) {
			NotificationUtils.sendNotification("正在等待建立连接...","",null,true, entity.getNitificationEntity().getDownloadId());
		}
	}
	
	public void downloadFile(final ExportDownloadEntity entity) {
		boolean isStart = entity.isStart();
		
		// The start flag makes a second call a no-op while a download runs. Every callback except
		// progress clears the flag so the entity can be started again.
		if (!isStart) {
			entity.setStart(true);
			
			new Thread() {
				
				// These values are read from the entity's notification data when the thread object
				// is created, before run.
				NetworkManager mNetworkManager = null;
				
				NotificationEntity ne = entity.getNitificationEntity();
				String mTitle = ne.getTitle();
				int mDownloadId = ne.getDownloadId();
				int mDownloadCompId = ne.getCompDownloadId();
				int mPriority = ne.getPriority();
				
				@Override
				public void run() {
					mNetworkManager = new NetworkManager(entity.getApkUrl(), entity.getSaveTargetFile(), entity.getFileSize());

					mNetworkManager.setState(NetworkManager.STATE_START);
					mNetworkManager.setTempFile(entity.getBreakPointFile());
					mNetworkManager.setLooper(Looper.getMainLooper());
					mNetworkManager.setSendTime(1500);
					
					if (entity.isShowNotification()) {
						// Progress updates to the manager are enabled only for entities that show
						// a notification.
						mNetworkManager.setUpdateMark(true);
					} 
					
					if (TextUtils.isEmpty(mTitle)) {
						mTitle = "正在下载中";
					}
					
					mNetworkManager.setOnDownloadListener(new NetworkCallbackAdapter() {

						@Override
						public void onDownloadListener(long total, long current) {
							// Example: total 3000 and current 1500 give 50.0, which becomes
							// progress 50.
							float per = current * 100.0F / total;                           
									
							int progress = (int) per;

							// Progress notifications stop once the entity is no longer started or
							// the manager's flag is false.
							if (entity.isShowNotification() && entity.isStart() && mNetworkManager.getFlag()) 
								NotificationUtils.sendDownloadNotification(mTitle, "", progress, mDownloadId, mPriority);
						}

						@Override
						public void onFail(Throwable t) {
							t.printStackTrace();
									
							// The flag must be cleared before resetConn, or its later downloadFile
							// call would be ignored.
							entity.setStart(false);
							
							if (entity.isShowNotification()) 
								NotificationUtils.cancelNotification(mDownloadId);
							
							resetConn(entity);
						}

						@Override
						public void onSuccess(final File downloadFile) {
							try {
								if (entity.isShowNotification()) {
									Intent installIntent = new Intent();
									installIntent.setAction(Intent.ACTION_VIEW);
									installIntent.addCategory(Intent.CATEGORY_DEFAULT);
									installIntent.setDataAndType(OtherUtils.getInstallUri(downloadFile),"application/vnd.android.package-archive");
									installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
									PendingIntent pIntent = PendingIntent.getActivity(x.app(),0,installIntent,PendingIntent.FLAG_UPDATE_CURRENT);
									
									NotificationUtils.sendNotification("下载完成","",pIntent, true,mDownloadCompId);
									NotificationUtils.cancelNotification(mDownloadId);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							
							entity.setStart(false);
							entity.getBreakPointFile().delete();
							OtherUtils.showToast("下载成功");
							
							ne.setDownloadFile(downloadFile);
							// Removing the entity keeps the receiver from restarting a finished
							// download.
							downloadLists.remove(entity);  
							
							// 发送消息 Handler
							Message message = Message.obtain();
							message.obj = entity;
							DownloadHelper.sMainHandler.sendMessage(message);
							// This marker, keyed by file name, is what CompReceiver checks before
							// offering installation.
							DownloadHelper.setCompleteMarker(entity.getFileName().getName(), true);
							
							OtherUtils.installPackage(entity.getSaveTargetFile());
						}

						@Override
						public void onPause() {
							// A pause neither retries nor removes the entity from the list.
							entity.setStart(false);
							if (entity.isShowNotification()) 
								NotificationUtils.cancelNotification(mDownloadId);
						}

						@Override
						public void onError() {
							entity.setStart(false);
							// An error retries like onFail, but leaves the notification in place.
							resetConn(entity);
						}
					});
					
					mNetworkManager.downloadFile();
				}}.start();
		}
	}
	
	private void resetConn(final ExportDownloadEntity entity) {
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				// Example: count 5 starts a retry and stores 4. After five retries the count is 0
				// and retrying stops.
				int count = entity.getDownloadCount();
				if (count != 0) {
					--count;
					// If the entity is still flagged as started, this call does nothing, but the
					// count is still decremented.
					downloadFile(entity);
					entity.setDownloadCount(count);
					AKLogUtil.e("AkSDK_Update","重新连接 ; 次数：" + count);
				}
			}
		}, 3000);
	}
	
	
	public static class BackstageDownloadReceiver extends NetworkReceiver {

		@Override
		public void networkChange(int type) {
			List<ExportDownloadEntity> downloadLists = BackstageDownloader.getInstance().downloadLists;
			
			// 网络类型 0: 无网络 1: wifi 2: 数据网络
			if (downloadLists.size() != 0 && type != OtherUtils.NETWORK_CLOSE) {
				if (type == OtherUtils.NETWORK_DATA) {
					AKLogUtil.e("AkSDK_Update","当前网络类型：数据网络");
					for (ExportDownloadEntity ede : downloadLists) {
						int downloadType = ede.getDownloadType() ;
						if (downloadType == ExportDownloadEntity.TYPE_DATA||downloadType == ExportDownloadEntity.TYPE_ALL) {
							BackstageDownloader.getInstance().downloadFile(ede);
						}
					}
				} else if (type == OtherUtils.NETWORK_WIFI) {
					AKLogUtil.e("AkSDK_Update","当前网络类型：wifi");
					for (ExportDownloadEntity ede : downloadLists) {
						int downloadType = ede.getDownloadType() ;
						if (downloadType == ExportDownloadEntity.TYPE_WIFI||downloadType == ExportDownloadEntity.TYPE_ALL) {
							BackstageDownloader.getInstance().downloadFile(ede);
						}
					}
				} else {
					// On any other network type only TYPE_ALL entities restart.
					for (ExportDownloadEntity ede : downloadLists) {
						int downloadType = ede.getDownloadType() ;
						if (downloadType == ExportDownloadEntity.TYPE_ALL) {
							BackstageDownloader.getInstance().downloadFile(ede);
						}
					}
				}
			}
		}
		
	}
}
