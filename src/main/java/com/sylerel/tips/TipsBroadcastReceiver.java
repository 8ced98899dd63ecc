/*
 * Polls a tips endpoint about every five minutes while the app is in the foreground and the screen
 * is unlocked. A start broadcast replaces any running timer with one that ticks every second, and
 * a per-receiver countdown decides which tick sends the request. The request carries partner_out,
 * user id, user name and role data. Its response can turn on a red dot on the float ball, show the
 * top tip bar through TipsBackgroundView.showTipForSecond, and show a float-ball bubble. A tip
 * shown on the bar and a bubble whose callback reports success are each reported back through
 * SdkPush with their own type value. isBackground decides foreground state and is checked again
 * before the red dot, the tip and the bubble are shown.
 */
package com.sylerel.tips;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cc.sylerel.framework.AkSDKConfig;
import cc.sylerel.framework.bean.AkRoleParam;
import cc.sylerel.framework.util.AKLogUtil;
import cc.sylerel.framework.util.PlatformConfig;
import cc.sylerel.framework.util.SharePreferencesHelper;
import cc.sylerel.framework.util.StringUtil;
import cc.sylerel.framework.util.dkmHttp;
import cc.sylerel.framework.utils.x;
import cc.sylerel.publicclass.calctime.TimeDifferenceCls;
import cc.sylerel.publicclass.callback.IPublicCallback;
import cc.sylerel.publicclass.floatball.FloatBallProxy;

import com.sylerel.push.PushUtils;

import java.util.List;
import java.util.SortedMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * description: 广播
 */
public class TipsBroadcastReceiver extends BroadcastReceiver {
    private static final String TAG = "TipsBroadcastReceiver";

    /**
     * Counts one-second ticks for this receiver object. Because the check is strictly below zero,
     * the first poll fires on the 301st tick.
     */
    private long timeValue = 60*5;//五分钟
    /**
     * The field is static, so a later start broadcast, even to another receiver object, can cancel
     * the running timer before replacing it.
     */
    private static Timer sTimer = null;//轮询只保留一个
    /**
     * user_id, user_name and roleparam are refreshed from AkSDKConfig at each poll and then passed
     * to the request.
     */
    private String user_id = "";
    private String user_name = "";
    private AkRoleParam roleparam = null;

