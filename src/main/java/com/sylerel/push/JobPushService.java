/*
 * Polls a server for push messages and shows them as system notifications, limited to one poll per
 * interval. It also replays offline messages cached in shared preferences, each of which fires in
 * a time window. onCreate builds an InitializationAbs whose success callback runs AutoPolling, and
 * onStartJob calls that callback when the network is up and periodTime has passed since pushTime.
 * The response handler resets periodTime and posts the online message through setPushMessage and
 * then startPush. It then caches or reloads the offline array and passes it to localPush. The
 * static flags and messageNotificationID are shared by every instance in the process.
 */
package com.sylerel.push;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.TextUtils;

import cc.sylerel.framework.AkSDKConfig;
import cc.sylerel.framework.bean.AkRoleParam;
import cc.sylerel.framework.util.AKLogUtil;
import cc.sylerel.framework.util.ResourcesUtil;
import cc.sylerel.framework.util.SharePreferencesHelper;
import cc.sylerel.framework.util.StringUtil;
import cc.sylerel.framework.util.dkmHttp;
import cc.sylerel.framework.utils.x;
import cc.sylerel.publicclass.calctime.TimeDifferenceCls;

import com.sylerel.httpcore.HttpRequest;
import com.sylerel.listener.InitializationAbs;
import com.sylerel.model.PushBean;

import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.List;
import java.util.SortedMap;
import java.util.TimeZone;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推送后台服务
 *
 */
public class JobPushService extends JobService {

    private static final String TAG = "JobPushService";

    //全局变量isLaunching----是否已启动推送服务
    public static boolean isLaunching = false;

    //初始化成功后触发轮询
    private InitializationAbs mInitializationAbs;

    //操作系统推送显示的消息通知---用户可见
    private static int messageNotificationID = 1000;

    //没有网络时置为 true
    public static boolean hasPushOnFailure = false;

    /**
     * Counts onStartJob calls only for the log line there; being static, it keeps counting across
     * service instances.
     */
    private static int num = 0;

    /**
     * Reset to false in onCreate and onDestroy and printed by AutoPolling; it is not set to true
     * anywhere in this class.
     */
    public static boolean hasSetPushInterval = false;

    //全局变量periodTime----推送请求间隔时间，接受上次请求返回的数据，单位为毫秒
    public long periodTime = 60 * 60 * 1000;

    //操作系统推送显示的消息通知---用户可见
    private PendingIntent messagePendingIntent = null;
    /**
     * Holds the notification last built by setPushMessage, which startPush then posts, so
     * setPushMessage must run first.
     */
    private Notification messageNotification = null;

    public static final long MinuteTime = 60 * 1000;

    //消息通知管理器----用于弹出消息
    private NotificationManager messageNotificatioManager = null;
    /**
     * Time of the last poll in epoch milliseconds; starting at 0 lets the first job of a new
     * instance poll, since the current time is far larger than any periodTime.
     */
    private long pushTime = 0;
    private String user_id = "";
    private String user_name = "";
    private AkRoleParam roleparam = null;

    @Override
    public void onCreate() {
        // Marks the service as running and resets the interval flag; onDestroy clears both again,
        // so the flags track this lifetime.
        isLaunching = true;
        hasSetPushInterval = false;
        AKLogUtil.d( TAG,"推送服务启动了");
        messageNotificatioManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // The success callback is the one entry into AutoPolling; onStartJob invokes it directly
        // as well as through initialisation.
        mInitializationAbs = new InitializationAbs(this) {
            @Override
            public void onInitConnectorSuccess() {
                AutoPolling();
            }

            @Override
            public void onInitConnectorFailure() {

            }
        };

        super.onCreate();
    }

