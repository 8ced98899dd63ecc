/*
 * Declares the download calls that DownloadManagerProxy loads by reflection and forwards to.
 */
package cc.sylerel.publicclass.download.plugin;

/**
 * 
 * 类描述：下载插件核心接口类
 * 
 */
public interface IDownloadPlugin {

	void prepare();

	void startDownload(final String filePath, final boolean isNotification, int downloadType, final long currentSize,
			String apkTitle, String apkName);
}
