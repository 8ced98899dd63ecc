/*
 * Performs form-encoded GET or POST requests. send runs request on a shared cached thread pool and
 * posts the parsed JSON back to the main looper, where the callback runs. request builds the body
 * from the parameter map, appends it to the URL for GET or writes it as the body for POST, and
 * returns the response text even for error status codes.
 */
package cc.sylerel.framework.util;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import cc.sylerel.framework.utils.http.IHttpRequestJsonCallBack;

/**
 * HTTP 请求：在后台线程发出，JSON 结果回到主线程
 */
public class AKHttpApi {
	public enum ProxySdkHttpMethod {
		GET, POST
	}

	/**
	 * A cached pool creates threads as needed and reuses idle ones, so concurrent requests do not
	 * queue behind each other.
	 */
	private static final ExecutorService sPool = Executors.newCachedThreadPool();
	private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

	/**
	 * @param callBack 收到服务器的 JSON；网络或解析出错时为空的 JSONObject
	 */
	public void send(final ProxySdkHttpMethod method, final String url, final Map<String, String> params,
			final IHttpRequestJsonCallBack callBack) {
		sPool.execute(new Runnable() {
			@Override
			public void run() {
				JSONObject result = new JSONObject();
				try {
					// This assignment replaces the empty object only on success, so the callback
					// runs exactly once per call either way.
					result = new JSONObject(request(method, url, params));
				} catch (Exception e) {
					AKLogUtil.e("AKHttpApi", url + " : " + e);
				}
				final JSONObject reply = result;
				sMainHandler.post(new Runnable() {
					@Override
					public void run() {
						callBack.callBack(reply);
					}
				});
			}
		});
	}

	public static String request(ProxySdkHttpMethod method, String url, Map<String, String> params) throws Exception {
		StringBuilder body = new StringBuilder();
		if (params != null) {
			for (Map.Entry<String, String> e : params.entrySet()) {
				// Pairs are joined with &, keys and values are URL-encoded as UTF-8, and a null
				// value is sent as empty. For example, {a=1, b=x y} gives a=1&b=x+y, in the map's
				// iteration order.
				if (body.length() > 0) body.append('&');
				body.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
			}
		}
		if (method == ProxySdkHttpMethod.GET && body.length() > 0) {
			// GET uses & when the URL already has a query. For example, path?k=1 becomes
			// path?k=1&a=1, and path becomes path?a=1.
			url = url + (url.contains("?") ? "&" : "?") + body;
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(15000);
		conn.setRequestMethod(method.name());
		if (method == ProxySdkHttpMethod.POST) {
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
		}
		try {
			// Status 400 and above reads the error stream, so the server's error body is returned
			// instead of an exception. A null error stream ends the loop at once and yields an
			// empty string.
			InputStream in = conn.getResponseCode() >= HttpURLConnection.HTTP_BAD_REQUEST ? conn.getErrorStream() : conn.getInputStream();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			for (int n; in != null && (n = in.read(b)) > 0; ) {
				buf.write(b, 0, n);
			}
			return buf.toString("UTF-8");
		} finally {
			// disconnect runs in finally, even when reading throws.
			conn.disconnect();
		}
	}
}
