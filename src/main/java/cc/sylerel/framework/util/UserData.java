/*
 * One stored login account as kept by AppUtil. The constructor sets the identity, credential,
 * token and login fields, while the partner, server and role fields start empty. toJson and
 * fromJson map every field to a JSON key of the same name, which is how AppUtil writes and reads
 * its file.
 */
package cc.sylerel.framework.util;

import org.json.JSONObject;

/**
 * 本地保存的登录账号
 */
public class UserData {
	private String uid;
	private String userName;
	private String passport;
	private String password;
	private String token;
	private String sdkToken;
	private String time;
	private boolean isLogin;
	private String usertype;
	private String partnerId = "";
	private String serverName = "";
	private String roleName = "";
	private String roleLevel = "";

	public UserData(String uid, String userName, String passport, String password, String token, String sdkToken,
			String time, boolean isLogin, String usertype) {
		this.uid = uid;
		this.userName = userName;
		this.passport = passport;
		this.password = password;
		this.token = token;
		this.sdkToken = sdkToken;
		this.time = time;
		this.isLogin = isLogin;
		this.usertype = usertype;
	}

	public String getUid() { return uid; }
	public String getUserName() { return userName; }
	public String getPassport() { return passport; }
	public String getPassword() { return password; }
	public void setPassword(String password) { this.password = password; }
	public String getToken() { return token; }
	public String getSdkToken() { return sdkToken; }
	public String getUsertype() { return usertype; }
	public String getPartnerId() { return partnerId; }
	public String getServerName() { return serverName; }
	public String getRoleName() { return roleName; }
	public String getRoleLevel() { return roleLevel; }

	/**
	 * Package-private, so only code in this package, such as AppUtil, serializes accounts.
	 * JSONObject.put with a null value leaves the key out, so a null field reads back as an empty
	 * string.
	 */
	JSONObject toJson() throws Exception {
		return new JSONObject().put("uid", uid).put("userName", userName).put("passport", passport)
				.put("password", password).put("token", token).put("sdkToken", sdkToken).put("time", time)
				.put("isLogin", isLogin).put("usertype", usertype).put("partnerId", partnerId)
				.put("serverName", serverName).put("roleName", roleName).put("roleLevel", roleLevel);
	}

	/**
	 * Missing keys fall back to an empty string from optString and false from optBoolean, so a
	 * record lacking some keys still loads.
	 */
	static UserData fromJson(JSONObject o) {
		UserData u = new UserData(o.optString("uid"), o.optString("userName"), o.optString("passport"),
				o.optString("password"), o.optString("token"), o.optString("sdkToken"), o.optString("time"),
				o.optBoolean("isLogin"), o.optString("usertype"));
		// These fields are set directly because the constructor does not take them; without these
		// lines they would stay empty after a reload.
		u.partnerId = o.optString("partnerId");
		u.serverName = o.optString("serverName");
		u.roleName = o.optString("roleName");
		u.roleLevel = o.optString("roleLevel");
		return u;
	}
}
