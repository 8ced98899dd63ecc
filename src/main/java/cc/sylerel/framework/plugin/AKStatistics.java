/*
 * Statistics dispatcher: one singleton keeps a list of IStatistics plugins, and every interface
 * method forwards its arguments to each plugin in the order they were added. Adding plugins and
 * copying the list are synchronized on the instance, but the calls run on the copy outside the
 * lock. An exception from one plugin is logged and the remaining plugins still get the call. The
 * init, login-page, login-button, register-page and register-button methods first record the
 * current time in seconds in staPublic.
 */
package cc.sylerel.framework.plugin;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import cc.raltato.dkm.plugin.staPublic.staPublic;
import cc.sylerel.framework.bean.AkPayParam;
import cc.sylerel.framework.bean.AkRoleParam;
import cc.sylerel.framework.util.AKLogUtil;

/**
 * 统计分发：把每个上报转给所有已创建的 IStatistics 插件
 */
public class AKStatistics implements IStatistics {
	private static AKStatistics sInstance = new AKStatistics();
	private final List<IStatistics> mPlugins = new ArrayList<IStatistics>();

	public static AKStatistics getInstance() {
		return sInstance;
	}

	public synchronized void addStatistics(IStatistics plugin) {
		// Null plugins and plugins already in the list (by equals) are ignored, so adding one
		// twice still gives one call per event.
		if (plugin != null && !mPlugins.contains(plugin)) {
			mPlugins.add(plugin);
		}
	}

	/**
	 * Lets each forwarding method hand its call to each as a lambda.
	 */
	private interface Call {
		void on(IStatistics s);
	}

	private void each(Call call) {
		List<IStatistics> list;
		synchronized (this) {
			// The copy is taken under the lock; a plugin added while a dispatch is running only
			// gets events from the next call on.
			list = new ArrayList<IStatistics>(mPlugins);
		}
		for (IStatistics s : list) {
			// Only Exception is caught; an Error thrown by a plugin still propagates and stops the
			// plugins after it.
			try {
				call.on(s);
			} catch (Exception e) {
				AKLogUtil.e("AKStatistics", s.getClass().getSimpleName() + ":" + e);
			}
		}
	}

	@Override
	public void initWithKeyAndChannelId(Context ctx, String appKey, String channelId) {
		// Recorded before dispatch, in whole seconds: 12345 ms becomes 12.
		staPublic.initimte = System.currentTimeMillis() / 1000;
		each(s -> s.initWithKeyAndChannelId(ctx, appKey, channelId));
	}

	@Override
	public void setRegisterWithAccountID(String accountID) {
		each(s -> s.setRegisterWithAccountID(accountID));
	}

	@Override
	public void setLoginSuccessBusiness(String accountID) {
		each(s -> s.setLoginSuccessBusiness(accountID));
	}

	@Override
	public void setPaymentStart(String transactionId, String paymentType, String currencyType, float currencyAmount) {
		each(s -> s.setPaymentStart(transactionId, paymentType, currencyType, currencyAmount));
	}

	@Override
	public void setPayment(String transactionId, String paymentType, String currencyType, float currencyAmount) {
		each(s -> s.setPayment(transactionId, paymentType, currencyType, currencyAmount));
	}

	@Override
	public void setGamePaymentStart(AkRoleParam role, AkPayParam payParam, String transactionId, String paymentType,
			String currencyType, float currencyAmount, float virtualCoinAmount, String iapName, int iapAmount) {
		// All nine arguments pass through unchanged, and every plugin receives the same role and
		// payParam objects.
		each(s -> s.setGamePaymentStart(role, payParam, transactionId, paymentType, currencyType, currencyAmount, virtualCoinAmount, iapName, iapAmount));
	}

	@Override
	public void setGamePayment(AkRoleParam role, AkPayParam payParam, String transactionId, String paymentType,
			String currencyType, float currencyAmount, float virtualCoinAmount, String iapName, int iapAmount) {
		each(s -> s.setGamePayment(role, payParam, transactionId, paymentType, currencyType, currencyAmount, virtualCoinAmount, iapName, iapAmount));
	}

	@Override
	public void setGameEvent(AkRoleParam role, String eventName) {
		each(s -> s.setGameEvent(role, eventName));
	}

	@Override
	public void setEvent(String eventName) {
		each(s -> s.setEvent(eventName));
	}

	@Override
	public void exitSdk() {
		// exitSdk and the lifecycle methods below only forward; they change no state here.
		each(s -> s.exitSdk());
	}

	@Override
	public void onCreate(Bundle bundle) {
		each(s -> s.onCreate(bundle));
	}

	@Override
	public void onStart() {
		each(s -> s.onStart());
	}

	@Override
	public void onResume() {
		each(s -> s.onResume());
	}

	@Override
	public void onPause() {
		each(s -> s.onPause());
	}

	@Override
	public void onStop() {
		each(s -> s.onStop());
	}

	@Override
	public void onRestart() {
		each(s -> s.onRestart());
	}

	@Override
	public void onDestroy() {
		each(s -> s.onDestroy());
	}

	@Override
	public void onLoginInter(String Extra) {
		// Each funnel step overwrites its timestamp, so only the latest occurrence is kept.
		staPublic.logintime = System.currentTimeMillis() / 1000;
		each(s -> s.onLoginInter(Extra));
	}

	@Override
	public void onLoginBtn(String Extra) {
		staPublic.loginBtntime = System.currentTimeMillis() / 1000;
		each(s -> s.onLoginBtn(Extra));
	}

	@Override
	public void onRegisterInter(String Extra) {
		staPublic.regtime = System.currentTimeMillis() / 1000;
		each(s -> s.onRegisterInter(Extra));
	}

	@Override
	public void onRegisterBtn(String Extra) {
		staPublic.regBtntime = System.currentTimeMillis() / 1000;
		each(s -> s.onRegisterBtn(Extra));
	}
}
