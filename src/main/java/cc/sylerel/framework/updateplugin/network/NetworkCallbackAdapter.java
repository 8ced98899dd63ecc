/*
 * Gives empty bodies to seven NetworkCallback methods, so a subclass overrides just the download
 * events it cares about and the rest are silently ignored.
 */
package cc.sylerel.framework.updateplugin.network;

import java.io.File;

public abstract class NetworkCallbackAdapter implements NetworkCallback{

	@Override
	public void onDownloadListener(long length, long passLength) {
		
	}

	@Override
	public void onFail(Throwable te) {
		
	}

	@Override
	public void onSuccess(File downloadFile) {
		
	}

	@Override
	public void onPause() {
		
	}

	@Override
	public void onError() {
		
	}

	@Override
	public void getFileSize(int len) {
		
	}

	@Override
	public void unKnowApkSizeListen() {
		
	}
}
