/*
 * Receives push events from the Getui SDK as a GTIntentService. A transmitted message's payload is
 * read as JSON and copied into a PushBean. When the payload carries a non-zero msgId, the bean is
 * broadcast to NotificationBroadcastReceiver as a click and the message id is reported to the
 * server. When the SDK hands over a client id, it is registered with the server unless it matches
 * the id saved in shared preferences. The id is saved there only after registration succeeds.
 */
package com.sylerel.getui.push;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import cc.sylerel.framework.AkSDKConfig;
import cc.sylerel.framework.util.AKLogUtil;
import cc.sylerel.framework.util.SharePreferencesHelper;
import cc.sylerel.framework.util.StringUtil;
import cc.sylerel.framework.util.dkmHttp;

import com.sylerel.model.PushBean;
import com.sylerel.push.NotificationBroadcastReceiver;
import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTTransmitMessage;

import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONObject;

public class DkmGetuiIntentService extends GTIntentService {


    /**
     * Tag used for logcat output while handling payloads.
     */
    private static final String TAG = "GetuiSdkDemo";

    private static int cnt;

    @Override
    public void onReceiveServicePid(Context context, int pid) {

    }

    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage msg) {
        msg.getAppid();
        msg.getTaskId();
        msg.getMessageId();
        byte[] payload = msg.getPayload();
        msg.getPkgName();
        msg.getClientId();


        // A null payload is logged and otherwise ignored; nothing is broadcast or reported.
        if (payload == null) {
            Log.e(TAG, "receiver payload = null");
        } else {
            // Decodes with the platform default charset, which is UTF-8 on Android.
            String data = new String(payload);
            Log.d(TAG, "receiver payload = " + data);

            try {

                JSONObject pushJSONObject = new JSONObject(data);
                // Missing keys fall back to defaults instead of throwing: 0 for numbers, an empty
                // string for text, and null for game_down_title. A message without msgId therefore
                // yields 0 and skips the broadcast and report below.
                int msgId = pushJSONObject.optInt("msgId", 0);
                String title = pushJSONObject.optString("title", "");
                String desc = pushJSONObject.optString("desc", "");
                int type = pushJSONObject.optInt("type", 0);
                String h5GameUrl = pushJSONObject.optString("url_game", "");
                String h5NoticeUrl = pushJSONObject.optString("url_notice", "");
                String packageName = pushJSONObject.optString("pkg_name", "");


                String gameDownLoadUrl = pushJSONObject.optString("game_down_url", "");
                int gameDownLoadType = pushJSONObject.optInt("game_down_type", 0);
                int gameDownLoadShow = pushJSONObject.optInt("game_down_show", 0);
                int gameDownLoadClick = pushJSONObject.optInt("game_down_click", 0);
                int size = pushJSONObject.optInt("size", 0);
                String gameDownLoadTitle = pushJSONObject.optString("game_down_title", null);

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

                // A zero msgId, for example from a payload of {"title":"hi"}, still builds the
                // bean but sends neither the broadcast nor the report.
                if (msgId != 0) {
                    //点击上报
                    Intent intentClick = new Intent(context, NotificationBroadcastReceiver.class);
                    intentClick.setAction("notification_clicked");
                    // The bean travels as an intent extra, so PushBean must be Serializable or
                    // Parcelable for this call to compile.
                    intentClick.putExtra("pushbean", pushBean);
                    context.sendBroadcast(intentClick);

                    // A TreeMap keeps parameter keys in sorted order, so msg_id comes before type
                    // whenever the map is iterated.
                    SortedMap<String, String> sdkParam = new TreeMap<String, String>();
                    sdkParam.put("msg_id", msgId + "");
                    sdkParam.put("type", "4");

                    AKLogUtil.d("getui SdkPush");
                    // The report uses the current user id and name from AkSDKConfig. Its callbacks
                    // ignore the result, so a failed report is neither retried nor logged here.
                    dkmHttp.SdkPush(sdkParam, AkSDKConfig.sUid, AkSDKConfig.sUserName, null, new dkmHttp.HttpCallback() {
                        @Override
                        public void onSuccess(JSONObject json) {
                        }

                        @Override
                        public void onMessage(String msg) {

                        }

                        @Override
                        public void onFail(JSONObject json) {

                        }

                        @Override
                        public void onComplete() {
                        }
                    });
                }


            } catch (Exception e) {
                e.printStackTrace();
                AKLogUtil.e(TAG, "e = " + e.toString());
            }
        }
    }

    @Override
    public void onReceiveClientId(Context context, String clientid) {
        AKLogUtil.d("getui onReceiveClientId clientid = " + clientid);
        // Reads the last id that registered successfully; the empty-string default means none has
        // yet.
        String localClientid = SharePreferencesHelper.getInstance().getCommonPreferences(context, Context.MODE_PRIVATE, "pushid", "clientid", "");
        // Registers when nothing is stored or the id has changed. For example, stored "abc" with
        // received "abc" skips the call, while stored "abc" with received "xyz" sends "xyz".
        if (StringUtil.isEmpty(localClientid)) {
            sdkPushSign(context, clientid);
        } else {
            if (!localClientid.equals(clientid)) {
                sdkPushSign(context, clientid);
            }
        }
    }

    /**
     * Sends the client id with type "4" to dkmHttp.SdkPushSign, passing no user id or name.
     */
    private void sdkPushSign(final Context context, final String clientid) {
        AKLogUtil.d("getui in SdkPushSign ");
        SortedMap<String, String> sdkParam = new TreeMap<String, String>();
        sdkParam.put("push_id", clientid);
        sdkParam.put("type", "4");

        dkmHttp.SdkPushSign(sdkParam, null, null, null, new dkmHttp.HttpCallback() {
            @Override
            public void onSuccess(JSONObject json) {

                AKLogUtil.d("getui SdkPushSign onSuccess");
                // Because the id is saved only here, a failed registration leaves the old value in
                // place, so the next onReceiveClientId call tries again.
                SharePreferencesHelper.getInstance().setCommonPreferences(context, Context.MODE_PRIVATE, "pushid", "clientid", clientid);//上报成功才记为已上报

            }

            @Override
            public void onMessage(String msg) {
                AKLogUtil.d("getui SdkPushSign onMessage");
            }

            @Override
            public void onFail(JSONObject json) {
                AKLogUtil.d("getui SdkPushSign onFail");
            }

            @Override
            public void onComplete() {
                AKLogUtil.d("getuiSdkPushSign onComplete");
            }
        });
        AKLogUtil.d("getui out SdkPushSign ");

    }

    @Override
    public void onReceiveOnlineState(Context context, boolean b) {
        AKLogUtil.d("getui onReceiveOnlineState  ");

    }

    @Override
    public void onReceiveCommandResult(Context context, GTCmdMessage gtCmdMessage) {
        AKLogUtil.d("getui onReceiveCommandResult  ");

    }
}
