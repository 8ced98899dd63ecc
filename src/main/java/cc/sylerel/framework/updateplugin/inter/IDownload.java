/*
 * Operations on the download service: set and read the ApkInfo, start, pause or restart the
 * download, check the target file, and read the state.
 */
package cc.sylerel.framework.updateplugin.inter;

import cc.sylerel.framework.updateplugin.entity.ApkInfo;

/**
 * 下载服务的接口（绑定 DownloadService 得到）
 */
public interface IDownload {
	void setApkInfo(ApkInfo apkInfo);

	void startDownload();

	void pauseDownload();

	void restartDownload();

	boolean checkTargetFile();

	ApkInfo getApkInfo();

	int getState();
}
