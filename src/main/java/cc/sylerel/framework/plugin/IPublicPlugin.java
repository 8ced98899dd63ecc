/*
 * Base class for plugins that AkPublicPlugin notifies of init, login, payment and destroy events;
 * every hook is an empty default, so a subclass overrides only what it needs.
 */
package cc.sylerel.framework.plugin;

import org.json.JSONObject;

import cc.sylerel.framework.bean.AkPayParam;

/**
 * 公共插件：由 AkPublicPlugin 分发初始化、登录、支付等事件
 */
public abstract class IPublicPlugin {
	public void initSuccessData(JSONObject jsObj) {}
	public void loginSuccess(JSONObject jsonObject) {}
	public void pay(AkPayParam param) {}
	public void PaySuccess(JSONObject obj) {}
	public void PayFail(JSONObject obj) {}
	public void OnlineMessage(JSONObject obj) {}
	public void onDestroy() {}
}
