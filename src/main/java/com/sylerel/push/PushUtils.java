/*
 * Schedules a persisted periodic background job that runs JobPushService, and reports named events
 * to the SDK's event log. Both reporting methods read the user id, user name and current role from
 * static AkSDKConfig fields and hand them to dkmHttp with the event name. A missing role becomes
 * an empty AkRoleParam. trackEvent sends its values as one JSON string, while trackEventForParam
 * sends at most one key/value pair in a sorted map. Success and failure are only logged.
 */
package com.sylerel.push;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;

import cc.sylerel.framework.AkSDKConfig;
import cc.sylerel.framework.bean.AkRoleParam;
import cc.sylerel.framework.util.AKLogUtil;
import cc.sylerel.framework.util.StringUtil;
import cc.sylerel.framework.util.dkmHttp;
import cc.sylerel.openapi.AkSDK;

import java.util.HashMap;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * 推送工具类
 */
public class PushUtils {
    /**
     * 开始推送信息
     */
    public static void startPush(Context context, long taskTime){
        // A null context schedules nothing.
        if(context != null){
            JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            // The job id is fixed at 1, so each call replaces the job scheduled by the previous
            // one instead of adding another.
            JobInfo.Builder builder = new JobInfo.Builder(1,new ComponentName(context,JobPushService.class));
            // taskTime is the repeat interval in milliseconds.
            builder.setPeriodic(taskTime);
            // Keeps the job scheduled across device reboots.
            builder.setPersisted(true);
            jobScheduler.schedule(builder.build());
        }
    }

    public static void trackEvent(String eventName, Map<String, Object> eventValues) {
        AkSDK.getInstance().getActivity();
        // An empty event name is logged and nothing is sent.
        if (StringUtil.isEmpty(eventName)) {
            AKLogUtil.e("请传入事件名称 eventName = " + eventName);
            return;
        }
        String user_id = "";
        String user_name = "";
        try {
            user_id = AkSDKConfig.sNewUid;
            user_name = AkSDKConfig.sUserName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        AkRoleParam roleparam = AkSDKConfig.onEnterRoleInfo;
        // Falls back to an empty role so the getters below never run on null.
        if(AkSDKConfig.onEnterRoleInfo == null){
            roleparam = new AkRoleParam();
        }

        // Null values become an empty map, so ext is sent as "{}".
        Map<String, Object> sdkParam = eventValues == null ? new HashMap<String, Object>() : eventValues;
        JSONObject extJson = new JSONObject(sdkParam);
        String ext = extJson.toString();
        // The role level is turned into a string by concatenation, for example 5 becomes "5".
        dkmHttp.SdkEventLog("event", ext, eventName,user_id, user_name,roleparam.getRoleId(), ""+roleparam.getRoleLevel(), roleparam.getRoleName(),roleparam.getServerId(), roleparam.getServerName(),new dkmHttp.HttpCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                AKLogUtil.e("数据上报成功");
            }

            @Override
            public void onFail(JSONObject result) {
                AKLogUtil.e("数据上报失败");
            }

            @Override
            public void onMessage(String msg) {

            }

            @Override
            public void onComplete() {

            }
        });
    }

    public static void trackEventForParam(String eventName, String extName, String extParamStr) {
        AkSDK.getInstance().getActivity();
        if (StringUtil.isEmpty(eventName)) {
            AKLogUtil.e("请传入事件名称 eventName = " + eventName);
            return;
        }
        String user_id = "";
        String user_name = "";
        try {
            user_id = AkSDKConfig.sNewUid;
            user_name = AkSDKConfig.sUserName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        AkRoleParam roleparam = AkSDKConfig.onEnterRoleInfo;
        if(AkSDKConfig.onEnterRoleInfo == null){
            roleparam = new AkRoleParam();
        }
        SortedMap<String, String> paramsMapEx = new TreeMap<String, String>();
        // The pair is added only when both the name and the value are non-empty; otherwise an
        // empty map is sent.
        if(!StringUtil.isEmpty(extName)&&!StringUtil.isEmpty(extParamStr)){
            paramsMapEx.put(extName,extParamStr);
        }

        // Unlike trackEvent, the ext argument here is always an empty string, and the role is
        // passed as a whole object.
        dkmHttp.SdkEventLogForParam(paramsMapEx,roleparam, "event", "", eventName,user_id,user_name,new dkmHttp.HttpCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                AKLogUtil.e("数据上报成功");
            }

            @Override
            public void onFail(JSONObject result) {
                AKLogUtil.e("数据上报失败");
            }

            @Override
            public void onMessage(String msg) {

            }

            @Override
            public void onComplete() {

            }
        });

    }
}
