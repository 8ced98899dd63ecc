/*
 * Encodes a parameter map as UTF-8 form data and runs one exchange with HttpURLConnection: GET
 * appends it to the query and POST writes it as the body. request returns the body text only for
 * status 200 and throws otherwise. requst wraps a GET on a new thread.
 */
package com.bellanix.http;

import android.content.Context;

import com.bellanix.pay.ResultListener;
import com.bellanix.tools.JoyLog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * HTTP 请求工具
 */
public class HttpUtility {

	/**
	 * 在后台线程 GET url（参数附在其后），code 为 HTTP 状态码，出错时为 -1
	 */
	public static void requst(Context context, final String url, final HashMap<String, String> params,
			final ResultListener listener) {
		new Thread() {
			@Override
			public void run() {
				try {
					// The listener runs on this worker thread, not the main thread. 200 is
					// reported on every success because request throws on any other status.
					listener.result(200, request(url, "GET", params));
				} catch (Exception e) {
					JoyLog.e(url + " : " + e);
					listener.result(-1, "");
				}
			}
		}.start();
	}

	static String request(String url, String method, Map<String, String> params) throws Exception {
		StringBuilder body = new StringBuilder();
		for (Map.Entry<String, String> e : params.entrySet()) {
			if (body.length() > 0) body.append('&');
			body.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
		}
		if ("GET".equals(method) && body.length() > 0) {
			// Joins with & when the url already has a query, otherwise with ?.
			url += (url.contains("?") ? "&" : "?") + body;
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(15000);
		conn.setRequestMethod(method);
		if ("POST".equals(method)) {
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
		}
		// disconnect sits in finally, so it also runs after a read error or a non-200 status.
		try {
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new Exception("HTTP " + conn.getResponseCode());
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			for (int n; (n = in.read(b)) > 0; ) {
				buf.write(b, 0, n);
			}
			in.close();
			return buf.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}
}
