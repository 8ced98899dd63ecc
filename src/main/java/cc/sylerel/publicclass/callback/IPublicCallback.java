package cc.sylerel.publicclass.callback;

/**
 * 参数回调
 */
public interface IPublicCallback {
	/**
	 * 回调失败
	 */
	public static final int CALLBACK_FAIL = 0;
	/**
	 * 回调成功
	 */
	public static final int CALLBACK_SUCCESS = 1;

	/**
	 * 结果回调
	 * 
	 * @param result
	 */
	public void onResult(int result);
}
