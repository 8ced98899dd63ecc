/*
 * Wraps one response's Cache-Control header and parses it once, at construction. A null header
 * yields max-age -1 and no-store false.
 */
package cc.sylerel.framework.dkmhttp;

/**
 * 一次 HTTP 应答的缓存头
 */
public class Response {
	private final CacheControl cacheControl;

	public Response(String cacheControlHeader) {
		this.cacheControl = CacheControl.parse(cacheControlHeader);
	}

	public CacheControl cacheControl() {
		return cacheControl;
	}
}
