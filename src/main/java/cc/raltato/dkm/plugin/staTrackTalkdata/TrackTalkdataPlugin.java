/*
 * Reports registration, login, completed game payments and role creation to the TalkingData AppCpa
 * SDK through the framework's IStatistics interface. initWithKeyAndChannelId starts the SDK with a
 * key and channel from PlatformConfig. setLoginSuccessBusiness then stores the account in
 * mAccountId, which setGamePayment attaches to every pay report, so payments made before a login
 * carry an empty account. Plain payment reports, game payment starts, game events and exit are
 * only logged, and the lifecycle hooks do nothing.
 */
package cc.raltato.dkm.plugin.staTrackTalkdata;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import cc.sylerel.framework.AkSDKConfig;
import cc.sylerel.framework.bean.AkPayParam;
import cc.sylerel.framework.bean.AkRoleParam;
import cc.sylerel.framework.plugin.IStatistics;
import cc.sylerel.framework.util.AKLogUtil;
import cc.sylerel.framework.util.PlatformConfig;
import cc.sylerel.openapi.AkSDK;

import com.tendcloud.appcpa.Order;
import com.tendcloud.appcpa.TalkingDataAppCpa;

public class TrackTalkdataPlugin implements IStatistics {
    /**
     * Holds the last account passed to setLoginSuccessBusiness; it starts as an empty string and
     * is never cleared by this class.
     */
    private String mAccountId = "";

    public TrackTalkdataPlugin() {
    }

    public TrackTalkdataPlugin(Activity act) {
    }


    /**
     * @param act       Context
     * @param appId     String
     * @param Channel   String
     * @Title：initWithKeyAndChannelId
     * @Description: 初始化talkingdata
     */
    @Override
    public void initWithKeyAndChannelId(Context act, String appId, String Channel) {
        // None of the arguments are used. The SDK is started with AkSDK's current activity, the
        // AK_TALKINGDATAIDTRACK key (empty if missing) and the AK_CHANNEL_ID channel, which falls
        // back to _default_ and overwrites the Channel parameter.
        String tarcktdid = PlatformConfig.getInstance().getData("AK_TALKINGDATAIDTRACK", "");
        Channel = PlatformConfig.getInstance().getData("AK_CHANNEL_ID", "_default_");
        TalkingDataAppCpa.init(AkSDK.getInstance().getActivity(), tarcktdid, Channel);
        AKLogUtil.d("TrackTalkdataPlugin:initWithKeyAndChannelId");
    }

    /**
     * @Title：setRegisterWithAccountID
     * @Description: 上报注册
     * @param accountId
     **/
    @Override
    public void setRegisterWithAccountID(String accountId) {
        TalkingDataAppCpa.onRegister(accountId);
        AKLogUtil.d("TrackTalkdataPlugin:setRegisterWithAccountID:" + accountId);
    }
    /**
     * @Title：setLoginSuccessBusiness
     * @Description: SDK登录接口被调用
     * @param account   String
     */
    @Override
    public void setLoginSuccessBusiness(String account) {
        // Saved so that later setGamePayment reports carry this account; a second login replaces
        // it.
        mAccountId = account;
        TalkingDataAppCpa.onLogin(account);
        AKLogUtil.d("TrackTalkdataPlugin:setLoginSuccessBusiness:" + account);
    }
    /**
     * @param transactionId:    交易号
     * @param paymentType:      支付类型
     * @param currencyType:     币种
     * @param currencyAmount:   支付数量
     * 充值草稿计费点
     */
    @Override
    public void setPaymentStart(String transactionId, String paymentType, String currencyType, float currencyAmount) {
        // Payment starts are only logged; nothing goes to TalkingData.
        AKLogUtil.d("TrackTalkdataPlugin:setPaymentStart:" + transactionId + ":" + paymentType + ":" + currencyType + ":" + currencyAmount);
    }


    /**
     * @param transactionId:    交易号
     * @param paymentType:      支付类型
     * @param currencyType:     币种
     * @param currencyAmount:   支付数量
     * 普通用户充值订单计费点
     */
    @Override
    public void setPayment(String transactionId, String paymentType, String currencyType, float currencyAmount) {
        AKLogUtil.d("TrackTalkdataPlugin:setPayment:" + transactionId + ":" + paymentType + ":" + currencyType + ":" + currencyAmount);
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
     * 游戏用户充值草稿计费点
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
        // The amount is converted to hundredths and rounded to the nearest int, so 6.48f becomes
        // 648; it is used only in the log here.
        int iAmount = Math.round(currencyAmount * 100);
        AKLogUtil.d("TrackTalkdataPlugin:setGamePaymentStart:" + mAccountId + ":" + transactionId + ":" + paymentType + ":" + currencyType + ":" + iAmount);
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
     * 游戏用户充值订单计费点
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
        // Uses the same hundredths conversion as setGamePaymentStart: 30.0f becomes 3000, which
        // serves as both the order total and the pay amount.
        int iAmount = Math.round(currencyAmount * 100);
        // payParam must be non-null or this throws NullPointerException. Its price is cast to int
        // without scaling to hundredths, so 30 stays 30 while the order total above is 3000.
        Order order = Order.
                createOrder(transactionId, iAmount, currencyType).
                addItem(payParam.getProductId(), "Product", payParam.getProductName(), (int) payParam.getPrice(), iapAmount);
        // The account is whatever the last login stored, or empty if no login was reported.
        TalkingDataAppCpa.onPay(mAccountId, transactionId, iAmount, currencyType, paymentType, order);
        AKLogUtil.d("TrackTalkdataPlugin:setPayment:" + mAccountId + ":" + transactionId + ":" + paymentType + ":" + currencyType + ":" + iAmount);
    }

    /**
     * @param roleParam  AkRoleParam
     * @param eventName  String
     */
    @Override
    public void setGameEvent(AkRoleParam roleParam, String eventName) {
      // Game events with role data are only logged.
      AKLogUtil.d("TrackTalkdataPlugin:setEvent:" + eventName);
    }

    /**
     * @Title：setEvent
     * @Description: 设置事件
     * @param name:String
     **/
    @Override
    public void setEvent(String name) {
        // Only createRole reaches TalkingData, and only when AkSDKConfig.onEnterRoleInfo is set;
        // its toString() text is what onCreateRole receives. A null name throws
        // NullPointerException at the first equals call.
        if (name.equals("createRole")) {
            if (AkSDKConfig.onEnterRoleInfo != null)
                TalkingDataAppCpa.onCreateRole(AkSDKConfig.onEnterRoleInfo.toString());
        }
        if (name.equals("enterGame")) {
        }
        if (name.equals("roleUpLevel")) {
        }
     AKLogUtil.d("TrackTalkdataPlugin:setEvent:" + name);
    }

    @Override
    public void exitSdk() {
      // Exit only logs; the TalkingData SDK is not told to stop.
      AKLogUtil.d("TrackTalkdataPlugin:exitSdk:");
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
        // The four login and register UI hooks map in order to TalkingData custom events 1 to 4;
        // the info string is dropped.
        TalkingDataAppCpa.onCustEvent1();
    }

    @Override
    public void onLoginBtn(String info) {
        TalkingDataAppCpa.onCustEvent2();
    }

    @Override
    public void onRegisterInter(String info) {
        TalkingDataAppCpa.onCustEvent3();
    }

    @Override
    public void onRegisterBtn(String info) {
        TalkingDataAppCpa.onCustEvent4();
    }

}
