/*
 * Shared record of the stand-ins for vendor SDKs that are not served here (ReYun, TalkingData, Toutiao,
 * Xiaomi, Getui, Huawei): each stand-in method keeps what it is given here, so that a test can read back
 * what reached the vendor.
 */
package vendorcalls;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class VendorCalls {
	/** Each call as "Class.method" followed by its arguments. */
	public static final List<List<Object>> calls = Collections.synchronizedList(new ArrayList<List<Object>>());

	public static void record(String name, Object... args) {
		List<Object> call = new ArrayList<Object>();
		call.add(name);
		call.addAll(Arrays.asList(args));
		calls.add(call);
	}

	/** The calls to one "Class.method", oldest first: their arguments only. */
	public static List<List<Object>> of(String name) {
		List<List<Object>> found = new ArrayList<List<Object>>();
		synchronized (calls) {
			for (List<Object> call : calls) {
				if (name.equals(call.get(0))) found.add(call.subList(1, call.size()));
			}
		}
		return found;
	}
}
