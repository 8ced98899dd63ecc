/*
 * Immutable holder of two values parsed from a Cache-Control header: max-age in seconds, and one
 * flag set by no-store or by no-cache.
 */
package cc.sylerel.framework.dkmhttp;

/**
 * 应答的 Cache-Control
 */
public class CacheControl {
	private final int maxAgeSeconds;
	private final boolean noStore;

	private CacheControl(int maxAgeSeconds, boolean noStore) {
		this.maxAgeSeconds = maxAgeSeconds;
		this.noStore = noStore;
	}

	/** 解析 Cache-Control 头，没有 max-age 时为 -1 */
	public static CacheControl parse(String header) {
		// Starts at -1, so a null header or a header without max-age keeps -1.
		int maxAge = -1;
		boolean noStore = false;
		if (header != null) {
			for (String part : header.split(",")) {
				String p = part.trim().toLowerCase();
				if (p.startsWith("max-age=")) {
					try {
						// Example: "public, Max-Age=60" lowercases to "max-age=60" and yields 60;
						// substring(8) skips the eight characters of "max-age=".
						maxAge = Integer.parseInt(p.substring(8).trim());
					} catch (NumberFormatException e) {
						// A malformed or overflowing value such as max-age=abc resets to -1, but a
						// later valid max-age in the same header still wins.
						maxAge = -1;
					}
				} else if (p.equals("no-store") || p.equals("no-cache")) {
					// no-cache is folded into the same flag as no-store.
					noStore = true;
				}
			}
		}
		return new CacheControl(maxAge, noStore);
	}

	public int maxAgeSeconds() {
		return maxAgeSeconds;
	}

	public boolean noStore() {
		return noStore;
	}
}
