/*
 * Part of the SDK server stand-in (see SdkServerStub): the in-memory account store and the sign-in calls
 * (account register and login, token login, guest login). Passwords, tokens and ids live only here.
 */
package sdkserver;

import org.json.JSONObject;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class Accounts {

	public static class Account {
		public String userId;
		public String userName;
		public String password = "";
		public String phone = "";
		/** 1 account, 2 phone, 5 guest */
		public String userType = "1";
		public String sdkToken = UUID.randomUUID().toString().replace("-", "");
		public String token = "";
		public String realName = "";
		public String idCard = "";
		public int failedLogins;
	}

	/** Wrong passwords allowed before the account is locked. */
	public static final int MAX_FAILED_LOGINS = 5;

	private final AtomicInteger nextId = new AtomicInteger(100000);
	/** By user id. */
	public final Map<String, Account> byId = new ConcurrentHashMap<String, Account>();
	/** Guest accounts by device id. */
	public final Map<String, Account> guests = new ConcurrentHashMap<String, Account>();

	Accounts(SdkServerStub server) {
		server.addMethod("SdkRegister", this::register);
		server.addMethod("SdkUserLogin", this::login);
		server.addMethod("SdkUserTokenLogin", this::tokenLogin);
		server.addMethod("SdkGuestLogin", this::guestLogin);
	}

	public synchronized Account add(String userName, String password, String phone, String userType) {
		Account a = new Account();
		a.userId = String.valueOf(nextId.incrementAndGet());
		a.userName = userName;
		a.password = password;
		a.phone = phone;
		a.userType = userType;
		byId.put(a.userId, a);
		return a;
	}

	public Account byName(String userName) {
		for (Account a : byId.values()) {
			if (a.userName.equals(userName) || (!a.phone.isEmpty() && a.phone.equals(userName))) return a;
		}
		return null;
	}

	/** The login fields the SDK reads, with a fresh game token. */
	JSONObject loginFields(Account a) throws Exception {
		a.token = UUID.randomUUID().toString().replace("-", "");
		return new JSONObject().put("user_id", a.userId).put("username", a.userName).put("token", a.token)
				.put("sdk_token", a.sdkToken).put("user_type", a.userType)
				.put("bind_phone", a.phone.isEmpty() ? "0" : "1").put("phone", a.phone)
				.put("id_check", a.idCard.isEmpty() ? "0" : "1").put("open_id_check", "0").put("nick_name", "");
	}

	private synchronized JSONObject register(Map<String, String> form) throws Exception {
		String name = form.get("username");
		if (name == null || !name.matches("^[a-zA-Z0-9]{6,12}$") && !"1".equals(form.get("is_mobile"))) {
			return SdkServerStub.fail(106, "用户名为6-12个字母或数字");
		}
		if (byName(name) != null) {
			return SdkServerStub.fail(105, "用户名已存在");
		}
		String password = form.get("password");
		if (password == null || password.length() < 6) {
			return SdkServerStub.fail(107, "密码至少6位");
		}
		return SdkServerStub.ok(loginFields(add(name, password, "", "1")));
	}

	private JSONObject login(Map<String, String> form) throws Exception {
		Account a = byName(form.get("username"));
		if (a == null) {
			return SdkServerStub.fail(102, "用户不存在");
		}
		if (a.failedLogins >= MAX_FAILED_LOGINS) {
			return SdkServerStub.fail(278, "密码错误次数过多，请重置密码");
		}
		if (!a.password.equals(form.get("password"))) {
			a.failedLogins++;
			JSONObject reply = SdkServerStub.fail(103, "用户名或密码错误");
			return reply.put("data", new JSONObject().put("limit", MAX_FAILED_LOGINS - a.failedLogins));
		}
		a.failedLogins = 0;
		return SdkServerStub.ok(loginFields(a));
	}

	private JSONObject tokenLogin(Map<String, String> form) throws Exception {
		Account a = byId.get(String.valueOf(form.get("user_id")));
		if (a == null || !a.sdkToken.equals(form.get("sdk_token"))) {
			return SdkServerStub.fail(104, "登录已失效，请重新登录");
		}
		return SdkServerStub.ok(loginFields(a));
	}

	private synchronized JSONObject guestLogin(Map<String, String> form) throws Exception {
		String device = form.get("device_id");
		Account a = guests.get(device);
		if (a == null) {
			a = add("guest" + (nextId.get() + 1), "", "", "5");
			guests.put(device, a);
		}
		return SdkServerStub.ok(loginFields(a));
	}
}
