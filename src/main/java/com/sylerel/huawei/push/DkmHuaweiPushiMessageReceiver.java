/*
 * Receives callbacks from the push agent through PushEventReceiver and reports them to the SDK
 * backend via dkmHttp. A pass-through message is reported by its numeric id with type 9. An opened
 * notification is cancelled, parsed into a PushBean, sent to NotificationBroadcastReceiver as a
 * notification_clicked broadcast and reported with type 3. A new or changed token is registered
 * with SdkPushSign and cached in the pushid preferences only after the server reports success, so
 * onToken keeps sending it until one registration succeeds.
 */
package com.sylerel.huawei.push;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cc.sylerel.framework.AkSDKConfig;
import cc.sylerel.framework.util.AKLogUtil;
import cc.sylerel.framework.util.SharePreferencesHelper;
import cc.sylerel.framework.util.StringUtil;
import cc.sylerel.framework.util.dkmHttp;

import com.sylerel.model.PushBean;
import com.sylerel.push.NotificationBroadcastReceiver;
import com.huawei.android.pushagent.PushReceiver;
import com.huawei.android.pushagent.api.PushEventReceiver;

import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 接收华为推送消息监听器
 */

public class DkmHuaweiPushiMessageReceiver extends PushEventReceiver {

    @Override
    public boolean onPushMsg(Context context, byte[] msg, Bundle bundle) {
        try {
            // 解析华为的透传消息
            String content = new String(msg, "UTF-8");
            AKLogUtil.d(content);
            if (StringUtil.isEmpty(content))
                return false;

            JSONObject jsonObj = new JSONObject(content);
            if(jsonObj == null)
                return false;

            // The id is read from the content key, not msgId as in notification payloads. A
            // missing or non-numeric value gives 0, and 0 means nothing is reported.
            int msgId = jsonObj.optInt("content",0);
            if(msgId != 0){
                // TreeMap keeps the parameters ordered by key (msg_id, then type), which matches
                // the SortedMap type that SdkPush takes.
                SortedMap<String, String> sdkParam = new TreeMap<String, String>();
                sdkParam.put("msg_id", msgId + "");
                sdkParam.put("type", "9");

                // The report is fire-and-forget: every callback is empty, so a failed request is
                // neither retried nor logged here.
                dkmHttp.SdkPush(sdkParam,AkSDKConfig.sUid,AkSDKConfig.sUserName, null, new dkmHttp.HttpCallback() {
                    @Override
                    public void onSuccess(JSONObject data) {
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
        }catch (Exception e){
            e.printStackTrace();
        }

        // Returns false on every path, including after a successful report.
        return false;
    }

    @Override
    public void onEvent(Context context, PushReceiver.Event event, Bundle extras) {
        if (PushReceiver.Event.NOTIFICATION_OPENED.equals(event)) {
            // A notification id of 0 is treated as absent, so in that case nothing is cancelled
            // from the tray.
            int notifyId = extras.getInt("pushNotifyId", 0);
            if (0 != notifyId)
            {
                NotificationManager nm = (NotificationManager) context
                        .getSystemService(Context.NOTIFICATION_SERVICE);
                nm.cancel(notifyId);
            }
            String content = "收到通知附加消息： "
                    + extras.getString("pushMsg");

            AKLogUtil.d(content);

            try {
                // pushMsg must hold a JSON array. When the key is missing, the default "[]" gives
                // an empty array, jsonObj stays null and nothing further happens.
                JSONArray array = new JSONArray( extras.getString("pushMsg", "[]"));
                JSONObject jsonObj = null;

                // Each pass overwrites jsonObj, so only the last object of the array is used. For
                // [{"msgId":5},{"msgId":7}] the bean gets msgId 7.
                for(int i = 0; i < array.length(); i++){
                    jsonObj = array.getJSONObject(i);
                }

                if(jsonObj != null){
                    int msgId = jsonObj.optInt("msgId",0);
                    String title = jsonObj.optString("title","");
                    String desc = jsonObj.optString("desc","");
                    int type = jsonObj.optInt("type",0);
                    String h5GameUrl = jsonObj.optString("url_game","");
                    String h5NoticeUrl = jsonObj.optString("url_notice","");
                    String packageName = jsonObj.optString("pkg_name","");
                    String gameDownLoadUrl = jsonObj.optString("game_down_url","");
                    int gameDownLoadType = jsonObj.optInt("game_down_type",0);
                    int gameDownLoadShow = jsonObj.optInt("game_down_show",0);
                    int gameDownLoadClick = jsonObj.optInt("game_down_click",0);
                    int size = jsonObj.optInt("size",0);
                    // game_down_title defaults to null rather than an empty string, unlike the
                    // other text fields.
                    String gameDownLoadTitle = jsonObj.optString("game_down_title",null);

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
                    // With msgId 0 the bean is built but is neither broadcast nor reported.
                    if(msgId != 0){
                        Intent intentClick = new Intent(context, NotificationBroadcastReceiver.class);
                        intentClick.setAction("notification_clicked");
                        // putExtra only accepts the bean because PushBean is Serializable or
                        // Parcelable, so that type must stay one of the two.
                        intentClick.putExtra("pushbean",pushBean);
                        context.sendBroadcast(intentClick);

                        SortedMap<String, String> sdkParam = new TreeMap<String, String>();
                        sdkParam.put("msg_id", msgId + "");
                        // Type 3 keeps this report apart from the type 9 that onPushMsg sends for
                        // the same msg_id.
                        sdkParam.put("type", "3");

                        AKLogUtil.d("huawei SdkPush");

                        dkmHttp.SdkPush(sdkParam,AkSDKConfig.sUid,AkSDKConfig.sUserName, null, new dkmHttp.HttpCallback() {
                            @Override
                            public void onSuccess(JSONObject data) {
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
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else if (PushReceiver.Event.PLUGINRSP.equals(event)) {
            // reportType 1 and 2 get labelled prefixes. Any other value, including the -1 default,
            // logs only the success flag.
            int type = extras.getInt("reportType", -1);
            boolean isReportSucess = extras.getBoolean(
                    "isReportSuccess", false);
            String reportTypeStr = "";

            if (1 == type) {
                reportTypeStr = "LBS report result :";
            } else if (2 == type) {
                reportTypeStr = "TAG report result :";
            }
            AKLogUtil.d(reportTypeStr + isReportSucess);
        }
        // The superclass hook runs for every event type, after the handling above.
        super.onEvent(context, event, extras);
    }

    @Override
    public void onToken(Context context, String token, Bundle extras) {
        String belongId = extras.getString("belongId");
        String content = "获取token和belongId成功，token = " + token + ",belongId = "+belongId;
        AKLogUtil.d(content);

        // The last token accepted by the server is kept under pushid/token. An empty cached value
        // means no registration has succeeded yet.
        String localToken = SharePreferencesHelper.getInstance().getCommonPreferences(context, Context.MODE_PRIVATE, "pushid", "token","");
        // A request is sent only when no token is cached or the cached one differs, so an
        // unchanged token causes no request.
        if(StringUtil.isEmpty(localToken)){
            sdkPushSign(context, token);
        }else {
            if(!localToken.equals(token)){
                sdkPushSign(context, token);
            }
        }
    }

    private void sdkPushSign(final Context context, final String token){
        AKLogUtil.d("huawei SdkPushSign in");
        SortedMap<String, String> sdkParam = new TreeMap<String, String>();
        // The raw token is sent with type 3. The Mi receiver sends its registration id with type
        // 2.
        sdkParam.put("push_id", token);
        sdkParam.put("type", "3");

        // Only the parameter map and callback are non-null here. The SdkPush calls also pass
        // AkSDKConfig.sUid and sUserName.
        dkmHttp.SdkPushSign(sdkParam,null,null, null, new dkmHttp.HttpCallback() {
            @Override
            public void onSuccess(JSONObject data) {
                AKLogUtil.d("huawei SdkPushSign onSuccess");
                SharePreferencesHelper.getInstance().setCommonPreferences(context, Context.MODE_PRIVATE, "pushid", "token",token);//上报成功才记为已上报
            }

            @Override
            public void onMessage(String data) {
            }

            @Override
            public void onFail(JSONObject data) {
                // A failure caches nothing, so the next onToken with the same token sends it
                // again.
                AKLogUtil.d("huawei SdkPushSign onFail");
            }

            @Override
            public void onComplete() {
                AKLogUtil.d("huawei SdkPushSign onComplete");
            }
        });

        AKLogUtil.d("huawei SdkPushSign out");
    }
}
