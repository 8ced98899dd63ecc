package cc.sylerel.framework.utils;

import android.app.Application;

/**
 * 全局 Application（xUtils3 的 x 的写法），由 AkSDK.init 设置
 */
public class x {
	private static Application sApp;

	public static Application app() {
		return sApp;
	}

	public static class Ext {
		public static void init(Application app) {
			sApp = app;
		}
	}
}
