/*
 * Connects the host SDK's statistics callbacks to the TeaAgent/AppLog analytics library. Setup
 * only stores ids and registers the plugin, and the analytics agent itself starts lazily on the
 * first of onCreate, onResume or onPause, guarded by isInit. A string flag in the private
 * "toutiaoConfig" preferences, written from the server response in initSuccessData, controls
 * behaviour: "0" skips agent startup and "2" stops purchase reporting. Register, login and
 * game-payment-start calls are sent through EventUtils and TeaAgent, while the other callbacks
 * only log.
 */
package cc.raltato.dkm.plugin.toutiaodata;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import cc.sylerel.framework.bean.AkPayParam;
import cc.sylerel.framework.bean.AkRoleParam;
import cc.sylerel.framework.plugin.AkPublicPlugin;
import cc.sylerel.framework.plugin.IPublicPlugin;
import cc.sylerel.framework.plugin.IStatistics;
import cc.sylerel.framework.util.AKLogUtil;
import cc.sylerel.framework.util.PlatformConfig;
import cc.sylerel.framework.utils.x;
import cc.sylerel.openapi.AkSDK;

import com.ss.android.common.applog.AppLog;
import com.ss.android.common.applog.TeaAgent;
import com.ss.android.common.applog.TeaConfigBuilder;
import com.ss.android.common.lib.EventUtils;

import org.json.JSONObject;

public class toutiaoPlugin extends IPublicPlugin implements IStatistics {

    private String mAid;
    private String mChannel;
    private String mChannelId;
    private String mAppId;
    /**
     * Set to true before initTouTiao runs, so startup is attempted at most once per instance, even
     * when flag "0" makes that attempt return early.
     */
    private boolean isInit = false;

    public toutiaoPlugin(){
    }

    public toutiaoPlugin(Activity context){
    }

    /**
     * Only records the ids and registers with AkPublicPlugin; the analytics agent is started
     * later, by the first lifecycle callback.
     */
    @Override
    public void initWithKeyAndChannelId(Context act, String appId, String channelId) {
        AkPublicPlugin.getInstance().addPlugin(this);
        mAppId = appId;
        mChannelId = channelId;
        AKLogUtil.d("toutiaoPlugin:initWithKeyAndChannelId");
    }


    /**
     * Reads the stored flag, then builds the TeaAgent config from PlatformConfig values: the
     * lowercased AK_GAME_PKG as app name, AK_CHANNEL_ID as channel and the parsed AK_TouTiaoID as
     * aid.
     */
    private void initTouTiao(){
        AKLogUtil.d("toutiaoPlugin:initTouTiao");
        Activity activity = AkSDK.getInstance().getActivity();
        String flag = "1";
        try{
            SharedPreferences sp1 = activity.getSharedPreferences("toutiaoConfig", Context.MODE_PRIVATE);
            // Defaults to "1" when nothing is stored yet or the preferences can't be opened (for
            // example with no current activity), so startup goes ahead unless "0" was saved.
            flag = sp1.getString("flag", "1");
        }catch (Exception e){
            e.printStackTrace();
        }
        // The flag is read once, at the first lifecycle call, so it is whatever initSuccessData
        // last stored, possibly in an earlier run if the server response hasn't arrived yet.
        if("0".equals(flag)){
            AKLogUtil.d("toutiaoPlugin:initTouTiao -> flag: 0");
            return;
        }
        //这里的aid和channel产品需要配置自己创建
        mAid = PlatformConfig.getInstance().getData("AK_TouTiaoID", "");
        mChannel = PlatformConfig.getInstance().getData("AK_CHANNEL_ID", "_default_");
        AKLogUtil.d("toutiaoPlugin:initWithKeyAndChannelId:" + mAid + ":" + mChannel);
        String logFile = PlatformConfig.getInstance().getData("AK_GAME_PKG", "");
        logFile = logFile.toLowerCase();
        int aid=0;
        try{
            // A missing or non-numeric AK_TouTiaoID (its default is "") throws here and leaves aid
            // at 0.
            aid = Integer.parseInt(mAid);
        }catch (Exception e){
            e.printStackTrace();
        }
        //初始化统计
        AppLog.setDebug(false);/** TODO:如接入方需要修改，则设置为true，默认为false**/
        TeaAgent.init(TeaConfigBuilder.create(x.app())
                .setAppName(logFile)
                .setChannel(mChannel)
                .setAid(aid)
                .createTeaConfig());

    }

    @Override
    public void initSuccessData(JSONObject jsObj) {
        initSaveFlag(jsObj);
    }

    /**
     * Stores data.is_toutiao_sdk from the init response as the flag that initTouTiao and
     * setGamePaymentStart read back.
     */
    private void initSaveFlag(JSONObject js){
        String is_toutiao_sdk = "1";
        SharedPreferences sp1 = null;
        try{
            JSONObject dataJs = new JSONObject();
            // Without a "data" object an empty one is used, so the flag falls back to "1".
            if(js.has("data")){
                dataJs = js.getJSONObject("data");
            }
            if(dataJs.has("is_toutiao_sdk")){
                is_toutiao_sdk = dataJs.getString("is_toutiao_sdk");
            }else{
                is_toutiao_sdk = "1";
            }
            Activity activity = AkSDK.getInstance().getActivity();
            sp1 = activity.getSharedPreferences("toutiaoConfig", Context.MODE_PRIVATE);
            AKLogUtil.e("toutiaoPlugin:"+js.toString());
            SharedPreferences.Editor ed = sp1.edit();
            ed.putString("flag", is_toutiao_sdk);
            ed.apply();

        }catch (Exception e1){
            e1.printStackTrace();
            // If the failure came after the preferences were opened, "1" is written. If it came
            // earlier, the stored flag is left as it was.
            if(sp1 != null) {
                SharedPreferences.Editor ed1 = sp1.edit();
                ed1.putString("flag", "1");
                ed1.apply();
            }
        }
        Log.e("toutiao", "is_toutiao_sdk的值为："+ is_toutiao_sdk);
    }

