/*
 * Stand-in for the JoyPay (Youyu) pay server, which can't be had here. JoyPay's URLs stay fixed in the
 * code (JoyPay.setTest(true) picks http://test.pay.example); a test run points the JVM's HTTP proxy
 * properties at this server on 127.0.0.1, which then answers those requests from its in-memory store:
 * the apps it knows, the orders (pay parameter -> order), and the repayment reminders. Every order is
 * unpaid until a test's own Java call, markPaid, says otherwise.
 */
package joypay;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.net.InetSocketAddress;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import sdkserver.SdkServerStub;

public class JoyPayStub {
	public static final String TEST_HOST = "test.pay.example";

	public static class Order {
		public String param;
		public String appno;
		public String userId;
		public boolean paid;
	}

	private static JoyPayStub sRunning;
	private final HttpServer server;
	/** App numbers that JoyPay has opened for payment. */
	public final Set<String> apps = Collections.synchronizedSet(new HashSet<String>());
	/** The trade type of new orders: "SDK" (web) or "APP" (the Youyu app). */
	public volatile String tradeType = "SDK";
	public final Map<String, Order> orders = new ConcurrentHashMap<String, Order>();
	/** Repayment reminders by user id: title, content, openUrl. */
	public final Map<String, String[]> reminders = new ConcurrentHashMap<String, String[]>();

	private JoyPayStub(int port) throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::serve);
	}

	/** Starts a fresh stand-in on the port and points the JVM's HTTP proxy at it. */
	public static synchronized JoyPayStub start(int port) throws Exception {
		if (sRunning != null) {
			sRunning.server.stop(0);
		}
		sRunning = new JoyPayStub(port);
		sRunning.server.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
		return sRunning;
	}

	public void markPaid(String param) {
		orders.get(param).paid = true;
	}

	public static String goUrl(String param) throws Exception {
		return "http://" + TEST_HOST + "/h5/pay?param=" + java.net.URLEncoder.encode(param, "UTF-8");
	}

	private JSONObject handle(String path, Map<String, String> form) throws Exception {
		if ("/sdk/pay/init".equals(path)) {
			if (!apps.contains(form.get("appno"))) {
				return new JSONObject().put("retCode", 1001).put("retMsg", "应用未开通游娱支付");
			}
			Order o = new Order();
			o.param = form.get("param");
			o.appno = form.get("appno");
			o.userId = form.get("userId");
			orders.put(o.param, o);
			return new JSONObject().put("retCode", 0).put("retMsg", "").put("tradeType", tradeType)
					.put("goUrl", goUrl(o.param)).put("url", "http://" + TEST_HOST + "/download/joy.apk")
					.put("downtip", "请下载游娱宝APP完成支付");
		}
		if ("/sdk/pay/query".equals(path)) {
			Order o = orders.get(form.get("param"));
			if (o == null) {
				return new JSONObject().put("retCode", 1002).put("retMsg", "订单不存在");
			}
			return new JSONObject().put("retCode", 0).put("paystatus", o.paid ? "success" : "processing");
		}
		if ("/sdk/repayment".equals(path)) {
			String[] r = reminders.get(String.valueOf(form.get("uid")));
			if (r == null) {
				return new JSONObject();
			}
			return new JSONObject().put("title", r[0]).put("content", r[1]).put("openUrl", r[2]);
		}
		return new JSONObject().put("retCode", 404).put("retMsg", "not found");
	}

	private void serve(HttpExchange ex) {
		try {
			Map<String, String> form = SdkServerStub.readForm(ex);
			SdkServerStub.send(ex, "application/json; charset=utf-8",
					handle(ex.getRequestURI().getPath(), form).toString().getBytes("UTF-8"));
		} catch (Exception e) {
			try {
				ex.sendResponseHeaders(500, -1);
			} catch (Exception ignored) {
			}
		} finally {
			ex.close();
		}
	}
}
