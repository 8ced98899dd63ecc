/*
 * Stores login state in three private SharedPreferences files. DATA holds the flags and the last
 * user name, USERS maps each user name to its password, and THIRD holds one third-party account.
 * Every write uses commit, which returns only after the value is stored.
 */
package cc.sylerel.framework.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

import cc.sylerel.framework.utils.x;

/**
 * 登录状态缓存：自动登录标记、上次登录的账号与密码、第三方登录账号
 */
public class UserDateCacheUtil {
	private static final String DATA = "data";
	private static final String USERS = "dkm_login_users";
	private static final String THIRD = "dkm_third_login";

	private static SharedPreferences prefs(Context context, String file) {
		return context.getSharedPreferences(file, Context.MODE_PRIVATE);
	}

	public static boolean getCanAutoLogin() {
		// Defaults to false until setCanAutoLogin has stored a value.
		return prefs(x.app(), DATA).getBoolean("canAutoLogin", false);
	}

	public static void setCanAutoLogin(boolean canAutoLogin) {
		prefs(x.app(), DATA).edit().putBoolean("canAutoLogin", canAutoLogin).commit();
	}

	public static boolean isThirdLogin() {
		return prefs(x.app(), DATA).getBoolean("thirdLogin", false);
	}

	public static void setThirdLoginType(boolean thirdLogin) {
		prefs(x.app(), DATA).edit().putBoolean("thirdLogin", thirdLogin).commit();
	}

	public static SharedPreferences getThirdLoginUser() {
		return prefs(x.app(), THIRD);
	}

	public static void saveThirdLoginUser(int userType, String uid, String userName, String token, String sdkToken,
			String nickName) {
		// Readers of THIRD must use these exact keys, including sdkToekn as spelled here.
		getThirdLoginUser().edit().putInt("user_type", userType).putString("user_id", uid)
				.putString("user_name", userName).putString("token", token).putString("sdkToekn", sdkToken)
				.putString("nickName", nickName).commit();
		// Saving a third-party account also sets the thirdLogin flag, so isThirdLogin then returns
		// true.
		setThirdLoginType(true);
	}

	public static String getLastLoginUser(Context context) {
		return prefs(context, DATA).getString("lastLoginUser", "");
	}

	public static String getPasswordByUsername(Context context, String userName) {
		return prefs(context, USERS).getString(userName, "");
	}

	public static Set<String> getAllLoginUserBySDCard(Context context) {
		// Returns a new set of the user names stored in USERS, so callers can change it without
		// touching the preferences.
		return new HashSet<String>(prefs(context, USERS).getAll().keySet());
	}

	public static boolean isGuestLogin(Context context) {
		// Guest login is recognised only by the string "5" under user_type in DATA; a missing key
		// reads as empty, giving false.
		return "5".equals(prefs(context, DATA).getString("user_type", ""));
	}

	public static void saveLoginUser(Context context, String userName, String password, boolean isThird) {
		// The user name is the key, so saving the same name again overwrites its earlier password.
		// lastLoginUser then points to that name, and the third-party flag is set to isThird.
		prefs(context, USERS).edit().putString(userName, password).commit();
		prefs(context, DATA).edit().putString("lastLoginUser", userName).commit();
		setThirdLoginType(isThird);
	}
}
