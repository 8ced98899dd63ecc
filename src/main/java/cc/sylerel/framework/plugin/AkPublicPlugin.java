/*
 * Fans SDK events out to every registered IPublicPlugin through one shared instance. addPlugin
 * adds each distinct non-null plugin once. Each dispatch method loops over a copy of the list, so
 * plugins are called in the order they were registered, and a plugin added during a dispatch is
 * only reached from the next event on.
 */
package cc.sylerel.framework.plugin;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import cc.sylerel.framework.bean.AkPayParam;

/**
 * 公共插件管理：把事件分发给每个已注册的 IPublicPlugin
 */
public class AkPublicPlugin {
	private static AkPublicPlugin sInstance = new AkPublicPlugin();
	private final List<IPublicPlugin> mPlugins = new ArrayList<IPublicPlugin>();

	public static AkPublicPlugin getInstance() {
		return sInstance;
	}

	public synchronized void addPlugin(IPublicPlugin plugin) {
		if (plugin != null && !mPlugins.contains(plugin)) {
			mPlugins.add(plugin);
		}
	}

	/**
	 * The copy is taken under the instance lock, so dispatch runs outside it. A plugin callback
	 * can then call addPlugin without changing the list that is being iterated.
	 */
	private synchronized List<IPublicPlugin> plugins() {
		return new ArrayList<IPublicPlugin>(mPlugins);
	}

	public void initSuccessData(JSONObject jsObj) {
		for (IPublicPlugin p : plugins()) p.initSuccessData(jsObj);
	}

	public void loginSuccess(JSONObject jsonObject) {
		for (IPublicPlugin p : plugins()) p.loginSuccess(jsonObject);
	}

	public void pay(AkPayParam param) {
		for (IPublicPlugin p : plugins()) p.pay(param);
	}

	public void PaySuccess(JSONObject obj) {
		for (IPublicPlugin p : plugins()) p.PaySuccess(obj);
	}

	public void PayFail(JSONObject obj) {
		for (IPublicPlugin p : plugins()) p.PayFail(obj);
	}

	public void onDestroy() {
		for (IPublicPlugin p : plugins()) p.onDestroy();
	}
}
