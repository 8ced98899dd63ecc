/*
 * Reports account, payment and gameplay events to the ReYun tracking SDK through the framework's
 * IStatistics plugin interface. Initialization reads its key and channel from PlatformConfig, and
 * later calls forward straight to the static ReYunTrack methods, each followed by a debug log
 * line. Game-level payment and event callbacks are only logged, and the Activity lifecycle hooks
 * do nothing. Generic event names and the login and register screen hooks are both mapped onto the
 * four fixed ReYun event codes event_1 to event_4.
 */
package cc.raltato.dkm.plugin.stareyun;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import cc.sylerel.framework.bean.AkPayParam;
import cc.sylerel.framework.bean.AkRoleParam;
import cc.sylerel.framework.plugin.IStatistics;
import cc.sylerel.framework.util.AKLogUtil;
import cc.sylerel.framework.util.PlatformConfig;

import com.reyun.sdk.ReYunTrack;

public class reyunPlugin implements IStatistics {

	private boolean isActive = true;
	
	public reyunPlugin() {
	}

	public reyunPlugin(Activity context) {
	
	}
	
	@Override
	public void initWithKeyAndChannelId(Context act, String appId, String channelId) {
		// The appId and channelId arguments are not used; the key and channel come from
		// PlatformConfig instead, with the channel falling back to "_default_" when unset.
		String stareYunId = PlatformConfig.getInstance().getData("AK_STAID","");
		String Channel = PlatformConfig.getInstance().getData("AK_CHANNEL_ID","_default_");
		ReYunTrack.initWithKeyAndChannelId(act,stareYunId,Channel);
		AKLogUtil.d("reyunPlugin:initWithKeyAndChannelId:"+stareYunId+":"+Channel);
	}

	@Override
	public void setRegisterWithAccountID(String accountId) {
		ReYunTrack.setRegisterWithAccountID(accountId);
		AKLogUtil.d("reyunPlugin:setRegisterWithAccountID:"+accountId);
	}

	@Override
	public void setLoginSuccessBusiness(String accountId) {
		ReYunTrack.setLoginSuccessBusiness(accountId);
		AKLogUtil.d("reyunPlugin:setLoginSuccessBusiness:"+accountId);
	}

	@Override
	public void setPaymentStart(String transactionId, String paymentType, String currencyType, float currencyAmount) {
		ReYunTrack.setPaymentStart(transactionId,paymentType,currencyType,currencyAmount);
		AKLogUtil.d("reyunPlugin:setPaymentStart:" + transactionId + ":" + paymentType + ":"+ currencyType + ":" + currencyAmount);
	}

	@Override
	public void setPayment(String transactionId, String paymentType, String currencyType, float currencyAmount) {
		ReYunTrack.setPayment(transactionId,paymentType,currencyType,currencyAmount);
		AKLogUtil.d("reyunPlugin:setPayment:"+transactionId+":"+paymentType+":"+currencyType+":"+currencyAmount);
	}

	@Override
	public void setGamePaymentStart(AkRoleParam roleParam, AkPayParam payParam, String transactionId, String paymentType, String currencyType, float currencyAmount, float virtualCoinAmount, String iapName, int iapAmount) {
		// Only logs; neither the role or pay parameters nor the amounts are sent to ReYunTrack.
		AKLogUtil.d("reyunPlugin:setGamePaymentStart:" + transactionId + ":" + paymentType + ":" + currencyType + ":" + currencyAmount);
	}

	@Override
	public void setGamePayment(AkRoleParam roleParam, AkPayParam payParam, String transactionId, String paymentType, String currencyType, float currencyAmount, float virtualCoinAmount, String iapName, int iapAmount) {
		// Also only logs, and uses the setPayment tag, so these lines share that tag with real
		// setPayment calls in the log.
		AKLogUtil.d("reyunPlugin:setPayment:"+transactionId+":"+paymentType+":"+currencyType+":"+currencyAmount);
	}

	@Override
	public void setGameEvent(AkRoleParam roleParam, String eventName) {
		// Only logs the raw event name; nothing is reported.
		AKLogUtil.d("reyunPlugin:setEvent:"+eventName);
	}
	
	@Override
	public void setEvent(String eventName) {
		// Unrecognized names fall back to event_4. For example, "enterGame" becomes event_2, while
		// "shopOpen" stays event_4. A null eventName throws NullPointerException at the first
		// equals.
		String reyunEventName = "event_4";
		if(eventName.equals("createRole")) reyunEventName = "event_1";
		if(eventName.equals("enterGame")) reyunEventName = "event_2";
		if(eventName.equals("roleUpLevel")) reyunEventName = "event_3";
		
		ReYunTrack.setEvent(reyunEventName);
		AKLogUtil.d("reyunPlugin:setEvent:"+reyunEventName);
	}

	@Override
	public void exitSdk() {
		ReYunTrack.exitSdk();
		AKLogUtil.d("reyunPlugin:exitSdk:");
	}

	/**
	 * Lifecycle callbacks are empty, so the SDK gets no resume, pause or stop notifications from
	 * this plugin.
	 */
	@Override
	public void onResume() {
		
	}

	@Override
	public void onStop() {
		
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
	}

	@Override
	public void onStart() {
		
	}

	@Override
	public void onPause() {
		
	}

	@Override
	public void onDestroy() {
		
	}

	@Override
	public void onRestart() {
		
	}

	 /**
     * 玩家从所有渠道到达登录界面
     */
    @Override
    public void onLoginInter(String info) {
    	// Uses the same code that setEvent sends for "createRole", so ReYun receives the same
    	// event name for both calls.
    	ReYunTrack.setEvent("event_1");
    }

    /**
     * 玩家点击登录按钮
     */
    @Override
    public void onLoginBtn(String info) {
    	ReYunTrack.setEvent("event_2");
    }

    /**
     * 玩家到达注册界面
     */
    @Override
    public void onRegisterInter(String info) {
    	ReYunTrack.setEvent("event_3");
    }

    /**
     * 玩家点击注册按钮
     */
    @Override
    public void onRegisterBtn(String info) {
    	ReYunTrack.setEvent("event_4");
    }
}
