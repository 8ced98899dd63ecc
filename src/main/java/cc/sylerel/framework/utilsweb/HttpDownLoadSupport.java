/*
 * One shared instance runs downloads on a fixed pool of three threads, so at most three run at
 * once and the rest queue. A download checks for HTTP 200, reads Cache-Control into a Response,
 * streams the body into tempPath with percent progress, then reports success with that Response.
 * Listener methods run on the pool thread.
 */
package cc.sylerel.framework.utilsweb;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import cc.sylerel.framework.dkmhttp.Response;
import cc.sylerel.framework.util.AKLogUtil;

/**
 * 网页资源下载（UrlCache 的磁盘缓存用）：后台线程下载到临时文件，应答不许缓存时不留文件
 */
public class HttpDownLoadSupport {
	private static final HttpDownLoadSupport sInstance = new HttpDownLoadSupport();
	private final ExecutorService mPool = Executors.newFixedThreadPool(3);

	public interface OnDownloadListener {
		void onDownloading(int progress);

		void onDownloadSuccess(Response response);

		void onDownloadFailed();

		void onDownloadingNotCache();

		void onDownloadingCancel();
	}

	public static HttpDownLoadSupport get() {
		return sInstance;
	}

	/**
	 * @param dir      保存目录
	 * @param tempPath 下载中的临时文件
	 */
	public void download(final String url, final String dir, final String tempPath, final OnDownloadListener listener) {
		mPool.execute(new Runnable() {
			@Override
			public void run() {
				try {
					new File(dir).mkdirs();
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(10000);
					int code = conn.getResponseCode();
					if (code != HttpURLConnection.HTTP_OK) {
						listener.onDownloadFailed();
						return;
					}
					Response response = new Response(conn.getHeaderField("Cache-Control"));
					// A no-store response writes nothing and reports onDownloadingNotCache instead
					// of success.
					if (response.cacheControl().noStore()) {
						listener.onDownloadingNotCache();
						return;
					}
					long total = conn.getContentLength();
					try (InputStream in = conn.getInputStream(); FileOutputStream out = new FileOutputStream(tempPath)) {
						byte[] buf = new byte[8192];
						long done = 0;
						for (int n; (n = in.read(buf)) > 0; ) {
							out.write(buf, 0, n);
							done += n;
							// getContentLength gives -1 when the length is unknown, and then no
							// progress is reported. For example, 4096 of 8192 bytes gives 50.
							if (total > 0) listener.onDownloading((int) (done * 100 / total));
						}
					} finally {
						conn.disconnect();
					}
					listener.onDownloadSuccess(response);
				} catch (Exception e) {
					AKLogUtil.e("HttpDownLoadSupport", url + " : " + e);
					listener.onDownloadFailed();
				}
			}
		});
	}
}