    /**
     * loopFunction --循环函数，循环获取请求
     */
    public void AutoPolling() {
        // Sends one online-push request and handles its reply in the callback. It posts any
        // message with a non-zero msgId and then replays offline messages, either from the reply
        // or from the cached copy.
        AKLogUtil.d( TAG, "开始轮询 hasSetPushInterval = " + hasSetPushInterval);
        try {
            // If reading the user fields throws, the exception is only printed and the previous
            // values stay, which start as empty strings.
            user_id = AkSDKConfig.sNewUid;
            user_name = AkSDKConfig.sUserName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        roleparam = AkSDKConfig.onEnterRoleInfo;
        // A missing role is replaced by an empty AkRoleParam so the request always carries a role
        // object.
        if(AkSDKConfig.onEnterRoleInfo==null) {
            roleparam = new AkRoleParam();
        }
       // partner_out is read from the "data" preferences with an empty default and sent as the
       // only extra parameter; the TreeMap keeps keys in sorted order.
       String localPartner_out= SharePreferencesHelper.getInstance().getCommonPreferences(x.app(), Context.MODE_PRIVATE, "data", "partner_out", "");
        SortedMap<String, String> sdkParam = new TreeMap<String, String>();
        sdkParam.put("partner_out",localPartner_out);
        dkmHttp.SdkPushOnline(sdkParam, roleparam, user_id, user_name, new dkmHttp.HttpCallback(){
            @Override
            public void onSuccess(JSONObject data) {
                // When the reply has no "push" object, the online step is skipped and only offline
                // handling below runs.
                JSONObject pushJSONObject = data.optJSONObject("push");
                if (pushJSONObject != null) {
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
                    // push_time is in minutes and becomes the next poll interval: 30 gives 30 *
                    // 60000 = 1,800,000 ms. Zero or a negative value falls back to one hour,
                    // 3,600,000 ms, which is also what the default 60 produces.
                    int pushtime  = pushJSONObject.optInt("push_time", 60);
                    if(pushtime > 0){
                        periodTime = pushtime * 60000L;
                    }else {
                        periodTime = 1 * 60 * 60000;
                    }
                    int size = pushJSONObject.optInt("size", 0);
                    int isBrowser = pushJSONObject.optInt("is_browser", 0);
                    // Unlike the other string fields, a missing download title stays null instead
                    // of becoming an empty string.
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
                    pushBean.setIsBrowser(isBrowser);
                    // msgId 0 means the reply carried no real message; setPushMessage would also
                    // refuse it.
                    if (msgId != 0) {
                        AKLogUtil.d( TAG, "msgId = " + msgId);
                        AKLogUtil.d( TAG, "setPushMessage = " + pushBean.toString());
                        setPushMessage(pushBean);

                        //上报消息已展示
                        SortedMap<String,String> sdkParam = new TreeMap<String,String>();
                        sdkParam.put("msg_id",msgId+"");
                        sdkParam.put("type","1");
                        AKLogUtil.d("dkm SdkPush");
                        TimeDifferenceCls.calcPushMsgNotifyTime(TimeDifferenceCls.RED_START, msgId+"");
                        dkmHttp.SdkPush(sdkParam, AkSDKConfig.sUid, AkSDKConfig.sUserName, null, new dkmHttp.HttpCallback() {

                    @Override
                    public void onMessage(String msg) {

                    }

                    @Override
                    public void onFail(JSONObject json) {

                    }

                    @Override
                    public void onSuccess(JSONObject json) {
                        AKLogUtil.d("JobpushService dkmHttp.SdkPush" );
                    }

                    @Override
                    public void onComplete() {

                    }
                });
            }
        }
        // A non-empty offline array replaces the cached copy and is played at once. A missing or
        // empty array leaves the cache untouched and replays the stored copy instead.
        JSONArray pushOfflineArrays = data.optJSONArray("pushOffline");
        if (pushOfflineArrays != null && pushOfflineArrays.length() > 0) {
            //保存离线消息
            SharePreferencesHelper.getInstance().setCommonPreferences(x.app(), Context.MODE_PRIVATE, "data", "pushOfflineArrays", pushOfflineArrays.toString());
            localPush(pushOfflineArrays);
        }else{
            //尝试是否有保存离线消息，如果有则推送出来
            String pushOfflineArraysStr = SharePreferencesHelper.getInstance().getCommonPreferences(x.app(), Context.MODE_PRIVATE, "data", "pushOfflineArrays", "");
            if(!StringUtil.isEmpty(pushOfflineArraysStr)){
                try {
                    JSONArray pushOfflineStrArrays = new JSONArray(pushOfflineArraysStr);
                    localPush(pushOfflineStrArrays);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // Checks each cached offline entry against the current time and posts those whose window is
    // open. Every entry overwrites periodTime, so the last entry's push_time wins: entries with 10
    // and then 0 leave 5 * 60 * 1000 = 300,000 ms. The default here is 5 minutes, not the online
    // 60.
    private void localPush(JSONArray pushOfflineArrays) {
        for(int i=0;i<pushOfflineArrays.length();i++){
            JSONObject jsonObject = pushOfflineArrays.optJSONObject(i);

            int offLineMsgId = jsonObject.optInt("msgId",0);
            String offLineTitle = jsonObject.optString("title","");
            String offLineDesc = jsonObject.optString("desc","");
            int type_off = jsonObject.optInt("type",0);
            String offLineH5GameUrl = jsonObject.optString("url_game","");
            String offLineH5NoticeUrl = jsonObject.optString("url_notice","");
            String offLinePackageName = jsonObject.optString("pkg_name","");
            String offLineGameDownLoadUrl = jsonObject.optString("game_down_url","");
            int offLineGameDownLoadType = jsonObject.optInt("game_down_type",0);
            int offLineGameDownLoadShow = jsonObject.optInt("game_down_show",0);
            int offLineGameDownLoadClick = jsonObject.optInt("game_down_click",0);
            int offLinePushtime  = jsonObject.optInt("push_time",5);
            if(offLinePushtime > 0){
                periodTime = offLinePushtime * 60000L;
            }else {
                periodTime =  5*60 * 1000;
            }
            int offLineSize = jsonObject.optInt("size",0);
            String offLineGameDownLoadTitle = jsonObject.optString("game_down_title",null);


            int offLineType =  jsonObject.optInt("offline_type",0);
            int offlineWeek =  jsonObject.optInt("offline_week", 0);
            // Both bounds default to 0 when absent. For type 1 they are epoch milliseconds; for
            // types 2 and 3 they are offsets from local midnight.
            long offlineTime = jsonObject.optLong("offline_time");
            long offlineEndTime = jsonObject.optLong("offline_end_time");
            Calendar calendar = Calendar.getInstance();
            long currentTimeMillis = calendar.getTimeInMillis();
            //本地时区当天零点
            long rawOffset = TimeZone.getDefault().getRawOffset();
            // Rounds down to local midnight using the raw zone offset, which leaves out daylight
            // saving. With an offset of 28,800,000 and a current time of 1,000,000,000,
            // (1,028,800,000 / 86,400,000) = 11 days. 11 * 86,400,000 - 28,800,000 gives
            // 921,600,000.
            long todayTime  = (currentTimeMillis+rawOffset)/86400000*86400000-rawOffset;
            int week = getWeekOfDate(currentTimeMillis);
            // Year, month (made 1-based) and day are joined without zero padding, and the message
            // id is appended below to form the once-per-day marker.
            String pushOfflineYear = ""+calendar.get(Calendar.YEAR);
            String pushOfflineMonth = ""+(calendar.get(Calendar.MONTH)+1);
            String pushOfflineDay = ""+calendar.get(Calendar.DAY_OF_MONTH);
            PushBean offLinePushBean = new PushBean();
            offLinePushBean.setMessageID(offLineMsgId);
            offLinePushBean.setTitle(offLineTitle);
            offLinePushBean.setContent(offLineDesc);
            offLinePushBean.setType(type_off);
            offLinePushBean.setH5GameUrl(offLineH5GameUrl);
            offLinePushBean.setH5NoticeUrl(offLineH5NoticeUrl);
            offLinePushBean.setPackageName(offLinePackageName);
            offLinePushBean.setGameDownLoadUrl(offLineGameDownLoadUrl);
            offLinePushBean.setGameDownLoadType(offLineGameDownLoadType);
            offLinePushBean.setGameDownLoadShow(offLineGameDownLoadShow);
            offLinePushBean.setGameDownLoadClick(offLineGameDownLoadClick);
            offLinePushBean.setSize(offLineSize);
            offLinePushBean.setGameDownLoadTitle(offLineGameDownLoadTitle);
            // 1 is a fixed window in absolute time, 2 a daily window on one weekday, and 3 the
            // same window every day; any other offline_type shows nothing. All bounds are
            // exclusive.
            switch (offLineType){
                case 1://限定时间段
                    if(currentTimeMillis>offlineTime && currentTimeMillis<offlineEndTime){
                        //判断下是否已经发送过推送结果
                        String log  = SharePreferencesHelper.getInstance().getCommonPreferences(x.app(), Context.MODE_PRIVATE, "data", "pushOfflineSpecialDayLog" + offLinePushBean.getMessageID(), "");
                        AKLogUtil.d("pushOfflineSpecialDayLog = " + log);
                        if(StringUtil.isEmpty(log) || !log.equals(pushOfflineYear+pushOfflineMonth+pushOfflineDay+offLinePushBean.getMessageID())){
                            //如果在后台才发，不在后台不发
                            if(isBackground(x.app())){
                                setPushMessage(offLinePushBean);
                                SharePreferencesHelper.getInstance().setCommonPreferences(x.app(), Context.MODE_PRIVATE, "data", "pushOfflineSpecialDayLog" + offLinePushBean.getMessageID(), pushOfflineYear + pushOfflineMonth + pushOfflineDay +offLinePushBean.getMessageID());
                            }
                        }else{
                            AKLogUtil.d("已发送过 pushOfflineSpecialDayLog");
                        }
                    }
                    break;
                case 2://按周推送
                    // offlineWeek uses the 1 = Monday to 7 = Sunday scale of getWeekOfDate; 0
                    // turns this type off.
                    if(offlineWeek>0){
                        if(week == offlineWeek){
                            // Offsets are added to local midnight: offline_time 36,000,000 and
                            // offline_end_time 39,600,000 make a window from 10:00 to 11:00 local
                            // time.
                            long ackLongOfflineTime = todayTime + offlineTime;
                            long ackLongOfflineEndTime = todayTime + offlineEndTime;
                            if(currentTimeMillis>ackLongOfflineTime && currentTimeMillis<ackLongOfflineEndTime){
                                //判断下是否已经发送过推送结果
                                String log  = SharePreferencesHelper.getInstance().getCommonPreferences(x.app(), Context.MODE_PRIVATE, "data", "pushOfflineWeekLog" + offLinePushBean.getMessageID(), "");
                                AKLogUtil.d("pushOfflineWeekLog = " + log);
                                if(StringUtil.isEmpty(log) || !log.equals(pushOfflineYear + pushOfflineMonth + pushOfflineDay+offLinePushBean.getMessageID())){
                                    //如果在后台才发，不在后台不发
                                    if(isBackground(x.app())){
                                        setPushMessage(offLinePushBean);
                                        SharePreferencesHelper.getInstance().setCommonPreferences(x.app(), Context.MODE_PRIVATE, "data", "pushOfflineWeekLog" + offLinePushBean.getMessageID(), pushOfflineYear + pushOfflineMonth + pushOfflineDay+offLinePushBean.getMessageID());
                                    }
                                }else{
                                    AKLogUtil.d("已发送过 pushOfflineWeekLog");
                                }
                            }
                        }
                    }
                    break;
                case 3://按天推送
                    // Same window test as the weekly case but with no weekday check, so it can
                    // post once on every day.
                    long ackLongOfflineTime = todayTime+offlineTime;
                    long ackLongOfflineEndTime = todayTime + offlineEndTime;
                    if(currentTimeMillis>ackLongOfflineTime && currentTimeMillis<ackLongOfflineEndTime){
                        //判断下是否已经发送过推送结果
                        String log  = SharePreferencesHelper.getInstance().getCommonPreferences(x.app(), Context.MODE_PRIVATE, "data", "pushOfflineDayLog" + offLinePushBean.getMessageID(), "");
                        AKLogUtil.d("pushOfflineDayLog = " + log);
                        if(StringUtil.isEmpty(log) || !log.equals(pushOfflineYear + pushOfflineMonth + pushOfflineDay+offLinePushBean.getMessageID())){
                            //如果在后台才发，不在后台不发
                            if(isBackground(x.app())){
                                setPushMessage(offLinePushBean);
                                SharePreferencesHelper.getInstance().setCommonPreferences(x.app(), Context.MODE_PRIVATE, "data", "pushOfflineDayLog" + offLinePushBean.getMessageID(), pushOfflineYear + pushOfflineMonth + pushOfflineDay+offLinePushBean.getMessageID());
                            }
                        }else{
                            AKLogUtil.d("已发送过 pushOfflineDayLog");
                        }
                    }
                    break;
            }
        }
    }

    // When the request fails, cached offline messages are still replayed, so scheduled ones can
    // appear without a server reply.
    @Override
    public void onFail(JSONObject json) {
        //尝试是否有保存离线消息，如果有则推送出来
        String pushOfflineArraysStr = SharePreferencesHelper.getInstance().getCommonPreferences(x.app(), Context.MODE_PRIVATE, "data", "pushOfflineArrays", "");
        if(!StringUtil.isEmpty(pushOfflineArraysStr)){
            try {
                JSONArray pushOfflineStrArrays = new JSONArray(pushOfflineArraysStr);
                localPush(pushOfflineStrArrays);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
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
     * 推送记录初始化
     *
     * @param pushbean
     */
    public void setPushMessage(PushBean pushbean) {
        // A message id of 0 is only logged; no notification is built and startPush is not called.
        if (pushbean.getMessageID() == 0) {
            AKLogUtil.d( TAG, "消息为空");
        } else {
            //发送到系统通知栏
            Context mContext = x.app().getApplicationContext();
            Intent intent = null;

            // Cleared so a pending intent from an earlier message is not reused.
            messagePendingIntent = null;
            // 设置Notification的属性
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                intent.setAction("notification_clicked");
                intent.putExtra("pushbean", pushbean);
                messagePendingIntent = PendingIntent.getActivity(mContext, messageNotificationID, intent, PendingIntent.FLAG_CANCEL_CURRENT);
                // On this older-platform path the notification uses the no-argument constructor
                // and gets its texts and intent by calling setLatestEventInfo through reflection;
                // any reflection error is only printed.
                messageNotification = new Notification();
                @SuppressWarnings("rawtypes")
                Class clazz = messageNotification.getClass();
                try {
                    Method method = clazz.getDeclaredMethod("setLatestEventInfo",new Class[] { Context.class,CharSequence.class,CharSequence.class,PendingIntent.class });
                    method.invoke(messageNotification, mContext,pushbean.getTitle(),pushbean.getContent(), messagePendingIntent);
                } catch (Exception e) {
                e.printStackTrace();
                }

            } else {
                try {

                // Clicks and dismissals both go as broadcasts to NotificationBroadcastReceiver
                // carrying the bean. Their different actions keep the two pending intents distinct
                // even though they share a request code, and FLAG_UPDATE_CURRENT refreshes extras
                // when a code is reused.
                Intent intentClick = new Intent(this, NotificationBroadcastReceiver.class);
                intentClick.setAction("notification_clicked");
                intentClick.putExtra("pushbean", pushbean);
                PendingIntent pendingIntentClick = PendingIntent.getBroadcast(this,messageNotificationID,intentClick, PendingIntent.FLAG_UPDATE_CURRENT);

                Intent intentCancel = new Intent(this, NotificationBroadcastReceiver.class);
                intentCancel.setAction("notification_cancelled");
                intentCancel.putExtra("pushbean", pushbean);
                PendingIntent pendingIntentCancel = PendingIntent.getBroadcast(this,messageNotificationID,intentCancel, PendingIntent.FLAG_UPDATE_CURRENT);

                // The drawable named "icon" is looked up by name and used as both the small and
                // the large icon; auto-cancel removes the notification once it is tapped.
                Notification.Builder notificationBuilder =
                new Notification.Builder(this)
                .setContentTitle(pushbean.getTitle())
                .setContentText(pushbean.getContent())
                .setSmallIcon(ResourcesUtil.getDrawableId(this,"icon"))
                .setLargeIcon(BitmapFactory.decodeResource(this.getResources(),ResourcesUtil.getDrawableId(this,"icon")))
                .setContentIntent(pendingIntentClick)
                .setDeleteIntent(pendingIntentCancel)
                .setAutoCancel(true);

                messageNotification = notificationBuilder.build();
                } catch (Exception e) {
                e.printStackTrace();
                }
            }

            AKLogUtil.d( TAG, "准备完毕 开始推送");
            startPush(pushbean);
        }
    }

    /**
     * Posts under the current id and then increments it, so each message takes a new slot from
     * 1000 upward instead of replacing the last. Nothing is posted when the notification or the
     * manager is null.
     */
    public void startPush(PushBean pushbean) {
        if (messageNotification != null) {
            if (messageNotificatioManager != null) {
                AKLogUtil.d( TAG,"推送成功" + messageNotificationID);
                messageNotificatioManager.notify(messageNotificationID, messageNotification);
                messageNotificationID++;
            }
        } else {
            AKLogUtil.d( TAG,"推送失败");
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        AKLogUtil.d( TAG, "==>onLowMemory");
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Hands the current periodTime to PushUtils.startPush whenever the system asks the app to
        // trim memory.
        PushUtils.startPush(this,periodTime);
        AKLogUtil.d( TAG, "==>onTrimMemory");
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Hands the current interval to PushUtils.startPush; START_STICKY asks the system to
        // recreate the service if it is killed.
        PushUtils.startPush(this,periodTime);
        return android.app.Service.START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Clears the shared flags so the next created instance starts from the same state as this
        // one did.
        isLaunching = false;
        hasSetPushInterval = false;
        AKLogUtil.d( TAG,"推送服务退出了");
        super.onDestroy();
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        // The post-increment logs the count before this call: the first job prints 0.
        AKLogUtil.d( TAG,"闹钟推送服务启动了 !" + (num++));
        AKLogUtil.d( TAG,"闹钟推送服务启动了" + "onStartCommand----------");
        // A network type of 0 means no connection; the flag is set and nothing is polled.
        if (HttpRequest.checkNetworkType(this) == 0) {
            AKLogUtil.d( TAG,"没有网络");
            hasPushOnFailure = true;
        } else {
            // Throttles polling by the interval last set from a reply. With periodTime 3,600,000,
            // a job 1,800,000 ms after the last poll logs that the gap is too short.
            if (System.currentTimeMillis() - pushTime >= periodTime) {
                pushTime = System.currentTimeMillis();
                hasPushOnFailure = false;
                AKLogUtil.d( TAG,"开始轮询");
                mInitializationAbs.onInitConnectorSuccess();
            }else{
                AKLogUtil.d( TAG,"间隔太短");
            }
        }
        // Returning false tells the scheduler this job has no further work running.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // Returning false asks the scheduler not to retry a stopped job.
        return false;
    }

    /**
     * 判断是否进入后台
     * @param context
     * @return
     */
    public static boolean isBackground(Context context) {
        // Finds the process named like this package. It counts as background when its importance
        // is neither foreground nor visible, or when the keyguard restricts input. If no process
        // matches, the result stays false.
        boolean result = false;
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (TextUtils.equals(appProcess.processName, context.getPackageName())) {
                boolean back = appProcess.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && appProcess.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE;
                // 判断应用是否锁屏，在系统锁屏的时候，应用程序依然是正常运行的
                boolean stop = keyguardManager.inKeyguardRestrictedInputMode();
                // 满足两个条件之一，即说明应用的界面已经处于后台程序之中了
                if (back || stop) {
                    result = true;
                }
                break;
            }
        }
        return result;
    }

    /**
     * Converts Calendar's DAY_OF_WEEK, Sunday = 1 to Saturday = 7, into 1 = Monday to 7 = Sunday.
     * Sunday gives 1 - 1 = 0, which maps to 7; Wednesday gives 4 - 1 = 3, which maps to 3.
     */
    public static int  getWeekOfDate(long llTimeStamp) {
        int[] weekDays = {7, 1, 2, 3, 4, 5, 6};
        Calendar cal = Calendar.getInstance(); // 获得一个日历
        cal.setTimeInMillis(llTimeStamp);
        int w = cal.get(Calendar.DAY_OF_WEEK) - 1; // 指示一个星期中的某天。
        if (w < 0)
            w = 0;
        return weekDays[w];
    }
}
