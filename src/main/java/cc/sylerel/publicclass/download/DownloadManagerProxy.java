/*
 * Forwards download calls to a plugin that is loaded by class name. The lookup first runs when the
 * class loads. Each call retries it while the plugin is null and does nothing if it is still
 * missing.
 */
package cc.sylerel.publicclass.download;

import android.util.Log;

import cc.sylerel.publicclass.download.plugin.IDownloadPlugin;

/**
 * 
 * 类描述：下载插件代理
 * 
 */
public class DownloadManagerProxy {

	private static IDownloadPlugin sImplDownloadPlugin;

	static {
		initDownloadPlugin();
	}

	public static void prepare() {
		if (sImplDownloadPlugin != null) {
			sImplDownloadPlugin.prepare();
		} else {
			initDownloadPlugin();

			if (sImplDownloadPlugin != null) {
				sImplDownloadPlugin.prepare();
			}
		}
	}

	public static void startDownload(final String filePath, final boolean isNotification, int downloadType, final long
			currentSize, String apkTitle, String apkName) {
		if (sImplDownloadPlugin != null) {
			sImplDownloadPlugin.startDownload(filePath, isNotification, downloadType, currentSize, apkTitle, apkName);
		} else {
			initDownloadPlugin();

			if (sImplDownloadPlugin != null) {
				sImplDownloadPlugin.startDownload(filePath, isNotification, downloadType, currentSize, apkTitle, apkName);
			}
		}
	}


	private static void initDownloadPlugin() {
		try {
			// Any failure to find, create or cast the class leaves the field null instead of
			// throwing.
			Class<?> clazz = Class.forName("cc.sylerel.framework.updateplugin.export.ImplJDownloadManagerPlugin");
			sImplDownloadPlugin = (IDownloadPlugin) clazz.newInstance();
		} catch (Exception e) {
			e.printStackTrace();
			sImplDownloadPlugin = null;
		}
		Log.e(DownloadManagerProxy.class.getSimpleName(), "sImplDownloadPlugin:" + sImplDownloadPlugin);
	}

}
