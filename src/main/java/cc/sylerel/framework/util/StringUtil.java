package cc.sylerel.framework.util;

public class StringUtil {
	public static boolean isEmpty(String str) {
		return str == null || str.trim().length() == 0 || "null".equals(str);
	}
}
