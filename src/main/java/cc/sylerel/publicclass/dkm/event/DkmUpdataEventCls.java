/*
 * Sends tracking events through dkmHttp in three shapes: a free map turned into JSON text, one
 * key-value pair, or a caller's sorted map. Each method first reads the user id, user name and
 * entered role from the static fields of AkSDKConfig, using a new AkRoleParam when no role is set.
 * The JSON form goes to SdkEventLog with the role fields passed one by one. The other two go to
 * SdkEventLogForParam with the whole role object. Results only reach the log.
 */
package cc.sylerel.publicclass.dkm.event;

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

public class DkmUpdataEventCls {

    /**
     * 数据上报
     *
     * @param eventName   事件名称
     * @param eventValues 上报参数，map格式
     */
    public static void trackEvent(String eventName, Map<String, Object> eventValues) {

        // An empty event name stops the call here, so nothing is sent.
        if (StringUtil.isEmpty(eventName)) {
            AKLogUtil.e("请传入事件名称 eventName = " + eventName);
            return;
        }
        String user_id = "";
        String user_name = "";
        // If reading these fields throws, the empty strings stay as the values sent.
        try {
            user_id = AkSDKConfig.sNewUid;
            user_name = AkSDKConfig.sUserName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        AkRoleParam roleparam = AkSDKConfig.onEnterRoleInfo;

        if (AkSDKConfig.onEnterRoleInfo == null) {
            roleparam = new AkRoleParam();
        }

        // A null map becomes an empty JSON object, so the text sent is "{}"; a map holding lv=3 is
        // sent as {"lv":3}.
        JSONObject eventValuesJSON = new JSONObject(eventValues == null ? new HashMap<String, Object>() : eventValues);
        // The role level is turned into text by joining it with an empty string; success and
        // failure are only logged.
        dkmHttp.SdkEventLog("event", eventValuesJSON.toString(), eventName, user_id, user_name, roleparam.getRoleId(), roleparam.getRoleLevel() + "", roleparam.getRoleName(), roleparam.getServerId(), roleparam.getServerName(), new dkmHttp.HttpCallback() {
            @Override
            public void onSuccess(JSONObject data) {
                AKLogUtil.e("数据上报成功");
            }

            @Override
            public void onFail(JSONObject response) {
                AKLogUtil.e("数据上报失败");
            }

            @Override
            public void onMessage(String info) {
            }

            @Override
            public void onComplete() {
            }
        });
    }

    /**
     * 数据上报
     *
     * @param eventName     事件名称
     * @param extName       上报参数，key
     * @param extParamValue 上报参数，value
     */
    public static void trackEventForParam(String eventName, String extName, String extParamValue) {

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

        if (AkSDKConfig.onEnterRoleInfo == null) {
            roleparam = new AkRoleParam();
        }


        SortedMap<String, String> sdkParam = new TreeMap<String, String>();

        // The pair is added only when both key and value are non-empty; otherwise the event goes
        // out with an empty parameter map.
        if (!StringUtil.isEmpty(extName) && !StringUtil.isEmpty(extParamValue)) {
            sdkParam.put(extName, extParamValue);
        }

        dkmHttp.SdkEventLogForParam(sdkParam, roleparam, "event", "", eventName, user_id, user_name, new dkmHttp.HttpCallback() {
            @Override
            public void onSuccess(JSONObject data) {
                AKLogUtil.e("数据上报成功");
            }

            @Override
            public void onFail(JSONObject response) {
                AKLogUtil.e("数据上报失败");
            }

            @Override
            public void onMessage(String info) {
            }

            @Override
            public void onComplete() {
            }
        });
    }

    /**
     * 数据上报
     *
     * @param eventName
     * @param params
     */
    public static void trackEventForParam(String eventName, SortedMap<String, String> params) {
        // Unlike the two methods above, there is no check on eventName here, so it is passed on as
        // given.
        String user_id = "";
        String user_name = "";
        try {
            user_id = AkSDKConfig.sNewUid;
            user_name = AkSDKConfig.sUserName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        AkRoleParam roleparam = AkSDKConfig.onEnterRoleInfo;

        if (AkSDKConfig.onEnterRoleInfo == null) {
            roleparam = new AkRoleParam();
        }

        // The caller's map is handed over unchanged, null included, together with the role object.
        dkmHttp.SdkEventLogForParam(params, roleparam, "event", "", eventName, user_id, user_name, new dkmHttp.HttpCallback() {
            @Override
            public void onSuccess(JSONObject data) {
                AKLogUtil.e("数据上报成功");
            }

            @Override
            public void onFail(JSONObject response) {
                AKLogUtil.e("数据上报失败");
            }

            @Override
            public void onMessage(String info) {
            }

            @Override
            public void onComplete() {
            }
        });

    }
}
