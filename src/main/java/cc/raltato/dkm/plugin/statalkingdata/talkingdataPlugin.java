/*
 * Forwards the game SDK's statistics callbacks to TalkingData's game analytics library.
 * Initialisation reads the TalkingData id and channel from PlatformConfig. The payment callbacks
 * report a virtual-currency charge request and its success, linked by the transaction id. Role
 * events build a TalkingData account from role info held in static AkSDKConfig fields. Resume and
 * pause pass the SDK's current activity to TalkingData, the login and register funnel callbacks
 * send custom events with a shared set of fields, and most other callbacks only log.
 */
package cc.raltato.dkm.plugin.statalkingdata;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import cc.sylerel.framework.AkSDKConfig;
import cc.sylerel.framework.bean.AkPayParam;
import cc.sylerel.framework.bean.AkRoleParam;
import cc.sylerel.framework.plugin.IStatistics;
import cc.sylerel.framework.util.AKLogUtil;
import cc.sylerel.framework.util.DeviceUtil;
import cc.sylerel.framework.util.PlatformConfig;
import cc.sylerel.openapi.AkSDK;
import cc.raltato.dkm.plugin.staPublic.staPublic;

import com.tendcloud.tenddata.TDGAAccount;
import com.tendcloud.tenddata.TDGAVirtualCurrency;
import com.tendcloud.tenddata.TalkingDataGA;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class talkingdataPlugin implements IStatistics {

	private boolean isActive = true;
	
	public talkingdataPlugin() {
	}

	public talkingdataPlugin(Activity context) {
		
	}
	
	@Override
	public void initWithKeyAndChannelId(Context act, String appId, String channelId) {
		String gameSta = PlatformConfig.getInstance().getData("AK_TALKINGDATAID","");
		// When AK_STATYPE is not configured, the channel falls back to "_default_" so init still
		// gets a channel label.
		String gameChannel = PlatformConfig.getInstance().getData("AK_STATYPE","_default_");
		TalkingDataGA.init(act, gameSta, gameChannel);
		AKLogUtil.d("talkingdataPlugin:initWithKeyAndChannelId:"+gameSta+":"+gameChannel);
	}

	@Override
	public void setRegisterWithAccountID(String accountId) {
		AKLogUtil.d("talkingdataPlugin:setRegisterWithAccountID:"+accountId);
	}

	@Override
	public void setLoginSuccessBusiness(String accountId) {
		AKLogUtil.d("talkingdataPlugin:setLoginSuccessBusiness:"+accountId);
	}

	@Override
	public void setPaymentStart(String transactionId, String paymentType, String currencyType, float currencyAmount) {
		AKLogUtil.d("talkingdataPlugin:setPaymentStart:"+transactionId+":"+paymentType+":"+currencyType+":"+currencyAmount);
	}

	@Override
	public void setPayment(String transactionId, String paymentType, String currencyType, float currencyAmount) {
		AKLogUtil.d("talkingdataPlugin:setPayment:"+transactionId+":"+paymentType+":"+currencyType+":"+currencyAmount);
	}

	@Override
	public void setGamePaymentStart(AkRoleParam roleParam, AkPayParam payParam, String transactionId, String paymentType, String currencyType, float currencyAmount, float virtualCoinAmount, String iapName, int iapAmount) {
		
		// The rate comes from config as text with fallback "1", which leaves the virtual amount
		// equal to the real amount.
		String virtualCurrencyRate = PlatformConfig.getInstance().getData("AK_VIRTUALCURRENCY_RATE","1");
		double virtualCurrencyAmount = currencyAmount;
		try{
			// The rate is parsed as a whole number, so a value like "1.5" throws, is only printed,
			// and the virtual amount keeps the unscaled currencyAmount.
			long lVirtualCurrencyRate = Long.parseLong(virtualCurrencyRate);
			// For example, a rate of "10" and a currencyAmount of 6.0 give 10 * 6.0 = 60.0 virtual
			// currency.
			virtualCurrencyAmount = lVirtualCurrencyRate*currencyAmount;
		}catch(NumberFormatException e){
			e.printStackTrace();
		}
		
		// Arguments in order: transaction id, item name, real amount, currency type, scaled
		// virtual amount and payment type.
		TDGAVirtualCurrency.onChargeRequest(transactionId,iapName,currencyAmount,currencyType,virtualCurrencyAmount,paymentType);
		AKLogUtil.d("talkingdataPlugin:setGamePaymentStart:"+transactionId+":"+paymentType+":"+currencyType+":"+currencyAmount+":"+virtualCurrencyRate);
	}

	@Override
	public void setGamePayment(AkRoleParam roleParam, AkPayParam payParam, String transactionId, String paymentType, String currencyType, float currencyAmount, float virtualCoinAmount, String iapName, int iapAmount) {
		// Only the transaction id is sent, so it must equal the id given to onChargeRequest in
		// setGamePaymentStart for the charge to be matched.
		TDGAVirtualCurrency.onChargeSuccess(transactionId);
		AKLogUtil.d("talkingdataPlugin:setPayment:"+transactionId+":"+paymentType+":"+currencyType+":"+currencyAmount);
	}

	@Override
	public void setGameEvent(AkRoleParam roleParam, String eventName) {
		
		// Names are matched exactly and independently, so an unrecognised name is only logged; a
		// null eventName throws here before anything is reported.
		if(eventName.equals("createRole")){
			 // Each branch reads its role data from a separate static field and skips reporting
			 // when that field is null.
			 if(AkSDKConfig.onCreateRoleInfo != null){
				// The account key joins server id and role id with an underscore, e.g. server 3
				// and role 1001 give "3_1001", so one role id on two servers stays two accounts.
				String strAccount = AkSDKConfig.onCreateRoleInfo.getServerId()+"_"+AkSDKConfig.onCreateRoleInfo.getRoleId();
				TDGAAccount account = TDGAAccount.setAccount(strAccount);
				account.setAccountName(AkSDKConfig.onCreateRoleInfo.getRoleName());
				account.setGameServer(AkSDKConfig.onCreateRoleInfo.getServerName());
				account.setLevel(AkSDKConfig.onCreateRoleInfo.getRoleLevel());
				// Only the createRole path sets the account type to REGISTERED; later events
				// update the same key without changing the type.
				account.setAccountType(TDGAAccount.AccountType.REGISTERED);
			}
		}
		
		if(eventName.equals("enterGame")){
			if(AkSDKConfig.onEnterRoleInfo != null){
				String strAccount = AkSDKConfig.onEnterRoleInfo.getServerId()+"_"+AkSDKConfig.onEnterRoleInfo.getRoleId();
				TDGAAccount account = TDGAAccount.setAccount(strAccount);
				account.setAccountName(AkSDKConfig.onEnterRoleInfo.getRoleName());
				account.setGameServer(AkSDKConfig.onEnterRoleInfo.getServerName());
				account.setLevel(AkSDKConfig.onEnterRoleInfo.getRoleLevel());
			}
		}
		
		if(eventName.equals("roleUpLevel")){
			if(AkSDKConfig.onLevelUpRoleInfo != null){
				String strAccount = AkSDKConfig.onLevelUpRoleInfo.getServerId()+"_"+AkSDKConfig.onLevelUpRoleInfo.getRoleId();
				TDGAAccount account = TDGAAccount.setAccount(strAccount);
				account.setAccountName(AkSDKConfig.onLevelUpRoleInfo.getRoleName());
				// Level-up refreshes name and level only; the server name set on create or enter
				// is left as is.
				account.setLevel(AkSDKConfig.onLevelUpRoleInfo.getRoleLevel());
			}
		}
		
		AKLogUtil.d("talkingdataPlugin:setGameEvent:"+eventName);
	}
	
	@Override
	public void setEvent(String eventName) {
		AKLogUtil.d("talkingdataPlugin:setEvent:"+eventName);
	}
	
	@Override
	public void exitSdk() {
		AKLogUtil.d("talkingdataPlugin:exitSdk:");
	}

	@Override
	public void onResume() {
		// If the SDK has no activity yet, the resume is skipped without notice, and onPause below
		// does the same, so a pair may be reported unbalanced.
		if(AkSDK.getInstance().getActivity() != null){
			TalkingDataGA.onResume(AkSDK.getInstance().getActivity());
		}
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
		if(AkSDK.getInstance().getActivity() != null){
			TalkingDataGA.onPause(AkSDK.getInstance().getActivity());
		}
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
    	// Any failure while building or sending the event is caught and dropped, so analytics
    	// errors never reach the login flow.
    	try {
			 Map<String, Object> map = new HashMap<String, Object>();
			 map.put("game_id", PlatformConfig.getInstance().getData("AK_GAMEID",""));
			 map.put("partner_id", PlatformConfig.getInstance().getData("AK_PARTNERID",""));
			 map.put("ad_code", PlatformConfig.getInstance().getData("AK_CHANNEL_ID","0"));
			 map.put("game_pkg", PlatformConfig.getInstance().getData("AK_GAME_PKG",""));
			 map.put("dname", DeviceUtil.getDeviceName());
			 map.put("oneuid", DeviceUtil.getOneDeviceId());
			 // The time comes from a shared static field in staPublic rather than from the info
			 // argument.
			 map.put("add_time", staPublic.logintime);
			 // The login state is sent as the string "1" or "0", not as a boolean.
			 map.put("isLogin", (AkSDKConfig.getInstance().isLogin() ? "1":"0"));
			 TalkingDataGA.onEvent("onLoginInter", map);
		} catch (Exception e) {
		}
    }

    /**
     * 玩家点击登录按钮
     */
    @Override
    public void onLoginBtn(String info) {
    	// Same field set as onLoginInter; only the time field and the event name differ.
    	try {
			 Map<String, Object> map = new HashMap<String, Object>();
			 map.put("game_id", PlatformConfig.getInstance().getData("AK_GAMEID",""));
			 map.put("partner_id", PlatformConfig.getInstance().getData("AK_PARTNERID",""));
			 map.put("ad_code", PlatformConfig.getInstance().getData("AK_CHANNEL_ID","0"));
			 map.put("game_pkg", PlatformConfig.getInstance().getData("AK_GAME_PKG",""));
			 map.put("dname", DeviceUtil.getDeviceName());
			 map.put("oneuid", DeviceUtil.getOneDeviceId());
			 map.put("add_time", staPublic.loginBtntime);
			 map.put("isLogin", (AkSDKConfig.getInstance().isLogin() ? "1":"0"));
			 TalkingDataGA.onEvent("onLoginBtn", map);
		} catch (Exception e) {
		}
    }

    /**
     * 玩家到达注册界面
     */
    @Override
    public void onRegisterInter(String info) {
    	
    	long timestamp = 0;
    	try {
			// A non-JSON info string throws JSONException, which is caught, leaving timestamp at
			// 0.
			JSONObject jsObj = new JSONObject(info);
			if(jsObj.has("timestamp")){
				timestamp = jsObj.getLong("timestamp");
			}
		} catch (JSONException e1) {
		}
    	
        try {
			 Map<String, Object> map = new HashMap<String, Object>();
			 map.put("game_id", PlatformConfig.getInstance().getData("AK_GAMEID",""));
			 map.put("partner_id", PlatformConfig.getInstance().getData("AK_PARTNERID",""));
			 map.put("ad_code", PlatformConfig.getInstance().getData("AK_CHANNEL_ID","0"));
			 map.put("game_pkg", PlatformConfig.getInstance().getData("AK_GAME_PKG",""));
			 map.put("dname", DeviceUtil.getDeviceName());
			 map.put("oneuid", DeviceUtil.getOneDeviceId());
			 // The time sent is staPublic.regtime, the same shared-field source used by the other
			 // funnel events.
			 map.put("add_time", staPublic.regtime);
			 map.put("isLogin", (AkSDKConfig.getInstance().isLogin() ? "1":"0"));
			 TalkingDataGA.onEvent("onRegisterInter", map);
		} catch (Exception e) {
		}
    }

    /**
     * 玩家点击注册按钮
     */
    @Override
    public void onRegisterBtn(String info) {
    	// Same structure as the other funnel events, using the register button time and the
    	// "onRegisterBtn" event name.
    	try {
			 Map<String, Object> map = new HashMap<String, Object>();
			 map.put("game_id", PlatformConfig.getInstance().getData("AK_GAMEID",""));
			 map.put("partner_id", PlatformConfig.getInstance().getData("AK_PARTNERID",""));
			 map.put("ad_code", PlatformConfig.getInstance().getData("AK_CHANNEL_ID","0"));
			 map.put("game_pkg", PlatformConfig.getInstance().getData("AK_GAME_PKG",""));
			 map.put("dname", DeviceUtil.getDeviceName());
			 map.put("oneuid", DeviceUtil.getOneDeviceId());
			 map.put("add_time", staPublic.regBtntime);
			 map.put("isLogin", (AkSDKConfig.getInstance().isLogin() ? "1":"0"));
			 TalkingDataGA.onEvent("onRegisterBtn", map);
		} catch (Exception e) {
		}
    }
}
