package cc.sylerel.framework.dkmhttp;

/**
 * 一次 HTTP 应答：状态码与缓存头
 */
public class Response {
	private final int code;
	private final CacheControl cacheControl;

	public Response(int code, String cacheControlHeader) {
		this.code = code;
		this.cacheControl = CacheControl.parse(cacheControlHeader);
	}

	public int code() {
		return code;
	}

	public CacheControl cacheControl() {
		return cacheControl;
	}
}
