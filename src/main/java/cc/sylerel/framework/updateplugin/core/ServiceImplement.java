/*
 * Singleton that downloads an update package and installs it. setApkInfo must be called first,
 * because startDownload and checkTargetFile both build the save path from the package URL. Each
 * start creates a fresh NetworkManager inside a MyAsyncTask and stores it in the shared
 * mNetworkManager field. Download callbacks become two things: messages to BaseModule.mainHandler,
 * and notification broadcasts whose codes are 0 for progress, 1 for completion and 2 for fail,
 * pause or error. The package is installed only when its MD5 matches ApkInfo's, either right after
 * a download or through checkTargetFile.
 */
package cc.sylerel.framework.updateplugin.core;

import android.os.Environment;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import cc.sylerel.framework.updateplugin.entity.ApkInfo;
import cc.sylerel.framework.updateplugin.entity.NotificationEntity;
import cc.sylerel.framework.updateplugin.inter.AbsServiceImplement;
import cc.sylerel.framework.updateplugin.inter.Constant;
import cc.sylerel.framework.updateplugin.network.NetworkCallbackAdapter;
import cc.sylerel.framework.updateplugin.network.NetworkManager;
import cc.sylerel.framework.updateplugin.utils.OtherUtils;
import cc.sylerel.framework.util.AKLogUtil;

import java.io.File;

/**
 * 下载服务的启动关闭逻辑
 */
public class ServiceImplement extends AbsServiceImplement {

	private static final long serialVersionUID = 1L;

	// 更新包信息
	private ApkInfo mApkInfo;
	/**
	 * Manager for the running download. It is null before the first start, after pauseDownload,
	 * and briefly at each start until onPrevious replaces it.
	 */
	private NetworkManager mNetworkManager;

	/**
	 * Notification id for progress and failure notifications; the completion notification
	 * additionally carries mDownloadCompId.
	 */
	private int mDownloadId = 100;
	private int mDownloadCompId = 110;
	
	/**
	 * Target APK file in external storage. startDownload sets it only if it is unset, while
	 * checkTargetFile always recomputes it.
	 */
	private File mSavePathFile;
	
	private static final ServiceImplement INSTANCE = new ServiceImplement();
	
	private ServiceImplement() {}
	
	public static ServiceImplement getInstance() {
		return INSTANCE;
	}

	@Override
	public int getState() {
		// Reports -1 whenever no manager exists, for example after pauseDownload has dropped it.
		return mNetworkManager != null ? mNetworkManager.getState() : -1;
	}

	@Override
	public void startDownload() {
		// The path is derived once. Later starts reuse it unless checkTargetFile has recomputed
		// it.
		if (mSavePathFile == null)
			mSavePathFile = new File(Environment.getExternalStorageDirectory(),OtherUtils.getApkName(mApkInfo.getUrl()));

		// The old reference is dropped before the task runs, so getState returns -1 until
		// onPrevious assigns the new manager.
		mNetworkManager = null;
		downloadFile();
	}

	@Override
	public void pauseDownload() {
		if (mNetworkManager != null) {
			// 1: 暂停
			mNetworkManager.setState(NetworkManager.STATE_PAUSE);
			// Dropping the reference makes the progress callback's null check fail, so no further
			// STATE_DOWNLOAD messages reach the handler.
			mNetworkManager = null;
		}
	}

	@Override
	public void restartDownload() {
		// A restart is a full start: a new manager over the same save path and Constant.TEMP_FILE.
		startDownload();
	}

	@Override
	public boolean checkTargetFile() {
		boolean installMark = false;

		mSavePathFile = new File(Environment.getExternalStorageDirectory(),OtherUtils.getApkName(mApkInfo.getUrl()));
		
		// 校验文件是否存在 及 文件完整性
		if (mSavePathFile.exists() && OtherUtils.checkMD5(mApkInfo.getMd5(), mSavePathFile)) {
			// The temp file is removed because the complete file is already present.
			Constant.TEMP_FILE.delete();
			OtherUtils.installPackage(mSavePathFile);
			installMark = true;
		}
		
		return installMark;
	}
	
	@Override
	public ApkInfo getApkInfo() {
		return mApkInfo;
	}

	@Override
	public void setApkInfo(ApkInfo apkInfo) {
		this.mApkInfo = apkInfo;
	}

	@Override
	public void downloadFile() {
		// 开始下载逻辑
		AKLogUtil.e("AkSDK_Update","ServiceImplement -> downloadFile:" +mSavePathFile.getAbsolutePath());
		begin();
	}

