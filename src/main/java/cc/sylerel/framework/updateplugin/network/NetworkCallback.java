package cc.sylerel.framework.updateplugin.network;

import java.io.File;

public interface NetworkCallback {
	/**
	 * 下载进度
	 *@param length 文件长度
	 *@param passLength 已下载的长度
	 */
	void onDownloadListener(long length, long passLength);
	
	/**
	 * 下载失败
	 */
	void onFail(Throwable te);
	
	/**
	 * 下载完成
	 */
	void onSuccess(File downloadFile);
	
	/**
	 * 下载暂停
	 */
	void onPause();
	
	/**
	 * 服务器返回错误码或地址无效。
	 */
	void onError();
	
	/**
	 * 获取文件的长度
	 */
	void getFileSize(int len);
	
	/**
	 * 获取文件长度时出错。
	 */
	void unKnowApkSizeListen();
}
