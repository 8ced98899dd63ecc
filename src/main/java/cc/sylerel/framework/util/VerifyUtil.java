/*
 * Validates phone-number strings with one precompiled regex matched against the whole input; null
 * returns false.
 */
package cc.sylerel.framework.util;

import java.util.regex.Pattern;

public class VerifyUtil {
	private static final Pattern PHONE = Pattern.compile("^1\\d{10}$");

	/** 手机号：1 开头的 11 位数字 */
	public static boolean isPhone(String phone) {
		return phone != null && PHONE.matcher(phone).matches();
	}
}