	/**
	 * 静默下载
	 */
	private void begin() {
		new MyAsyncTask() {

			@Override
			public void onPrevious() {
				// The manager is built from ApkInfo's URL and size; onWorkThread later calls
				// downloadFile on this same instance.
				mNetworkManager = new NetworkManager(mApkInfo.getUrl(),mSavePathFile,mApkInfo.getApkSize());

				mNetworkManager.setState(NetworkManager.STATE_START);
				mNetworkManager.setTempFile(Constant.TEMP_FILE);
				mNetworkManager.setLooper(Looper.getMainLooper());
				mNetworkManager.setSendTime(1000);
				mNetworkManager.setUpdateMark(true);

				mNetworkManager.setOnDownloadListener(new NetworkCallbackAdapter() {

					@Override
					public void onDownloadListener(long total, long current) {
						// Example: total 2000 and current 1990 give 99.5, which truncates to 99.
						float per = current * 100.0F / total;

						int progress = (int) per;

						if (mNetworkManager != null&& mNetworkManager.getFlag()) {
							Message msg = Message.obtain();
							msg.what = BaseModule.STATE_DOWNLOAD;
							
							// The handler never sees 100 from progress updates, since completion
							// is reported separately through STATE_COMPLETE. When this branch
							// runs, the capped value also goes into the notification below.
							if(progress>=100){
								progress = 99;
							}
							
							msg.arg1 = progress;
							if (BaseModule.mainHandler != null)
								BaseModule.mainHandler.sendMessage(msg);
						}
						
						// 静默下载，发送通知消息
						NotificationEntity ne = new NotificationEntity();
						ne.setProgress(progress);
						ne.setDownloadId(mDownloadId);
						ne.setTitle("正在下载更新包");
						sendNotifyBroadcast(0, ne);
					}

					@Override
					public void onFail(Throwable t) {
						t.printStackTrace();
						Message msg = Message.obtain();
						// The failed target file travels to the handler in msg.obj.
						msg.obj = mSavePathFile;
						msg.what = BaseModule.STATE_FAIL;
						if (BaseModule.mainHandler != null)
							BaseModule.mainHandler.sendMessage(msg);
						
						// 静默下载，发送通知消息
						NotificationEntity ne = new NotificationEntity();
						ne.setDownloadId(mDownloadId);
						sendNotifyBroadcast(2, ne);
					}

					@Override
					public void onSuccess(File downloadFile) {
						// 静默下载，发送通知消息
						NotificationEntity ne = new NotificationEntity();
						ne.setDownloadId(mDownloadId);
						ne.setCompDownloadId(mDownloadCompId);
						ne.setDownloadFile(downloadFile);
						// The completion broadcast carries both notification ids and the finished
						// file.
						sendNotifyBroadcast(1, ne);

						// 临时文件删除掉
						Constant.TEMP_FILE.delete();
						
						boolean checkMD5 = true;
						// 校验安装包MD5
						if (OtherUtils.checkMD5(mApkInfo.getMd5(),mSavePathFile)) {
							OtherUtils.showToast("下载成功");
							OtherUtils.installPackage(mSavePathFile);
						} else {
							checkMD5 = false;
							OtherUtils.showToast("安装包指纹不一致。安装失败");
							// A mismatching file is deleted so that a later checkTargetFile cannot
							// install it.
							mSavePathFile.delete();
						}

						Message msg = Message.obtain();
						msg.what = BaseModule.STATE_COMPLETE;
						// The handler receives the MD5 result as a boxed Boolean: true means
						// installation was started.
						msg.obj = checkMD5;
						if (BaseModule.mainHandler != null)
							BaseModule.mainHandler.sendMessage(msg);
					}

					@Override
					public void onPause() {
						Message msg = Message.obtain();
						msg.what = BaseModule.STATE_PAUSE;
						if (BaseModule.mainHandler != null)
							BaseModule.mainHandler.sendMessage(msg);
						
						// 静默下载，发送通知消息
						if (receiver != null) {
							NotificationEntity ne = new NotificationEntity();
							ne.setDownloadId(mDownloadId);
							sendNotifyBroadcast(2, ne);
						}
					}

					@Override
					public void unKnowApkSizeListen() {
						Message msg = Message.obtain();
						// Reports that the package size is not known.
						msg.what = BaseModule.STATE_UNKNOW_APK_SIZE;

						if (BaseModule.mainHandler != null) {
							BaseModule.mainHandler.sendMessage(msg);
						}
					}
					
					@Override
					public void onError() {
						Message msg = Message.obtain();
						msg.what = BaseModule.STATE_ERROR;
						if (BaseModule.mainHandler != null)
							BaseModule.mainHandler.sendMessage(msg);
						
						// 静默下载，发送通知消息
						if (receiver != null) {
							NotificationEntity ne = new NotificationEntity();
							ne.setDownloadId(mDownloadId);
							sendNotifyBroadcast(2, ne);
							Log.e("AkSDK_Update", "ServiceImplement: 下载地址有问题");
						}
					}
				});
			}

			@Override
			public void onWorkThread() {
				mNetworkManager.downloadFile();
			}

			@Override
			public void onPost() { }
		}.execute();
	}
}