    @Override
    public void setRegisterWithAccountID(String accountID) {
        //注册（必传）
        EventUtils.setRegister("官方sdk", true);
        AKLogUtil.d("toutiaoPlugin:setRegisterWithAccountID:" + accountID);
    }

    @Override
    public void setLoginSuccessBusiness(String accountID) {
        //登录
        EventUtils.setLogin("官方sdk", true);
        // Links later analytics events to this account id.
        TeaAgent.setUserUniqueID(accountID); /** TODO:如接入方没有用户ID，可设置为null**/
        AKLogUtil.d("toutiaoPlugin:setLoginSuccessBusiness:" + accountID);
    }

    @Override
    public void setPaymentStart(String transactionId, String paymentType, String currencyType, float currencyAmount) {
        AKLogUtil.d("toutiaoPlugin:setPaymentStart:" + transactionId + ":" + paymentType + ":" + currencyType + ":" + currencyAmount);

    }

    @Override
    public void setPayment(String transactionId, String paymentType, String currencyType, float currencyAmount) {
        AKLogUtil.d("toutiaoPlugin:setPayment:" + transactionId + ":" + paymentType + ":" + currencyType + ":" + currencyAmount);
    }

    @Override
    public void setGamePaymentStart(AkRoleParam roleParam, AkPayParam payParam, String transactionId, String paymentType, String currencyType, float currencyAmount, float virtualCoinAmount, String iapName, int iapAmount) {
        Activity activity = AkSDK.getInstance().getActivity();
        String flag = "1";
        try{
            SharedPreferences sp1 = activity.getSharedPreferences("toutiaoConfig", Context.MODE_PRIVATE);
            flag = sp1.getString("flag", "1");
        }catch (Exception e){
            e.printStackTrace();
        }
        // Only flag "2" is checked here. With "0", purchases are still sent through EventUtils
        // even though agent startup was skipped.
        if("2".equals(flag)){
            AKLogUtil.d("toutiaoPlugin:setGamePaymentStart -> flag: 2");
            return;
        }
        //付款开始(广告主通过下单完成充值时使用，必传)
        //充值金额单位为元
        double amount = Math.ceil(payParam.getPrice()/10.0); /** TODO:如接入方需要详细，例如6元和7元区别报的话可modify**/
        int amountInt = (int)amount;
        // Clamps the reported amount to at least 1: a price of 5 gives ceil(0.5) = 1, and 0 or
        // negative prices also report 1.
        if(amountInt<=1){
            amountInt = 1;
        }
        // Reports a quantity of 1, a fixed channel label and success true, with currencyType
        // passed through.
        EventUtils.setPurchase(payParam.getProductDesc(), payParam.getProductName(),
                payParam.getProductId() /** TODO:如接入方ID很多，可用name**/
                , 1, "官方sdk", currencyType,true, amountInt);

        AKLogUtil.d("toutiaoPlugin:setGamePaymentStart:" + transactionId + ":" + paymentType + ":" + currencyType + ":" + amountInt);
    }

    /**
     * Nothing is sent here, and the log reuses the setPayment tag.
     */
    @Override
    public void setGamePayment(AkRoleParam roleParam, AkPayParam payParam, String transactionId, String paymentType, String currencyType, float currencyAmount, float virtualCoinAmount, String iapName, int iapAmount) {
        AKLogUtil.d("toutiaoPlugin:setPayment:" + transactionId + ":" + paymentType + ":" + currencyType + ":" + currencyAmount);
    }

    @Override
    public void setGameEvent(AkRoleParam roleParam, String eventName) {
        AKLogUtil.d("toutiaoPlugin:setEvent:" + eventName);
    }

    @Override
    public void setEvent(String event) {
        AKLogUtil.d("toutiaoPlugin:setEvent");
    }

    @Override
    public void exitSdk() {
        AKLogUtil.d("toutiaoPlugin:exitSdk:");
    }

    @Override
    public void onResume() {
        // Whichever of onCreate, onResume or onPause runs first starts the agent; the same guard
        // is repeated in all three.
        if(!isInit){
            isInit = true;
            initTouTiao();
            AKLogUtil.d("toutiaoPlugin:onResume -> initTouTiao");
        }
        // Forwarded on every resume, including the first one right after startup.
        TeaAgent.onResume(AkSDK.getInstance().getActivity());
    }

    @Override
    public void onStop() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if(!isInit){
            isInit = true;
            initTouTiao();
            AKLogUtil.d("toutiaoPlugin:onCreate -> initTouTiao");
        }
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onPause() {
        if(!isInit){
            isInit = true;
            initTouTiao();
            AKLogUtil.d("toutiaoPlugin:onPause -> initTouTiao");
        }
        // Paired with the onResume forwarding, using the current activity from AkSDK.
        TeaAgent.onPause(AkSDK.getInstance().getActivity());
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onRestart() {

    }

    @Override
    public void onLoginInter(String s) {

    }

    @Override
    public void onLoginBtn(String s) {

    }

    @Override
    public void onRegisterInter(String s) {

    }

    @Override
    public void onRegisterBtn(String s) {

    }
}
