/*
 * Reports account, payment and custom events to the Reyun TrackingIO statistics SDK through the
 * framework's IStatistics interface. initWithKeyAndChannelId reads the app key and channel from
 * PlatformConfig and starts TrackingIO. The register, login, plain payment, event and exit calls
 * each forward to the matching TrackingIO static method and write a debug log line. The game-level
 * payment and game-event methods only log, and the lifecycle hooks do nothing.
 */
package cc.raltato.dkm.plugin.reyunTarckingio;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import cc.sylerel.framework.bean.AkPayParam;
import cc.sylerel.framework.bean.AkRoleParam;
import cc.sylerel.framework.plugin.IStatistics;
import cc.sylerel.framework.util.AKLogUtil;
import cc.sylerel.framework.util.PlatformConfig;

import com.reyun.sdk.TrackingIO;

/**
 * @Description 热云统计
 */
public class TrackingIOPlugin implements IStatistics {

    /**
     * Both constructors keep no state; the activity argument is ignored, and all configuration is
     * read later in initWithKeyAndChannelId.
     */
    public TrackingIOPlugin(Activity act) {

    }

    public TrackingIOPlugin() {

    }

    /**
     * @param act     Context
     * @param appId
     * @param Channel
     * @Title：initWithKeyAndChannelId
     * @Description 初始化热云
     */
    @Override
    public void initWithKeyAndChannelId(Context act, String appId, String Channel) {

        // The appId and Channel arguments are not used for setup: the key comes from the
        // AK_TrackingIOID config entry, empty if absent, and the channel parameter is overwritten
        // with AK_CHANNEL_ID, falling back to _default_, so a caller-supplied channel never
        // reaches TrackingIO.
        String stareYunId = PlatformConfig.getInstance().getData("AK_TrackingIOID", "");
        Channel = PlatformConfig.getInstance().getData("AK_CHANNEL_ID", "_default_");
        TrackingIO.initWithKeyAndChannelId(act, stareYunId, Channel);
        AKLogUtil.d("TrackingIOPlugin:initWithKeyAndChannelId:" + stareYunId + ":" + Channel);
    }

    /**
     * @param accountId
     * @Title：setRegisterWithAccountID
     * @Description 上报注册
     */
    @Override
    public void setRegisterWithAccountID(String accountId) {
        // accountId is passed as given; no null or empty check is made here.
        TrackingIO.setRegisterWithAccountID(accountId);
        AKLogUtil.d("TrackingIOPlugin:setRegisterWithAccountID:" + accountId);
    }

    /**
     * @param accountId
     * @Title：setLoginSuccessBusiness
     * @Description 上报登录
     */
    @Override
    public void setLoginSuccessBusiness(String accountId) {
        TrackingIO.setLoginSuccessBusiness(accountId);
        AKLogUtil.d("TrackingIOPlugin:setLoginSuccessBusiness:" + accountId);
    }

    /**
     * @param transactionId      String
     * @param paymentType        String
     * @param currencyType       String
     * @param currencyAmount     float
     */
    @Override
    public void setPaymentStart(String transactionId, String paymentType, String currencyType, float currencyAmount) {
        // The float amount is forwarded without scaling; the TalkingData plugin instead converts
        // amounts to hundredths.
        TrackingIO.setPaymentStart(transactionId, paymentType, currencyType, currencyAmount);
        AKLogUtil.d("TrackingIOPlugin:setPaymentStart:" + transactionId + ":" + paymentType + ":" + currencyType + ":" + currencyAmount);
    }

    /**
     * @param transactionId      String
     * @param paymentType        String
     * @param currencyType       String
     * @param currencyAmount     float
     */
    @Override
    public void setPayment(String transactionId, String paymentType, String currencyType, float currencyAmount) {
        TrackingIO.setPayment(transactionId, paymentType, currencyType, currencyAmount);
        AKLogUtil.d("TrackingIOPlugin:setPayment:" + transactionId + ":" + paymentType + ":" + currencyType + ":" + currencyAmount);
    }

