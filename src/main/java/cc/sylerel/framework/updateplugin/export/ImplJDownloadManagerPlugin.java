/*
 * Implements IDownloadPlugin by forwarding each call, with arguments unchanged, to the matching
 * static DownloadHelper method.
 */
package cc.sylerel.framework.updateplugin.export;

import cc.sylerel.publicclass.download.plugin.IDownloadPlugin;

public class ImplJDownloadManagerPlugin implements IDownloadPlugin {


    @Override
    public void prepare() {
        DownloadHelper.prepare();
    }

    @Override
    public void startDownload(String apkUrl, boolean isShowNotification, int type, long fileSize, String nitifyTitle, String packageName) {
        // Arguments pass straight through in declaration order, so both signatures must change
        // together.
        DownloadHelper.startDownload(apkUrl, isShowNotification, type, fileSize, nitifyTitle, packageName);
    }
}
