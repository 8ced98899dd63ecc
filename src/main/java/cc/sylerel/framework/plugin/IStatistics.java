/*
 * Contract a statistics plugin implements. It covers setup with an app key and channel id, and
 * reports of registration, login, payment start and completion (plain, or with role and order
 * data). It also covers named events, activity lifecycle callbacks, and login and register screen
 * and button events that carry an extra string.
 */
package cc.sylerel.framework.plugin;

import android.content.Context;
import android.os.Bundle;

import cc.sylerel.framework.bean.AkPayParam;
import cc.sylerel.framework.bean.AkRoleParam;

/**
 * 统计插件接口
 */
public interface IStatistics {
	void initWithKeyAndChannelId(Context ctx, String appKey, String channelId);
	void setRegisterWithAccountID(String accountID);
	void setLoginSuccessBusiness(String accountID);
	void setPaymentStart(String transactionId, String paymentType, String currencyType, float currencyAmount);
	void setPayment(String transactionId, String paymentType, String currencyType, float currencyAmount);
	/**
	 * The game variant of payment start also carries the role, the order parameters, the virtual
	 * coin amount, and the purchased item name and count, alongside the transaction and currency
	 * amount.
	 */
	void setGamePaymentStart(AkRoleParam role, AkPayParam payParam, String transactionId, String paymentType,
			String currencyType, float currencyAmount, float virtualCoinAmount, String iapName, int iapAmount);
	void setGamePayment(AkRoleParam role, AkPayParam payParam, String transactionId, String paymentType,
			String currencyType, float currencyAmount, float virtualCoinAmount, String iapName, int iapAmount);
	void setGameEvent(AkRoleParam role, String eventName);
	void setEvent(String eventName);
	void exitSdk();
	void onCreate(Bundle bundle);
	void onStart();
	void onResume();
	void onPause();
	void onStop();
	void onRestart();
	void onDestroy();
	void onLoginInter(String Extra);
	void onLoginBtn(String Extra);
	void onRegisterInter(String Extra);
	void onRegisterBtn(String Extra);
}
