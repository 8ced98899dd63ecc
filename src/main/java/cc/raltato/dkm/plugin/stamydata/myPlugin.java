/*
 * Implements the statistics hooks. Most of them only write debug logs. Five tracking methods
 * (init, login screen and button, register screen and button) each POST a device and game
 * parameter map to AK_URL with m=API_UserTrack. sendParam builds a fresh map on each call from
 * platform config, device info and the current SDK activity. Each caller then adds an add_time
 * taken from a staPublic timestamp and a type string. The only state is the account id saved at
 * login success, which appears only in the game payment logs. Exceptions while building or
 * starting a request are caught and logged, so callers never see them.
 */
package cc.raltato.dkm.plugin.stamydata;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import cc.sylerel.framework.AkSDKConfig;
import cc.sylerel.framework.bean.AkPayParam;
import cc.sylerel.framework.bean.AkRoleParam;
import cc.sylerel.framework.plugin.IStatistics;
import cc.sylerel.framework.util.AKHttpApi;
import cc.sylerel.framework.util.AKLogUtil;
import cc.sylerel.framework.util.DeviceUtil;
import cc.sylerel.framework.util.PlatformConfig;
import cc.sylerel.framework.util.SharePreferencesHelper;
import cc.sylerel.framework.utils.http.IHttpRequestJsonCallBack;
import cc.sylerel.openapi.AkSDK;
import cc.raltato.dkm.plugin.staPublic.staPublic;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class myPlugin implements IStatistics{
	/**
	 * Stays "" until setLoginSuccessBusiness runs, so payment logs written before login show an
	 * empty account id.
	 */
	private String mAccountId = "";
	public myPlugin() {
		
	}

	public myPlugin(Activity context) {
		
	}

	@Override
	public void onResume() {
		
	}

	@Override
	public void setRegisterWithAccountID(String accountID) {
		AKLogUtil.d("myPlugin:setRegisterWithAccountID:"+accountID);
	}

	@Override
	public void setLoginSuccessBusiness(String accountID) {
		mAccountId = accountID;
		AKLogUtil.d("myPlugin:setLoginSuccessBusiness:"+accountID);
	}

	@Override
	public void setPaymentStart(String iapName, String iapID, String currencyType, float currencyAmount) {
		AKLogUtil.d("myPlugin:setPaymentStart:"+iapName+":"+iapID+":"+currencyType+":"+currencyAmount);
	}

	@Override
	public void setPayment(String iapName, String iapID, String currencyType, float currencyAmount) {
		AKLogUtil.d("myPlugin:setPayment:"+iapName+":"+iapID+":"+currencyType+":"+currencyAmount);
	}

	@Override
	public void setGamePaymentStart(AkRoleParam role, AkPayParam payParam,
			String iapName, String iapID, String currencyType,
			float currencyAmount, float virtualCoinAmount, String paymentType,
			int rewardAmount) {
		
		// Converts the amount to integer hundredths by truncation, for example 6.0 gives 600 and
		// 12.5 gives 1250. The result is only logged.
		int iAmount = (int)(currencyAmount*100);
		AKLogUtil.d("myPlugin:setGamePaymentStart:"+mAccountId+":"+iapName+":"+iapID+":"+currencyType+":"+iAmount);
	}

	@Override
	public void setGamePayment(AkRoleParam role, AkPayParam payParam,
			String iapName, String iapID, String currencyType,
			float currencyAmount, float virtualCoinAmount, String paymentType,
			int rewardAmount) {
		AKLogUtil.d("myPlugin:setPayment:"+mAccountId+":"+iapName+":"+iapID+":"+currencyType+":"+currencyAmount);
	}
	@Override
	public void setGameEvent(AkRoleParam role,String eventName) {
		AKLogUtil.d("myPlugin:setEvent:"+eventName);
	}

	@Override
	public void setEvent(String eventName) {
		// Whether or not the name matches a branch, every event only reaches the log below. A null
		// eventName throws here before anything is logged.
		if(eventName.equals("createRole")){
			
		}
		else if(eventName.equals("enterGame")){
			
		}
		else if(eventName.equals("roleUpLevel")){
			
		}
		AKLogUtil.d("myPlugin:setEvent:"+eventName);
	}
	@Override
	public void onPause() {
		
	}

	@Override
	public void exitSdk() {
		AKLogUtil.d("myPlugin:exitSdk:");
	}

	@Override
	public void onLoginInter(String Extra) {
		try{
			// sendParam returns a new map each time, so add_time and type never carry over between
			// requests.
			Map<String, String> paramObj = sendParam();
			// String concatenation turns the staPublic timestamp into the add_time text.
			paramObj.put("add_time",staPublic.logintime+"");
			paramObj.put("type","onLoginInter");
			String strRequestURL = AkSDKConfig.AK_URL+"?m=API_UserTrack";
			AKHttpApi aKHttpApi = new AKHttpApi();
			// The callback only logs the JSON reply, and nothing from the response is stored.
			aKHttpApi.send(AKHttpApi.ProxySdkHttpMethod.POST, strRequestURL,paramObj, new IHttpRequestJsonCallBack() {
				@Override
				public void callBack(JSONObject jsObj) {
					AKLogUtil.i("myPlugin_onLoginInter:", jsObj.toString());
					
				}
			});
		}catch(Exception e){
			// This catches failures from sendParam, such as a missing SDK activity, as well as
			// from starting the send. The event is then dropped with only this log line.
			AKLogUtil.d("onLoginInter error");
		}
	}
	@Override
	public void onLoginBtn(String Extra) {
		try{
			// Same request as onLoginInter, differing only in the add_time source and the type
			// value.
			Map<String, String> paramObj = sendParam();
			paramObj.put("add_time",staPublic.loginBtntime+"");
			paramObj.put("type","onLoginBtn");
			String strRequestURL = AkSDKConfig.AK_URL+"?m=API_UserTrack";
			AKHttpApi aKHttpApi = new AKHttpApi();
			aKHttpApi.send(AKHttpApi.ProxySdkHttpMethod.POST, strRequestURL,paramObj, new IHttpRequestJsonCallBack() {
				@Override
				public void callBack(JSONObject jsObj) {
					AKLogUtil.i("myPlugin_onLoginBtn:", jsObj.toString());
				}
			});
		}catch(Exception e){
			AKLogUtil.d("onLoginBtn error");
		}
	
	}
	@Override
	public void onRegisterInter(String Extra) {
		try{
			// Same request shape again, stamped with staPublic.regtime and type "onRegisterInter".
			Map<String, String> paramObj = sendParam();
			paramObj.put("add_time",staPublic.regtime+"");
			paramObj.put("type","onRegisterInter");
			String strRequestURL = AkSDKConfig.AK_URL+"?m=API_UserTrack";
			AKHttpApi aKHttpApi = new AKHttpApi();
			aKHttpApi.send(AKHttpApi.ProxySdkHttpMethod.POST, strRequestURL,paramObj, new IHttpRequestJsonCallBack() {
				@Override
				public void callBack(JSONObject jsObj) {
					AKLogUtil.i("myPlugin_onRegisterInter:", jsObj.toString());
				}
			});
		}catch(Exception e){
			AKLogUtil.d("onRegisterInter error");
		}
	
	}
	@Override
	public void onRegisterBtn(String Extra) {
		try{
			// Same request shape, stamped with staPublic.regBtntime and type "onRegisterBtn".
			Map<String, String> paramObj = sendParam();
			paramObj.put("add_time",staPublic.regBtntime+"");
			paramObj.put("type","onRegisterBtn");
			String strRequestURL = AkSDKConfig.AK_URL+"?m=API_UserTrack";
			AKHttpApi aKHttpApi = new AKHttpApi();
			aKHttpApi.send(AKHttpApi.ProxySdkHttpMethod.POST, strRequestURL,paramObj, new IHttpRequestJsonCallBack() {
				@Override
				public void callBack(JSONObject jsObj) {
					AKLogUtil.i("myPlugin_onRegisterBtn:", jsObj.toString());
				}
			});
		}catch(Exception e){
			AKLogUtil.d("onRegisterBtn error");
		}
	}
	@Override
	public void onCreate(Bundle bundle) {	
	
	}

	@Override
	public void onStart() {
	
	}

	@Override
	public void onStop() {
	
	}

	@Override
	public void onDestroy() {
	
	}

	@Override
	public void onRestart() {
	
	}


	@Override
	public void initWithKeyAndChannelId(Context ctx, String appKey,String channelId) {
		String szChannelId = PlatformConfig.getInstance().getData("AK_CHANNEL_ID", "_default_");
		try{
			Map<String, String> paramObj = sendParam();
			// The init request is stamped with staPublic.initimte and sent with type "init".
			paramObj.put("add_time",staPublic.initimte+"");
			paramObj.put("type","init");
			String strRequestURL = AkSDKConfig.AK_URL+"?m=API_UserTrack";
			AKHttpApi aKHttpApi = new AKHttpApi();
			aKHttpApi.send(AKHttpApi.ProxySdkHttpMethod.POST, strRequestURL,paramObj, new IHttpRequestJsonCallBack() {
				@Override
				public void callBack(JSONObject jsObj) {
					AKLogUtil.i("myPlugin_initWithKeyAndChannelId:", jsObj.toString());
				}
			});
		}catch(Exception e){
			AKLogUtil.d("onLoginInter error");
		}
		AKLogUtil.d("myPlugin:initWithKeyAndChannelId");
	}
	/**
	 * Each call reads the config anew, with defaults of "" for game id, partner id and package and
	 * "0" for channel and inter mode. It needs AkSDK's activity to be non-null, because its
	 * package name and network type are read from it. The second "device" put writes the same "1"
	 * again, and idfv is always sent empty.
	 */
	public Map<String, String> sendParam() {
        Map<String, String> paramObj = new HashMap<String, String>();
        paramObj.put("game_id", PlatformConfig.getInstance().getData("AK_GAMEID", ""));
        paramObj.put("partner_id", PlatformConfig.getInstance().getData("AK_PARTNERID", ""));
        paramObj.put("ad_code", PlatformConfig.getInstance().getData("AK_CHANNEL_ID", "0"));
        paramObj.put("game_pkg", PlatformConfig.getInstance().getData("AK_GAME_PKG", ""));
        paramObj.put("uuid", DeviceUtil.getImei());
        paramObj.put("idfv", "");
        paramObj.put("inter_mode", PlatformConfig.getInstance().getData("AK_INTER_MODE", "0"));
        paramObj.put("mac", DeviceUtil.getMac());
        paramObj.put("device", "1");
        paramObj.put("net_type", cc.sylerel.framework.utils.DeviceUtil.getNetWork(AkSDK.getInstance().getActivity()));
        paramObj.put("os_ver", android.os.Build.VERSION.RELEASE);
        paramObj.put("sdk_ver", "7.01");
        paramObj.put("vCode", DeviceUtil.getVersionCode());
        paramObj.put("vName", DeviceUtil.getVersionName());
        // The install flag comes from the private preferences file "SyleRelSdkData" under key
        // "SyleRelSdkInstall", and is "1" whenever nothing has been stored there.
        String iFirstInstall = SharePreferencesHelper.getInstance().getCommonPreferences(AkSDK.getInstance().getActivity(), Context.MODE_PRIVATE, "SyleRelSdkData", "SyleRelSdkInstall","1");
        paramObj.put("install", iFirstInstall);
        paramObj.put("package", AkSDK.getInstance().getActivity().getPackageName());
        paramObj.put("existuser", AkSDKConfig.AK_SEXISTUSER);
        paramObj.put("device", "1");
        paramObj.put("dname", DeviceUtil.getDeviceName());
        paramObj.put("oneuuid", DeviceUtil.getOneDeviceId());	
        // The login state is sent as "1" or "0" rather than as a boolean.
        paramObj.put("isLogin", AkSDKConfig.getInstance().isLogin()?"1":"0");	
        return paramObj;
    }
}
