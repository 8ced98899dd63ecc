/*
 * Reports one tracking event, tagged by a numeric step code, through dkmHttp. buriedPoint takes
 * the user id, user name and entered role from the static fields of AkSDKConfig. It builds a
 * sorted parameter map from the code and passes it all to SdkEventLogForParam, whose result only
 * reaches the log.
 */
package cc.sylerel.publicclass.dkm.crash;

import cc.sylerel.framework.AkSDKConfig;
import cc.sylerel.framework.bean.AkRoleParam;
import cc.sylerel.framework.util.AKLogUtil;
import cc.sylerel.framework.util.StringUtil;
import cc.sylerel.framework.util.dkmHttp;
import cc.sylerel.openapi.AkSDK;

import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * 使用dkm官方的做的数据上报
 * 
 *
 */
public class DkmBuriedPointConstant {

    public static boolean DKM_INIT_SUCCESS = false;// 初始化成功

    public static boolean DKM_OPEN_REGISTER_UI = false;// 打开注册
    public static boolean DKM_REGISTER_SUCCESS = false;// 注册成功
    public static boolean DKM_CREATE_ROLE_SUCCESS = false;// 创建角色成功
    public static boolean DKM_ENTER_GAME_SUCCESS = false;// 进入游戏

    /**
     * 数据上报
     *
     * @param eventName
     */
    public static void buriedPoint(String eventName, int eventCode) {
        AkSDK.getInstance().getActivity();
        // An empty event name ends the call before anything is read or sent, leaving only a log
        // line.
        if (StringUtil.isEmpty(eventName)) {
            AKLogUtil.e("请传入事件名称 eventName = " + eventName);
            return;
        }
        String user_id = "";
        String user_name = "";
        // If reading the user fields throws, the empty strings set above are what gets sent.
        try {
            user_id = AkSDKConfig.sNewUid;
            user_name = AkSDKConfig.sUserName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        AkRoleParam roleparam = AkSDKConfig.onEnterRoleInfo;

        // Without an entered role a new AkRoleParam is sent instead, so the request always carries
        // a role object.
        if (AkSDKConfig.onEnterRoleInfo == null) {
            roleparam = new AkRoleParam();
        }
        SortedMap<String, String> sdkParam = new TreeMap<String, String>();
        // Codes 1 to 5 each set one ext1 tag; for example code 3 sends ext1=reg, while any other
        // code leaves the map empty.
        switch (eventCode) {
            case 1:
                sdkParam.put("ext1", "start");
                break;
            case 2:
                sdkParam.put("ext1", "open");
                break;
            case 3:
                sdkParam.put("ext1", "reg");
                break;
            case 4:
                sdkParam.put("ext1", "create");
                break;
            case 5:
                sdkParam.put("ext1", "enter");
                break;
        }
        // Success and failure are only logged; messages and completion are ignored.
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

}
