/*
 * Loads the properties file from assets on the first getData call. Every later lookup is answered
 * from that cached copy under the instance lock.
 */
package cc.sylerel.framework.util;

import java.io.InputStream;
import java.util.Properties;

import cc.sylerel.framework.utils.x;

/**
 * 读取 assets/ak_config.properties 中的 SDK 配置
 */
public class PlatformConfig {
	public static final String CONFIG_FILE = "ak_config.properties";
	private static PlatformConfig sInstance = new PlatformConfig();
	private Properties mProps;

	public static PlatformConfig getInstance() {
		return sInstance;
	}

	public synchronized String getData(String key, String def) {
		if (mProps == null) {
			Properties props = new Properties();
			try {
				InputStream in = x.app().getAssets().open(CONFIG_FILE);
				// The file is read as UTF-8, so values may contain non-ASCII text as written.
				props.load(new java.io.InputStreamReader(in, "UTF-8"));
				in.close();
			} catch (Exception e) {
				AKLogUtil.e("PlatformConfig", "load " + CONFIG_FILE + ": " + e);
			}
			// The Properties object is cached even when loading failed, so a missing file is tried
			// only once and every key then returns its default.
			mProps = props;
		}
		return mProps.getProperty(key, def);
	}
}