    /**
     * @param roleParam                 AkRoleParam
     * @param payParam                  AkPayParam
     * @param transactionId             String
     * @param paymentType               String
     * @param currencyType              String
     * @param currencyAmount            float
     * @param virtualCoinAmount         float
     * @param iapName                   String
     * @param iapAmount                 int
     */
    @Override
    public void setGamePaymentStart(AkRoleParam roleParam,
                                    AkPayParam payParam,
                                    String transactionId,
                                    String paymentType,
                                    String currencyType,
                                    float currencyAmount,
                                    float virtualCoinAmount,
                                    String iapName, int iapAmount) {
        // Game-level payment starts are only logged; nothing is sent to TrackingIO, and the role,
        // pay and item arguments are ignored.
        AKLogUtil.d("TrackingIOPlugin:setGamePaymentStart:" + transactionId + ":" + paymentType + ":" + currencyType + ":" + currencyAmount);
    }


    /**
     * @param roleParam                 AkRoleParam
     * @param payParam                  AkPayParam
     * @param transactionId             String
     * @param paymentType               String
     * @param currencyType              String
     * @param currencyAmount            float
     * @param virtualCoinAmount         float
     * @param iapName                   String
     * @param iapAmount                 int
     */
    @Override
    public void setGamePayment(AkRoleParam roleParam,
                               AkPayParam payParam,
                               String transactionId,
                               String paymentType,
                               String currencyType,
                               float currencyAmount,
                               float virtualCoinAmount,
                               String iapName, int iapAmount) {
        // Completed game payments are also only logged; the log label here is setPayment.
        AKLogUtil.d("TrackingIOPlugin:setPayment:" + transactionId + ":" + paymentType + ":" + currencyType + ":" + currencyAmount);
    }

    /**
     * @param roleParam  AkRoleParam
     * @param eventName  String
     */
    @Override
    public void setGameEvent(AkRoleParam roleParam, String eventName) {
        AKLogUtil.d("TrackingIOPlugin:setEvent:" + eventName);
    }

    /**
     * @param eventName  String
     */
    @Override
    public void setEvent(String eventName) {
        // Framework event names map to TrackingIO's numbered events: createRole gives event_1,
        // enterGame gives event_2 and roleUpLevel gives event_3. Any other name, such as logout,
        // keeps the default event_4. The checks are independent ifs, but the names are distinct,
        // so at most one matches. A null eventName throws NullPointerException at the first equals
        // call.
        String reyunEventName = "event_4";
            if (eventName.equals("createRole")) {
                reyunEventName = "event_1";
            }
            if (eventName.equals("enterGame")) {
                reyunEventName = "event_2";
            }
            if (eventName.equals("roleUpLevel")) {
                reyunEventName = "event_3";
            }
        TrackingIO.setEvent(reyunEventName);
        AKLogUtil.d("TrackingIOPlugin:setEvent:" + reyunEventName);
    }

    /**
     * @Title：exitSdk
     * @Description 退出SDK
     */
    @Override
    public void exitSdk() {
        // Forwards exit to TrackingIO; this class holds no state to clear.
        TrackingIO.exitSdk();
        AKLogUtil.d("TrackingIOPlugin:exitSdk:");
    }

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

    @Override
    public void onLoginInter(String info) {
        // The login and register UI hooks send the fixed events event_1 to event_4. These are the
        // same names setEvent produces for createRole, enterGame, roleUpLevel and other names, so
        // at the tracker the two sources share event names. The info string is not reported.
        TrackingIO.setEvent("event_1");
    }

    @Override
    public void onLoginBtn(String info) {
        TrackingIO.setEvent("event_2");
    }

    @Override
    public void onRegisterInter(String info) {
        TrackingIO.setEvent("event_3");
    }

    @Override
    public void onRegisterBtn(String info) {
        TrackingIO.setEvent("event_4");
    }
}
