/*
 * Part of the SDK server stand-in (see SdkServerStub): the in-memory account store and the sign-in calls
 * (account register and login, token login, guest login), SMS codes, phone login, passwords, real-name
 * check and binding. Passwords, tokens, ids and the SMS codes sent live only here.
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
		/** Unread mail and news, shown as red dots in the personal centre. */
		public boolean unreadMail;
		public boolean unreadNews;
	}

	/** Whether the game asks every user without a real-name check to do it after login. */
	public volatile boolean requireIdCheck;
	/** Wrong passwords allowed before the account is locked. */
	public static final int MAX_FAILED_LOGINS = 5;

	private final AtomicInteger nextId = new AtomicInteger(100000);
	/** By user id. */
	public final Map<String, Account> byId = new ConcurrentHashMap<String, Account>();
	/** Guest accounts by device id. */
	public final Map<String, Account> guests = new ConcurrentHashMap<String, Account>();
	/** The last SMS code sent to each phone, as the user reads it; used up by the call it is for. */
	public final Map<String, String> smsCodes = new ConcurrentHashMap<String, String>();
	private final java.util.Random random = new java.util.Random();

	Accounts(SdkServerStub server) {
		server.addMethod("SdkRegister", this::register);
		server.addMethod("SdkUserLogin", this::login);
		server.addMethod("SdkUserTokenLogin", this::tokenLogin);
		server.addMethod("SdkGuestLogin", this::guestLogin);
		server.addMethod("SdkSmsCode", this::smsCode);
		server.addMethod("SdkCheckSmsCode", form -> checkCode(form) ? SdkServerStub.ok(new JSONObject()) : wrongCode());
		server.addMethod("SdkLoginV4", this::phoneLogin);
		server.addMethod("SdkPhoneLogin", this::phoneLogin);
		server.addMethod("SdkEditPwd", this::editPwdByCode);
		server.addMethod("SdkEditPwdByOld", this::editPwdByOld);
		server.addMethod("SdkIdCheck", this::idCheck);
		server.addMethod("SdkBindPhone", form -> bindPhone(form, signedIn(form), false));
		server.addMethod("SdkBindPhoneExt", form -> bindPhone(form, signedIn(form), true));
		server.addMethod("SdkGuestBindPhoneV4", form -> bindPhone(form, guest(form), true));
		server.addMethod("SdkGuestBindPhone", this::guestBindPhoneWithPassword);
		server.addMethod("SdkGuestBindUserName", this::guestBindUserName);
		server.addMethod("SdkOnlineEventLog", this::onlineFlags);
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
				.put("id_check", a.idCard.isEmpty() ? "0" : "1")
				.put("open_id_check", requireIdCheck && a.idCard.isEmpty() ? "1" : "0").put("nick_name", "");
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
		if ("1".equals(form.get("is_mobile"))) {
			form.put("phone", name);
			if (!useCode(form)) return wrongCode();
			return SdkServerStub.ok(loginFields(add(name, password, name, "2")));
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

	private static JSONObject wrongCode() throws Exception {
		return SdkServerStub.fail(110, "验证码错误");
	}

	private boolean checkCode(Map<String, String> form) {
		String code = smsCodes.get(String.valueOf(form.get("phone")));
		return code != null && code.equals(form.get("code"));
	}

	/** Checks the code and uses it up. */
	private boolean useCode(Map<String, String> form) {
		boolean ok = checkCode(form);
		if (ok) smsCodes.remove(form.get("phone"));
		return ok;
	}

	private JSONObject smsCode(Map<String, String> form) throws Exception {
		String phone = form.get("phone");
		if (phone == null || !phone.matches("^1\\d{10}$")) {
			return SdkServerStub.fail(111, "手机号码格式不正确");
		}
		smsCodes.put(phone, String.format("%06d", random.nextInt(1000000)));
		return SdkServerStub.ok(new JSONObject());
	}

	private synchronized JSONObject phoneLogin(Map<String, String> form) throws Exception {
		if (!useCode(form)) return wrongCode();
		String phone = form.get("phone");
		Account a = byName(phone);
		if (a == null) {
			a = add(phone, "", phone, "2");
		}
		return SdkServerStub.ok(loginFields(a));
	}

	private JSONObject editPwdByCode(Map<String, String> form) throws Exception {
		Account a = byName(form.get("phone"));
		if (a == null || !a.phone.equals(form.get("phone"))) return SdkServerStub.fail(102, "该手机号未绑定账号");
		if (!useCode(form)) return wrongCode();
		a.password = form.get("password");
		a.failedLogins = 0;
		return SdkServerStub.ok(new JSONObject());
	}

	/** The account whose user id and sdk token the request carries, or null. */
	private Account signedIn(Map<String, String> form) {
		Account a = byId.get(String.valueOf(form.get("user_id")));
		return a != null && a.sdkToken.equals(form.get("sdk_token")) ? a : null;
	}

	private Account guest(Map<String, String> form) {
		Account a = byId.get(String.valueOf(form.get("user_id")));
		return a != null && "5".equals(a.userType) ? a : null;
	}

	private JSONObject editPwdByOld(Map<String, String> form) throws Exception {
		Account a = signedIn(form);
		if (a == null) return SdkServerStub.fail(104, "登录已失效，请重新登录");
		if (!a.password.equals(form.get("old_password"))) return SdkServerStub.fail(108, "原密码错误");
		a.password = form.get("password");
		return SdkServerStub.ok(new JSONObject());
	}

	private JSONObject idCheck(Map<String, String> form) throws Exception {
		Account a = signedIn(form);
		if (a == null) return SdkServerStub.fail(104, "登录已失效，请重新登录");
		String idCard = form.get("id_card");
		if (idCard == null || !idCard.matches("^\\d{17}[\\dXx]$") || form.get("real_name").isEmpty()) {
			return SdkServerStub.fail(112, "身份信息有误");
		}
		a.realName = form.get("real_name");
		a.idCard = idCard;
		return SdkServerStub.ok(new JSONObject());
	}

	private synchronized JSONObject bindPhone(Map<String, String> form, Account a, boolean loginAfter) throws Exception {
		if (a == null) return SdkServerStub.fail(104, "登录已失效，请重新登录");
		Account other = byName(form.get("phone"));
		if (other != null && other != a) return SdkServerStub.fail(113, "该手机号已绑定其他账号");
		if (!useCode(form)) return wrongCode();
		a.phone = form.get("phone");
		if ("5".equals(a.userType)) {
			a.userType = "2";
			a.userName = a.phone;
		}
		return SdkServerStub.ok(loginAfter ? loginFields(a) : new JSONObject());
	}

	private synchronized JSONObject guestBindPhoneWithPassword(Map<String, String> form) throws Exception {
		Account a = guest(form);
		JSONObject reply = bindPhone(form, a, true);
		if (reply.optInt("state") == 1) a.password = form.get("password");
		return reply;
	}

	private synchronized JSONObject guestBindUserName(Map<String, String> form) throws Exception {
		Account a = guest(form);
		if (a == null) return SdkServerStub.fail(104, "登录已失效，请重新登录");
		String name = form.get("username");
		if (name == null || !name.matches("^[a-zA-Z0-9]{6,12}$")) return SdkServerStub.fail(106, "用户名为6-12个字母或数字");
		if (byName(name) != null) return SdkServerStub.fail(105, "用户名已存在");
		a.userName = name;
		a.password = form.get("password");
		a.userType = "1";
		return SdkServerStub.ok(loginFields(a));
	}

	private JSONObject onlineFlags(Map<String, String> form) throws Exception {
		Account a = byId.get(String.valueOf(form.get("user_id")));
		if (a == null) return SdkServerStub.fail(104, "登录已失效，请重新登录");
		return SdkServerStub.ok(new JSONObject().put("is_email", a.unreadMail ? 1 : 0).put("is_info", a.unreadNews ? 1 : 0));
	}
}
