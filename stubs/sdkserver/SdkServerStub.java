/*
 * Stand-in for the SDK server (sign-in, orders, push, tips, events, downloads), which can't be had here.
 * A plain in-memory HTTP server on 127.0.0.1 (the JDK's own com.sun.net.httpserver): it answers
 * POST AK_URL?m=<method> with {state, code, message, data} from its store. Tests and the start command
 * start it on the port of the AK_URL setting, and read or change its store through Java calls.
 */
package sdkserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SdkServerStub {

	/** A method of the server: the request's form fields in, the reply out. */
	public interface Method {
		JSONObject handle(Map<String, String> form) throws Exception;
	}

	/** A method that answers with a page or a file rather than JSON. */
	public interface RawMethod {
		Reply handle(Map<String, String> form) throws Exception;
	}

	public static class Reply {
		final String type;
		final byte[] body;

		public Reply(String type, byte[] body) {
			this.type = type;
			this.body = body;
		}

		public static Reply html(String body) throws Exception {
			return new Reply("text/html; charset=utf-8", ("<html><body>" + body + "</body></html>").getBytes("UTF-8"));
		}
	}

	private static SdkServerStub sRunning;
	private final Map<String, RawMethod> rawMethods = new HashMap<String, RawMethod>();

	private final HttpServer server;
	private final Map<String, Method> methods = new HashMap<String, Method>();
	/** Every request received: its form fields plus "m", the method. */
	public final List<Map<String, String>> requests = Collections.synchronizedList(new ArrayList<Map<String, String>>());
	/** Game ids the server knows; init from any other game is refused. */
	public final Set<String> games = Collections.synchronizedSet(new HashSet<String>());
	/** The init data handed to a known game. */
	public final JSONObject initData = new JSONObject();
	/** The red dots of the float ball's menu (SdkTipsonline "usercenter"): is_email, is_gift, ... = 1. */
	public final JSONObject menuDots = new JSONObject();
	/** Pushes waiting for the polling job (SdkPushOnline hands out the oldest once). */
	public final List<JSONObject> pushes = Collections.synchronizedList(new ArrayList<JSONObject>());
	/** In-game tips waiting for the tips poll (SdkTipsonline "auto"): tips, bubbles; handed out once. */
	public final List<JSONObject> tips = Collections.synchronizedList(new ArrayList<JSONObject>());
	public final Accounts accounts;
	public final Orders orders;
	/** Files served under AK_URL + "files/<name>", answering Range requests with 206. */
	public final Map<String, byte[]> files = new java.util.concurrent.ConcurrentHashMap<String, byte[]>();
	/** The max-age the files are served with. */
	public volatile int fileMaxAge = 60;
	/** A server that answers a Range request with the whole file (200). */
	public volatile boolean ignoresRange;
	/** The pages of SdkOpenUrl, by type: an HTML body. */
	public final Map<String, String> pages = new java.util.concurrent.ConcurrentHashMap<String, String>();

	private SdkServerStub(int port) throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::serve);
		methods.put("SdkInit", form -> games.contains(form.get("game_id"))
				? ok(initData) : fail(101, "游戏不存在或已下线"));
		methods.put("API_UserTrack", form -> ok(new JSONObject()));
		methods.put("SdkEventLog", form -> ok(new JSONObject()));
		methods.put("SdkEventLogForParam", form -> ok(new JSONObject()));
		methods.put("SdkPush", form -> ok(new JSONObject()));
		methods.put("SdkPushSign", form -> ok(new JSONObject()));
		methods.put("SdkPushOnline", form -> ok(pushes.isEmpty() ? new JSONObject() : new JSONObject().put("push", pushes.remove(0))));
		methods.put("SdkTipsonline", form -> ok("usercenter".equals(form.get("type")) ? menuDots
				: tips.isEmpty() ? new JSONObject() : tips.remove(0)));
		accounts = new Accounts(this);
		orders = new Orders(this);
		rawMethods.put("SdkOpenUrl", form -> Reply.html(pages.containsKey(form.get("type"))
				? pages.get(form.get("type")) : form.get("type")));
	}

	/** Starts a fresh server on the port of the given base URL (the AK_URL setting), stopping an earlier one. */
	public static synchronized SdkServerStub startFor(String akUrl) throws Exception {
		if (sRunning != null) {
			sRunning.server.stop(0);
		}
		sRunning = new SdkServerStub(URI.create(akUrl).getPort());
		sRunning.initData.put("pay_channels", sRunning.orders.channels(akUrl));
		sRunning.server.start();
		return sRunning;
	}

	public void stop() {
		server.stop(0);
	}

	public void addMethod(String name, Method method) {
		methods.put(name, method);
	}

	public void addRawMethod(String name, RawMethod method) {
		rawMethods.put(name, method);
	}

	/** The requests received for one method, oldest first. */
	public List<Map<String, String>> requestsFor(String method) {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		synchronized (requests) {
			for (Map<String, String> r : requests) {
				if (method.equals(r.get("m"))) list.add(r);
			}
		}
		return list;
	}

	public static JSONObject ok(JSONObject data) throws Exception {
		return new JSONObject().put("state", 1).put("code", 0).put("message", "").put("data", data);
	}

	public static JSONObject fail(int code, String message) throws Exception {
		return new JSONObject().put("state", 0).put("code", code).put("message", message);
	}

	private static Map<String, String> parse(String query, Map<String, String> into) throws Exception {
		if (query == null || query.isEmpty()) return into;
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
		}
		return into;
	}

	/** The request's form: its query and its url-encoded body. */
	public static Map<String, String> readForm(HttpExchange ex) throws Exception {
		InputStream in = ex.getRequestBody();
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		for (int n; (n = in.read(b)) > 0; ) buf.write(b, 0, n);
		Map<String, String> form = parse(ex.getRequestURI().getRawQuery(), new LinkedHashMap<String, String>());
		return parse(buf.toString("UTF-8"), form);
	}

	/** Sends a 200 reply of the given type. */
	public static void send(HttpExchange ex, String type, byte[] out) throws Exception {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(200, out.length);
		OutputStream os = ex.getResponseBody();
		os.write(out);
		os.close();
	}

	/** GET of a file with a Range header: 206 and the asked part, 404 for a file it does not have. */
	private void serveFile(HttpExchange ex, String name) throws Exception {
		byte[] file = files.get(name);
		if (file == null) {
			ex.sendResponseHeaders(404, -1);
			return;
		}
		int start = 0, end = file.length - 1;
		String range = ignoresRange ? null : ex.getRequestHeaders().getFirst("Range");
		if (range != null && range.startsWith("bytes=")) {
			String[] se = range.substring(6).split("-", -1);
			start = Integer.parseInt(se[0]);
			if (se.length > 1 && !se[1].isEmpty()) end = Math.min(end, Integer.parseInt(se[1]));
		}
		ex.getResponseHeaders().set("Content-Type", name.endsWith(".apk") ? "application/vnd.android.package-archive" : "text/html");
		ex.getResponseHeaders().set("Cache-Control", "max-age=" + fileMaxAge);
		ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + file.length);
		ex.sendResponseHeaders(range == null ? 200 : 206, end - start + 1);
		OutputStream os = ex.getResponseBody();
		os.write(file, start, end - start + 1);
		os.close();
	}

	private void serve(HttpExchange ex) {
		try {
			String path = ex.getRequestURI().getPath();
			int at = path.indexOf("/files/");
			if (at >= 0) {
				Map<String, String> get = new LinkedHashMap<String, String>();
				get.put("m", "file");
				get.put("name", path.substring(at + 7));
				requests.add(get);
				serveFile(ex, path.substring(at + 7));
				return;
			}
			Map<String, String> form = readForm(ex);
			requests.add(form);
			RawMethod raw = rawMethods.get(form.get("m"));
			if (raw != null) {
				Reply reply = raw.handle(form);
				send(ex, reply.type, reply.body);
			} else {
				Method method = methods.get(form.get("m"));
				JSONObject reply = method == null ? fail(404, "unknown method " + form.get("m")) : method.handle(form);
				send(ex, "application/json; charset=utf-8", reply.toString().getBytes("UTF-8"));
			}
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