    @Override
    public void onReceive(Context context, Intent intent) {
        intent.getAction();
        // Other actions do nothing. The earlier timer is cancelled before the new one is stored,
        // so repeated start broadcasts do not add up to several polls.
        if (intent.getAction().equals("dkmsdk.action.ON_TIPS_START")) {
            if (sTimer != null) {
                sTimer.cancel();
            }
            Timer timer = new Timer();
            sTimer = timer;
            TimerTask task = new TimerTask(){
                @Override
                public void run() {
                    // Runs on the Timer's own thread. Trace: the first run at 1 s leaves 299, and
                    // run n leaves 300 - n, so the poll body first runs at n = 301, about 301 s
                    // after scheduling.
                    timeValue--;
                    if (timeValue<0){
                        //每五分钟执行一次
                        AKLogUtil.d(TAG,""+System.currentTimeMillis());
                        try {
                            user_id = AkSDKConfig.sNewUid;
                            user_name = AkSDKConfig.sUserName;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        roleparam = AkSDKConfig.onEnterRoleInfo;
                        // If no role has been entered yet, an empty AkRoleParam is sent, so the
                        // request always gets a role object.
                        if(AkSDKConfig.onEnterRoleInfo == null){
                            roleparam = new AkRoleParam();
                        }

                        // Read from the common preferences file "data" and empty if unset. It is a
                        // request parameter and also one of the ways the red dot below can be
                        // enabled.
                        final String localPartner_out = SharePreferencesHelper.getInstance().getCommonPreferences(x.app(), Context.MODE_PRIVATE, "data", "partner_out", "");

                        SortedMap<String,String> sdkParam = new TreeMap<String,String>();
                        sdkParam.put("partner_out",localPartner_out);

                        boolean isBackGround = TipsBroadcastReceiver.isBackground(x.app().getApplicationContext());
                        // In the background or on the lock screen, no request is sent and
                        // timeValue is not reset. It stays negative, so this check repeats every
                        // second until the app returns to the foreground, and only then does the
                        // wait start again.
                        if (!isBackGround){//不在后台运行
                            dkmHttp.SdkTipsonline(sdkParam,roleparam, "auto",user_id, user_name, new dkmHttp.HttpCallback() {

                                @Override
                                public void onSuccess(JSONObject result) {


                                    // Flags default to 0 when missing. Any of email, gift or bind
                                    // equal to 1 turns on the dot; is_info goes only into the
                                    // tracked event.
                                    int is_email = result.optInt("is_email",0);
                                    int is_info  = result.optInt("is_info",0);
                                    int is_gift  = result.optInt("is_gift",0);
                                    int is_bind  = result.optInt("is_bind",0);

                                    //显示小红点
                                    if (is_email==1 || is_gift==1 || is_bind==1){
                                        // Foreground state is checked again here instead of
                                        // reusing the value computed before the request.
                                        boolean isBackGround = TipsBroadcastReceiver.isBackground(x.app().getApplicationContext());
                                        if (!isBackGround){//不在后台运行
                                            AKLogUtil.d(TAG,"显示红点");
                                            String AK_PARTNERID = PlatformConfig.getInstance().getData("AK_PARTNERID", "");
                                            // The dot needs a non-empty partner ID that either
                                            // equals the literal compared here or comes with a
                                            // stored partner_out of "1".
                                            if (!StringUtil.isEmpty(AK_PARTNERID) && (AK_PARTNERID.equals("250") || "1".equals(localPartner_out))) {
                                                try {
                                                    // The event and the red-dot start time are recorded
                                                    // only when the dot is not already shown, so later
                                                    // polls do not log them again. setDotVis still runs
                                                    // on every qualifying poll.
                                                    if(!FloatBallProxy.isShowDot()){
                                                        JSONObject object = new JSONObject();
                                                        object.put("is_email", is_email);
                                                        object.put("is_info", is_info);
                                                        object.put("is_gift", is_gift);
                                                        object.put("is_bind", is_bind);
                                                        PushUtils.trackEventForParam("float_red_point_show", "ext1",object.toString());
                                                        TimeDifferenceCls.calcRedPointTime("floatBall", TimeDifferenceCls.RED_START);
                                                    }
                                                    FloatBallProxy.setDotVis(true, null);
                                                }catch (Exception e){
                                                    e.printStackTrace();
                                                }
                                            }
                                        }
                                    }


                                    //显示提示
                                    JSONObject tipsJSONObject = result.optJSONObject("tips");

                                    if (tipsJSONObject!=null){

                                        // A msg_id of 0, the value when it is missing, means there
                                        // is no tip. show_time defaults to 0, which
                                        // showTipForSecond turns into 10 s. show_type is read but
                                        // its value is not used.
                                        int msg_id = tipsJSONObject.optInt("msg_id",0);
                                        String content = tipsJSONObject.optString("content");//显示内容
                                        String tips_url = tipsJSONObject.optString("tips_url");//url
                                        int show_time = tipsJSONObject.optInt("show_time",0);//单次显示时长,秒
                                        tipsJSONObject.optInt("show_type",0);//显示频率

                                        int tips_type = tipsJSONObject.optInt("tips_type",1);//提示类型 1: link 2: 打开link 3: 下载apk
                                        String packageName = tipsJSONObject.optString("pkg_name","");
                                        // A missing title becomes null and is passed on unchanged
                                        // to the download step.
                                        String gameDownLoadTitle = tipsJSONObject.optString("game_down_title",null);
                                        int size = tipsJSONObject.optInt("size",0);

                                        boolean isBackGround = TipsBroadcastReceiver.isBackground(x.app().getApplicationContext());
                                        // After the tip is handed to the bar, a report with type
                                        // 11 is sent for this message id, and its result is only
                                        // logged.
                                        if (msg_id!=0 && !isBackGround){//不在后台运行
                                            TipsBackgroundView.getInstance().showTipForSecond(show_time,content,tips_url,msg_id,tips_type,packageName,gameDownLoadTitle,size);

                                            SortedMap<String,String> sdkparam = new TreeMap<String,String>();
                                            sdkparam.put("msg_id","" + msg_id);
                                            sdkparam.put("type","11");
                                            dkmHttp.SdkPush(sdkparam, AkSDKConfig.sUid, AkSDKConfig.sUserName, null, new dkmHttp.HttpCallback() {

                                                @Override
                                                public void onSuccess(JSONObject result) {
                                                    AKLogUtil.d("tips success");
                                                }

                                                @Override
                                                public void onFail(JSONObject result) {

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


                                    // Computed once, before the bubble data is parsed, and used
                                    // only for the bubble.
                                    boolean isBackGround2 = TipsBroadcastReceiver.isBackground(x.app().getApplicationContext());
                                    JSONObject bubblesJSONObject = result.optJSONObject("bubbles");//悬浮球气泡
                                    if (bubblesJSONObject!=null){

                                        final int msg_id = bubblesJSONObject.optInt("msg_id",0);
                                        String content = bubblesJSONObject.optString("content","");//显示内容
                                        // Defaults to 10 s and is converted to milliseconds for
                                        // the call below, so 10 becomes 10000.
                                        int show_time = bubblesJSONObject.optInt("show_time",10);//单次显示时长,秒
                                        // A bubble needs a non-zero id, foreground state and
                                        // non-empty text.
                                        if (msg_id!=0 && !isBackGround2 && !StringUtil.isEmpty(content)){//不在后台运行
                                            //显示内容
                                            FloatBallProxy.showBubbleView(content,show_time*1000, msg_id, new IPublicCallback() {
                                                @Override
                                                public void onResult(int i) {
                                                    // Only CALLBACK_SUCCESS sends the type 13 report. A
                                                    // result of 0 is only logged, and any other value is
                                                    // ignored.
                                                    if (i == IPublicCallback.CALLBACK_SUCCESS) {
                                                        AKLogUtil.d(TAG,"IPublicCallback.CALLBACK_SUCCESS");

                                                        SortedMap<String,String> sdkparam = new TreeMap<String,String>();
                                                        sdkparam.put("msg_id","" + msg_id);
                                                        sdkparam.put("type","13");
                                                        dkmHttp.SdkPush(sdkparam, AkSDKConfig.sUid, AkSDKConfig.sUserName, null, new dkmHttp.HttpCallback() {

                                                            @Override
                                                            public void onSuccess(JSONObject result) {
                                                                AKLogUtil.d("bubbles success");
                                                            }

                                                            @Override
                                                            public void onFail(JSONObject result) {

                                                            }

                                                            @Override
                                                            public void onMessage(String msg) {

                                                            }

                                                            @Override
                                                            public void onComplete() {

                                                            }
                                                        });

                                                    }else if (i == 0) {
                                                        AKLogUtil.d(TAG,"IPublicCallback.CALLBACK_FAIL");
                                                    }

                                                }
                                            });

                                        }

                                    }
                                }

                                @Override
                                public void onMessage(String s) {

                                }

                                @Override
                                public void onFail(JSONObject jsonObject) {

                                }

                                @Override
                                public void onComplete() {

                                }
                            });
                            // The reset sits inside the foreground branch right after the request
                            // call, so the next poll is 301 ticks away whatever the response turns
                            // out to be.
                            timeValue = 300;
                        }

                    }
                }
            };

            // The first tick comes after one second and then one every second. The five-minute
            // spacing comes from the countdown, not from this period.
            timer.schedule(task,1000, 1000 );

        }
    }




    /**
     * 判断app在前台还是后台  true表示后台运行
     */
    public static boolean isBackground(Context context) {

        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);

        KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);

        // Finds the entry whose process name equals the package name. Importance other than
        // FOREGROUND or VISIBLE counts as background, and so does a locked keyguard.
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
                .getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (TextUtils.equals(appProcess.processName, context.getPackageName())) {
                boolean isBackground = appProcess.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && appProcess.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE;
                boolean isLockedState = km.inKeyguardRestrictedInputMode();

                return isBackground || isLockedState;
            }
        }
        // If no process entry matches, the app is treated as being in the foreground.
        return false;
    }
}
