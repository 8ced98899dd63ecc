/*
 * Receives push SDK callbacks through PushMessageReceiver and keeps the latest registration id,
 * topic, alias, account and accept-time values in instance fields. It reports message events to
 * the backend through dkmHttp.SdkPush. An arrived notification with a nonzero msgId is reported
 * with type 8. A clicked one is parsed into a PushBean, reported with type 2 and broadcast to
 * NotificationBroadcastReceiver as notification_clicked. A successful register result sends the
 * registration id through SdkPushSign when it differs from the id cached in the pushid
 * preferences, and that cache is written only when the server reports success.
 */
package com.sylerel.mi.push;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cc.sylerel.framework.AkSDKConfig;
import cc.sylerel.framework.util.AKLogUtil;
import cc.sylerel.framework.util.SharePreferencesHelper;
import cc.sylerel.framework.util.StringUtil;
import cc.sylerel.framework.util.dkmHttp;

import com.sylerel.model.PushBean;
import com.sylerel.push.NotificationBroadcastReceiver;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * 小米推送消息接收器
 */

public class DkmMiPushMessageReceiver extends PushMessageReceiver {
    /**
     * Tag passed to the AKLogUtil calls that take one. It is public and non-final, so any class
     * can reassign it.
     */
    public static String TAG = "DkmMPushiMessageReceiver";
    /**
     * sdkPushSign reads mRegId, so onReceiveRegisterResult must set it before calling that method.
     */
    private String mRegId;
    private String mMessage;
    private String mTopic;
    private String mAlias;
    private String mUserAccount;
    private String mStartTime;
    private String mEndTime;
    private long mResultCode = -1;
    private String mReason;
    private String mCommand;

