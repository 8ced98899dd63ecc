/*
 * An Android service that hands all download control to an AbsServiceImplement delivered in its
 * start intent, and exposes that control to bound clients through a Binder implementing IDownload.
 * A start through onStartCommand must deliver the implementation before any public or binder
 * method runs, because each one forwards straight to mServiceImple. Calls from bound clients pass
 * through SubDownloadService to the matching outer method, then on to the implementation.
 */
package cc.sylerel.framework.updateplugin.server;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import cc.sylerel.framework.updateplugin.entity.ApkInfo;
import cc.sylerel.framework.updateplugin.inter.AbsServiceImplement;
import cc.sylerel.framework.updateplugin.inter.IDownload;
import cc.sylerel.framework.util.AKLogUtil;

/**
 * 下载服务
 *
 */

public class DownloadService extends Service {

	/**
	 * Filled from the first start intent handled while it is still null; later starts keep the
	 * existing implementation.
	 */
	private AbsServiceImplement mServiceImple;

	@Override
	public IBinder onBind(Intent intent) {
		// A new binder object is returned for each bind, but all of them forward to the same outer
		// service and its single implementation.
		return new SubDownloadService();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		int result;
		if(intent == null){
			result = super.onStartCommand(intent, flags, startId);
		}else {
			// The extra is read under the class's simple name, so whoever starts the service must
			// put it under that same key.
			AbsServiceImplement asi = (AbsServiceImplement) intent.getSerializableExtra(AbsServiceImplement.class.getSimpleName());
			// Intents that arrive after the field is set are still passed to super, but their
			// implementation is dropped.
			if(mServiceImple == null){
				mServiceImple = asi;
				AKLogUtil.e("AkSDK_Update", "DownloadService: 强制更新开始下载!");
			}
			result = super.onStartCommand(intent, flags, startId);
		}
		return result;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mServiceImple.onDestroy();
	}

	public int getState() {
		return mServiceImple.getState();
	}

	public void startDownload(){
		mServiceImple.startDownload();
	}

	public void pauseDownload(){
		mServiceImple.pauseDownload();
	}

	public void restartDownload(){
		mServiceImple.restartDownload();
	}

	public boolean checkTargetFile(){
		return mServiceImple.checkTargetFile();
	}

	public ApkInfo getApkInfo(){
		return mServiceImple.getApkInfo();
	}

	public void setApkInfo(ApkInfo apkInfo){
		mServiceImple.setApkInfo(apkInfo);
	}


private class SubDownloadService extends Binder implements IDownload{
	@Override
	public void setApkInfo(ApkInfo apkInfo) {
		DownloadService.this.setApkInfo(apkInfo);
	}

	@Override
	public void startDownload() {
		DownloadService.this.startDownload();
	}

	@Override
	public void pauseDownload() {
		DownloadService.this.pauseDownload();
	}

	@Override
	public void restartDownload() {
		DownloadService.this.restartDownload();
	}

	@Override
	public boolean checkTargetFile() {
		return DownloadService.this.checkTargetFile();
	}

	@Override
	public ApkInfo getApkInfo() {
		return DownloadService.this.getApkInfo();
	}

	@Override
	public int getState(){
		return DownloadService.this.getState();
	}
}

}