    //接受OfficialXiaoMiPush透传的消息
    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage miPushMessage) {
        AKLogUtil.d(TAG, "onReceivePassThroughMessage is called. " + miPushMessage.toString());
        // Pass-through content is only stored and logged. No report or broadcast follows.
        mMessage = miPushMessage.getContent();
        // Only the first non-empty value of topic, alias and user account, checked in that order,
        // is stored. The other fields keep their earlier values.
        if (!TextUtils.isEmpty(miPushMessage.getTopic())) {
            mTopic = miPushMessage.getTopic();
        } else if (!TextUtils.isEmpty(miPushMessage.getAlias())) {
            mAlias = miPushMessage.getAlias();
        } else if (!TextUtils.isEmpty(miPushMessage.getUserAccount())) {
            mUserAccount = miPushMessage.getUserAccount();
        }
        AKLogUtil.d(TAG, "onReceivePassThroughMessage getContent = " + mMessage);
    }

    //推送OfficialXiaoMiPush的消息被点击
    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage miPushMessage) {
        AKLogUtil.d(TAG, "onNotificationMessageClicked is called. " + miPushMessage.toString());
        mMessage = miPushMessage.getContent();
        if (!TextUtils.isEmpty(miPushMessage.getTopic())) {
            mTopic = miPushMessage.getTopic();
        } else if (!TextUtils.isEmpty(miPushMessage.getAlias())) {
            mAlias = miPushMessage.getAlias();
        } else if (!TextUtils.isEmpty(miPushMessage.getUserAccount())) {
            mUserAccount = miPushMessage.getUserAccount();
        }
        AKLogUtil.d(TAG, "onNotificationMessageClicked getContent = " + mMessage);
        try {
            // Content that is not a JSON object throws here and lands in the catch block, so
            // neither the report nor the broadcast happens.
            JSONObject pushJSONObject = new JSONObject(mMessage);
            int msgId = pushJSONObject.optInt("msgId",0);
            String title = pushJSONObject.optString("title","");
            String desc = pushJSONObject.optString("desc","");
            int type = pushJSONObject.optInt("type",0);
            String h5GameUrl = pushJSONObject.optString("url_game","");
            String h5NoticeUrl = pushJSONObject.optString("url_notice","");
            String packageName = pushJSONObject.optString("pkg_name","");
            String gameDownLoadUrl = pushJSONObject.optString("game_down_url","");
            int gameDownLoadType = pushJSONObject.optInt("game_down_type",0);
            int gameDownLoadShow = pushJSONObject.optInt("game_down_show",0);
            int gameDownLoadClick = pushJSONObject.optInt("game_down_click",0);
            int size = pushJSONObject.optInt("size",0);
            // Only this field defaults to null; the other text fields default to an empty string.
            String gameDownLoadTitle =pushJSONObject.optString("game_down_title",null);

            PushBean pushBean = new PushBean();
            pushBean.setMessageID(msgId);
            pushBean.setTitle(title);
            pushBean.setContent(desc);
            pushBean.setType(type);
            pushBean.setH5GameUrl(h5GameUrl);
            pushBean.setH5NoticeUrl(h5NoticeUrl);
            pushBean.setPackageName(packageName);
            pushBean.setGameDownLoadUrl(gameDownLoadUrl);
            pushBean.setGameDownLoadType(gameDownLoadType);
            pushBean.setGameDownLoadShow(gameDownLoadShow);
            pushBean.setGameDownLoadClick(gameDownLoadClick);
            pushBean.setSize(size);
            pushBean.setGameDownLoadTitle(gameDownLoadTitle);

            // Unlike the arrival handler, the click report is sent even when msgId is 0.
            SortedMap<String, String> sdkParam = new TreeMap<String, String>();
            sdkParam.put("msg_id", msgId+"");
            // Type 2 keeps the click report apart from the type 8 report sent on arrival.
            sdkParam.put("type", "2");

            AKLogUtil.d("xiaomi SdkPush");

           dkmHttp.SdkPush(sdkParam,AkSDKConfig.sUid,AkSDKConfig.sUserName, null, new dkmHttp.HttpCallback() {
               @Override
               public void onSuccess(JSONObject data) {
                   AKLogUtil.d("xiaomi SdkPush onSuccess");
               }

               @Override
               public void onMessage(String data) {
               }

               @Override
               public void onFail(JSONObject data) {

               }

               @Override
               public void onComplete() {

               }
           });
            // The broadcast does not depend on the report's outcome, because the report callbacks
            // ignore the result.
            Intent intentClick = new Intent(context, NotificationBroadcastReceiver.class);
            intentClick.setAction("notification_clicked");
            intentClick.putExtra("pushbean",pushBean);
            context.sendBroadcast(intentClick);
        }catch (Exception e){
            e.printStackTrace();
            // Errors are both printed and logged at error level under TAG.
            AKLogUtil.e(TAG,"e = "+e.toString());
        }
    }

    //接受通知栏消息
    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage miPushMessage) {
        AKLogUtil.d(TAG, "onNotificationMessageArrived is called. " + miPushMessage.toString());
        if (!TextUtils.isEmpty(miPushMessage.getTopic())) {
            mTopic = miPushMessage.getTopic();
        } else if (!TextUtils.isEmpty(miPushMessage.getAlias())) {
            mAlias = miPushMessage.getAlias();
        } else if (!TextUtils.isEmpty(miPushMessage.getUserAccount())) {
            mUserAccount = miPushMessage.getUserAccount();
        }

        // The content is parsed here directly; mMessage is not updated for arrived notifications.
        String msg = miPushMessage.getContent();
        try {
            JSONObject jsonObj = new JSONObject(msg);

            int msgId = jsonObj.optInt("msgId",0);
            // An absent, zero or non-numeric msgId means no report is sent.
            if(msgId != 0){
                SortedMap<String, String> sdkParam = new TreeMap<String, String>();
                sdkParam.put("msg_id", msgId + "");
                sdkParam.put("type", "8");

                AKLogUtil.d("xiaomi SdkPush");

                dkmHttp.SdkPush(sdkParam,AkSDKConfig.sUid,AkSDKConfig.sUserName, null, new dkmHttp.HttpCallback() {
                    @Override
                    public void onSuccess(JSONObject data) {
                        AKLogUtil.d("xiaomi SdkPush onSuccess");
                    }

                    @Override
                    public void onMessage(String data) {
                    }

                    @Override
                    public void onFail(JSONObject data) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //OfficialXiaoMiPush命令执行结果
    @Override
    public void onCommandResult(Context context, MiPushCommandMessage miPushCommandMessage) {
        AKLogUtil.d(TAG, "onCommandResult is called. " + miPushCommandMessage.toString());

        String command = miPushCommandMessage.getCommand();
        List<String> arguments = miPushCommandMessage.getCommandArguments();
        // Missing or short argument lists give null instead of throwing. For the arguments [id],
        // cmdArg1 is id and cmdArg2 is null.
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);

        if ("register".equals(command)) {
            // Result code 0 counts as success; any other code leaves the fields unchanged.
            if (miPushCommandMessage.getResultCode() == 0L) {
                // This only updates mRegId. Sending the id to the server happens only in
                // onReceiveRegisterResult.
                mRegId = cmdArg1;
                AKLogUtil.d(TAG, "onCommandResult mRegId =" + mRegId);
            }
        } else if ("set-alias".equals(command)) {

            if (miPushCommandMessage.getResultCode() == 0L) {
                mAlias = cmdArg1;
            }
        } else if ("unset-alias".equals(command)) {
            if (miPushCommandMessage.getResultCode() == 0L) {
                mAlias = cmdArg1;
            }
        } else if ("subscribe-topic".equals(command)) {
            if (miPushCommandMessage.getResultCode() == 0L) {
                mTopic = cmdArg1;
            }
        } else if ("unsubscibe-topic".equals(command)) {
            if (miPushCommandMessage.getResultCode() == 0L) {
                mTopic = cmdArg1;
            }
        } else if ("accept-time".equals(command)) {
            if (miPushCommandMessage.getResultCode() == 0L) {
                // accept-time carries two arguments, start then end, which are read into the two
                // time fields.
                mStartTime = cmdArg1;
                mEndTime = cmdArg2;
            }
        }
    }

    //OfficialXiaoMiPush注册结果
    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage miPushCommandMessage) {
        AKLogUtil.d(TAG, "onReceiveRegisterResult is called. " + miPushCommandMessage.toString());
        String command = miPushCommandMessage.getCommand();
        List<String> arguments = miPushCommandMessage.getCommandArguments();
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);
        if ("register".equals(command)) {
            if (miPushCommandMessage.getResultCode() == 0L) {
                mRegId = cmdArg1;
                AKLogUtil.d(TAG, "onReceiveRegisterResult mRegId =" + mRegId);
                // The id cached under pushid/regId is compared with the new one. An empty cache or
                // a different id triggers a request, so a restart with the same id sends nothing.
                String localRegId = SharePreferencesHelper.getInstance().getCommonPreferences(context, Context.MODE_PRIVATE, "pushid", "regId","");
                if (StringUtil.isEmpty(localRegId)){
                    sdkPushSign(context);
                }else {
                    if(!localRegId.equals(mRegId)){
                       sdkPushSign(context);
                    }
                }
            }
        }
    }

    private void sdkPushSign(final Context context){
        // The id is copied into a final local so the success callback caches exactly the id that
        // was sent, even if mRegId changes before the response arrives.
        final String regId = mRegId;
        AKLogUtil.d("xiaomi SdkPushSign in");
        SortedMap<String, String> sdkParam = new TreeMap<String, String>();
        sdkParam.put("push_id", mRegId);
        sdkParam.put("type", "2");

        // Only the parameter map and callback are non-null here. The SdkPush calls also pass
        // AkSDKConfig.sUid and sUserName.
        dkmHttp.SdkPushSign(sdkParam,null,null, null, new dkmHttp.HttpCallback() {
            @Override
            public void onSuccess(JSONObject data) {
                AKLogUtil.d("xiaomi SdkPushSign onSuccess");
                SharePreferencesHelper.getInstance().setCommonPreferences(context, Context.MODE_PRIVATE, "pushid", "regId",regId);//上报成功才记为已上报
            }

            @Override
            public void onMessage(String data) {
                AKLogUtil.d("xiaomi SdkPushSign onMessage");
            }

            @Override
            public void onFail(JSONObject data) {
                // A failure caches nothing, so the next register result with the same id sends it
                // again.
                AKLogUtil.d("xiaomi SdkPushSign onFail");
            }

            @Override
            public void onComplete() {
                AKLogUtil.d("onComplete");
            }
        });

        AKLogUtil.d("xiaomi SdkPushSign out");

    }

}
