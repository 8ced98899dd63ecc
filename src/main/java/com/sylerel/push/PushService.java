/*
 * Runs a started background service that polls a server for push messages and shows them as system
 * notifications. In onCreate it schedules an inexact repeating RTC alarm that restarts this same
 * service, so the alarm keeps calling onStartCommand. onStartCommand gates each tick on network
 * availability and on periodTime having elapsed since the last poll, then reaches AutoPolling
 * through the InitializationAbs success callback. AutoPolling reports online status and handles
 * the reply: an immediate "push" message is shown at once, and a "pushOffline" list is cached in
 * preferences and replayed against time windows. periodTime, the notification ID counter and the
 * static flags are state shared between these steps.
 */
package com.sylerel.push;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.IBinder;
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

import java.util.Calendar;
import java.util.List;
import java.util.SortedMap;
import java.util.TimeZone;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推送服务
 *
 */
public class PushService extends Service {
	private static final String	TAG = "PushService";

	/**
	 * Set true in onCreate and false in onDestroy; public and static so other classes can read
	 * whether the service is alive.
	 */
	public static boolean isLaunching 		= false;
	/**
	 * Notification ID and PendingIntent request code for the next message; starts at 1000 and
	 * rises by one after each posted notification, for the life of the process.
	 */
	private static int messageNotificationID = 1000;
	public static final long	MinuteTime	= 60 * 1000;
	/**
	 * Minimum gap between polls, checked in onStartCommand; each server reply overwrites it in
	 * minutes times MinuteTime, and it also sets the alarm period once per service lifetime in
	 * AutoPolling.
	 */
	public long periodTime = AlarmManager.INTERVAL_HOUR;//轮询的时间间隔	
	/**
	 * Set when a tick found no network and cleared when a poll starts; this class only writes it.
	 */
	public static boolean hasPushOnFailure = false;//是否因为无网络而未进行轮询
	private AlarmManager mAlarmManager;
	private PendingIntent mPendingIntent;
	/**
	 * Counts onStartCommand calls, used only in the log line.
	 */
	private static int num = 0;
	/**
	 * Static, so it lives across instances; within this class it is cleared only by onCreate and
	 * onDestroy, so AutoPolling reschedules the alarm only on the first poll after each create.
	 */
	public static boolean hasSetPushInterval = false;//是否设置了推送的时间间隔
	private PendingIntent messagePendingIntent=null;
	private Notification messageNotification=null;
	private NotificationManager messageNotificatioManager=null;
	private InitializationAbs		mInitializationAbs;
	/**
	 * Time of the last poll that started; starting at 0 makes the first networked tick always pass
	 * the interval check.
	 */
	private long pushTime = 0;
	
	/**
	 * 游戏userid
	 */
	private String user_id = "";
	/**
	 * 游戏user_name
	 */
	private String user_name = "";
 	
	/**进入游戏记录的用户角色信息*/
	private AkRoleParam roleparam=null;

	@Override
	public void onCreate() {
		isLaunching = true;
		hasSetPushInterval = false;
		try {
			// Copies the game user identity at creation time; later changes to these config values
			// are not seen by this instance.
			user_id = AkSDKConfig.sNewUid;
			user_name = AkSDKConfig.sUserName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		AKLogUtil.d(TAG, "推送服务启动了");
		messageNotificatioManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		mAlarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		// The success callback is the single path into AutoPolling; onStartCommand calls it
		// directly rather than waiting on any real connector event.
		mInitializationAbs = new InitializationAbs(this)
		{
			@Override
			public void onInitConnectorSuccess()
			{
				AutoPolling();
			}
			@Override
			public void onInitConnectorFailure()
			{
			}
			
		};
		if (mAlarmManager != null && mPendingIntent != null ) {
			mAlarmManager.cancel(mPendingIntent);
		}

		long now = System.currentTimeMillis();
		if (mPendingIntent == null) {
			// The request code and intent are fixed, so FLAG_CANCEL_CURRENT replaces any earlier
			// PendingIntent for this service rather than creating a second one.
			mPendingIntent = PendingIntent.getService(PushService.this, 0,
					new Intent(PushService.this, PushService.class), PendingIntent.FLAG_CANCEL_CURRENT);
		}
		// First trigger is "now", so the service gets an onStartCommand almost at once; the period
		// starts as one hour because periodTime has not yet been changed by a reply.
		mAlarmManager.setInexactRepeating(AlarmManager.RTC,
				now, periodTime, mPendingIntent);
		super.onCreate();
	}
	
	
	public void AutoPolling() {
		AKLogUtil.d(TAG, "开始轮询 hasSetPushInterval = "+hasSetPushInterval);
		// Rescheduling uses whatever periodTime holds at the first poll; intervals received later
		// only change the onStartCommand gate, not the alarm period, until the service is
		// recreated.
		if (!hasSetPushInterval) {
			if (mAlarmManager != null && mPendingIntent != null ) {
				mAlarmManager.cancel(mPendingIntent);
			}
			mAlarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

			long now = System.currentTimeMillis();
			mPendingIntent = PendingIntent.getService(PushService.this, 0,
					new Intent(PushService.this, PushService.class), PendingIntent.FLAG_CANCEL_CURRENT);
			mAlarmManager.setInexactRepeating(AlarmManager.RTC,
					now, periodTime, mPendingIntent);
			AKLogUtil.d(TAG, "set pushinterval = "+periodTime);
			hasSetPushInterval = true;
		}
		roleparam = AkSDKConfig.onEnterRoleInfo;
		// Falls back to an empty role object so the request can still be sent before any role has
		// entered the game.
		if(AkSDKConfig.onEnterRoleInfo==null){
		roleparam = new AkRoleParam();
		}
		// Sends the stored partner_out value, or an empty string if none was saved, as the only
		// extra parameter.
		String localPartner_out = SharePreferencesHelper.getInstance()
	                           		.getCommonPreferences(x.app().getApplicationContext(), Context.MODE_PRIVATE, "data", "partner_out", "");
	    SortedMap<String, String> sdkParam = new TreeMap<>();
	    sdkParam.put("partner_out", localPartner_out);
		dkmHttp.SdkPushOnline(sdkParam,roleparam, user_id, user_name, new dkmHttp.HttpCallback() {
			
			@Override
			public void onSuccess(JSONObject response) {
            	// A missing "push" object skips straight to the offline list; the online part only
            	// needs msgId to be non-zero to show anything.
            	JSONObject pushJSONObject= response.optJSONObject("push");
            	if(pushJSONObject != null){
					int msgId = pushJSONObject.optInt("msgId", 0);
            	String title = pushJSONObject.optString("title", "");
            	String desc = pushJSONObject.optString("desc", "");
            	int type = pushJSONObject.optInt("type", 0);
            	String h5GameUrl = pushJSONObject.optString("url_game", "");
            	String h5NoticeUrl = pushJSONObject.optString("url_notice", "");
            	String packageName = pushJSONObject.optString("pkg_name", "");
            	String gameDownLoadUrl = pushJSONObject.optString("game_down_url", "");
            	int gameDownLoadType = pushJSONObject.optInt("game_down_type", 0);
            	int gameDownLoadShow =  pushJSONObject.optInt("game_down_show", 0);
            	int gameDownLoadClick = pushJSONObject.optInt("game_down_click", 0);
            	//下一次推送的时间
            	int	pushtime = pushJSONObject.optInt("push_time", 60);
				// push_time is in minutes, defaulting to 60; for example 15 gives 15 × 60,000 =
				// 900,000 ms, and zero or negative falls back to one hour.
				if(pushtime>0){
            		periodTime = pushtime*MinuteTime;
					
				}else{
					periodTime = AlarmManager.INTERVAL_HOUR;
				}
            	
            	int size = pushJSONObject.optInt("size", 0);
				int isBrowser=pushJSONObject.optInt("is_browser", 0);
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
            	// msgId 0 means no message; the online push is shown whether or not the app is in
            	// the foreground, unlike offline entries.
            	if(msgId != 0){
            		//统计在线push消息通知处理开始
            		TimeDifferenceCls.calcPushMsgNotifyTime(TimeDifferenceCls.RED_START, ""+msgId);
            		setPushMessage(pushBean);
                    SortedMap<String, String> sdkParam = new TreeMap<>();
                    sdkParam.put("msg_id", msgId+"");
                    sdkParam.put("type", "1");
					// Reports the shown message back with type "1"; the reply is only logged, and
					// failures are ignored.
					dkmHttp.SdkPush(sdkParam,AkSDKConfig.sUid,AkSDKConfig.sUserName,null, new dkmHttp.HttpCallback() {
            		@Override
            		public void onSuccess(JSONObject result) {
            			AKLogUtil.d("PushService dkmHttp.SdkPush");
            		}
            		@Override
            		public void onMessage(String message) {
            		}
            		@Override
            		public void onFail(JSONObject result) {
            		}
            		@Override
            		public void onComplete() {
            		}
            	});
            	}
            }
            	// A non-empty list replaces the cached copy; an empty or missing list leaves the
            	// last stored one in place, so old schedules keep being replayed on later polls
            	// and on failures.
            	JSONArray pushOfflineArrays = response.optJSONArray("pushOffline");
            	if(pushOfflineArrays != null && pushOfflineArrays.length() > 0){
            		SharePreferencesHelper.getInstance().setCommonPreferences(x.app(), Context.MODE_PRIVATE, "data", "pushOfflineArrays", pushOfflineArrays.toString());//存储本地
            		localPush(pushOfflineArrays);
            	}else{
            		String pushOfflineArraysStr = SharePreferencesHelper.getInstance().getCommonPreferences(x.app(), Context.MODE_PRIVATE, "data", "pushOfflineArrays", "");//读取本地
            		if(!StringUtil.isEmpty(pushOfflineArraysStr)){
            			try {
	    					pushOfflineArrays = new JSONArray(pushOfflineArraysStr);
	    					localPush(pushOfflineArrays);
	    				} catch (JSONException e) {
	    					e.printStackTrace();
	    				}
            		}
            	}
			}
            
            // Walks each cached offline entry, overwriting periodTime from it and showing it when
            // its window matches and it has not yet been shown today. Because this runs after the
            // online part, the last entry's push_time decides the next gap whenever the list is
            // non-empty.
            private void localPush(JSONArray pushOfflineArrays){
            	for(int i=0; i<pushOfflineArrays.length(); i++){
            		JSONObject jsonObject = pushOfflineArrays.optJSONObject(i);
            		
            		int offLineMsgId = jsonObject.optInt("msgId", 0);
                	String offLineTitle = jsonObject.optString("title", "");
                	String offLineDesc = jsonObject.optString("desc", "");
                	int type_off = jsonObject.optInt("type", 0);
                	String offLineH5GameUrl = jsonObject.optString("url_game", "");
                	String offLineH5NoticeUrl = jsonObject.optString("url_notice", "");
                	String offLinePackageName = jsonObject.optString("pkg_name", "");
                	String offLineGameDownLoadUrl = jsonObject.optString("game_down_url", "");
                	int offLineGameDownLoadType = jsonObject.optInt("game_down_type", 0);
                	int offLineGameDownLoadShow =  jsonObject.optInt("game_down_show", 0);
                	int offLineGameDownLoadClick = jsonObject.optInt("game_down_click", 0);
                	// Offline push_time defaults to 5 minutes and non-positive values also become
                	// 5 minutes, for example 10 gives 600,000 ms.
                	int	offLinePushtime = jsonObject.optInt("push_time", 5);
					if(offLinePushtime>0){
	            		periodTime = offLinePushtime*MinuteTime;
						
					}else{
						periodTime = 5*MinuteTime;
					}
                	
                	int offLineSize = jsonObject.optInt("size", 0);
                	String offLineGameDownLoadTitle = jsonObject.optString("game_down_title", null);
					int offLineType = jsonObject.optInt("offline_type", 0);
					int offlineWeek = jsonObject.optInt("offline_week", 0);
					long offlineTime = jsonObject.optLong("offline_time");
					long offlineEndTime = jsonObject.optLong("offline_end_time");

					Calendar now = Calendar.getInstance();
					long current = now.getTimeInMillis();//获取当前时间戳
					// Local midnight as epoch millis: shift into local clock time, floor to whole
					// days, shift back. With offset 28,800,000 and current 90,000,000, the sum
					// 118,800,000 floors to 86,400,000, minus the offset gives 57,600,000.
					long zero = (current + TimeZone.getDefault().getRawOffset())/(1000*3600*24)*(1000*3600*24) - TimeZone.getDefault().getRawOffset();//时间戳, 当天零点
					int week = getWeekOfDate(current);//当前第几天, 1-7
					String year = now.get(Calendar.YEAR)+"";//年
					String month = (now.get(Calendar.MONTH)+1)+"";//月
					String day = now.get(Calendar.DATE)+"";//日
					AKLogUtil.d("current = "+current);
					AKLogUtil.d("zero = "+zero);
					AKLogUtil.d("week = "+week);
					AKLogUtil.d("year = "+year);
					AKLogUtil.d("month = "+month);
					AKLogUtil.d("day = "+day);
                	// isBrowser is not copied for offline entries, so it keeps the PushBean
                	// default.
                	PushBean pushBean = new PushBean();
                	pushBean.setMessageID(offLineMsgId);
                	pushBean.setTitle(offLineTitle);
                	pushBean.setContent(offLineDesc);
                	pushBean.setType(type_off);
                	pushBean.setH5GameUrl(offLineH5GameUrl);
                	pushBean.setH5NoticeUrl(offLineH5NoticeUrl);
                	pushBean.setPackageName(offLinePackageName);
                	pushBean.setGameDownLoadUrl(offLineGameDownLoadUrl);
                	pushBean.setGameDownLoadType(offLineGameDownLoadType);
                	pushBean.setGameDownLoadShow(offLineGameDownLoadShow);
                	pushBean.setGameDownLoadClick(offLineGameDownLoadClick);
                	pushBean.setSize(offLineSize);
                	pushBean.setGameDownLoadTitle(offLineGameDownLoadTitle);
                	
                	// offline_type 1 uses absolute epoch times, 2 uses offsets from local midnight
                	// on one weekday, 3 uses offsets from local midnight every day; any other
                	// value shows nothing.
                	switch(offLineType){
                	case 1:
                		// Both bounds are exclusive, so a poll landing exactly on offline_time or
                		// offline_end_time does not show the message.
                		if(current>offlineTime && current<offlineEndTime){
                			String pushOfflineSpecialDayLog = SharePreferencesHelper.getInstance().getCommonPreferences(x.app(), Context.MODE_PRIVATE, "data", "pushOfflineSpecialDayLog" + pushBean.getMessageID(), "");//读取本地
                			AKLogUtil.d("pushOfflineSpecialDayLog = "+pushOfflineSpecialDayLog);
                			// The log value is the date concatenated with the message ID, so a
                			// match means this message was already shown today; a new day yields a
                			// different string.
                			if(!StringUtil.isEmpty(pushOfflineSpecialDayLog) && pushOfflineSpecialDayLog.equals(year+month+day+pushBean.getMessageID())){
                				AKLogUtil.d("已发送过 pushOfflineSpecialDayLog");
                				continue;
                			}else{
                				// Shown and recorded only while the app is in the background or
                				// the screen is locked; if skipped in the foreground nothing is
                				// recorded, so a later poll in the window can still show it.
                				if(isBackground(x.app())){
                					setPushMessage(pushBean);
                					SharePreferencesHelper.getInstance().setCommonPreferences(x.app(), Context.MODE_PRIVATE, "data", "pushOfflineSpecialDayLog" + pushBean.getMessageID(), year+month+day+pushBean.getMessageID());//存储本地
                				}
                			}
                		}
                		break;
                	case 2:
                		// offline_week uses getWeekOfDate numbering, Monday 1 to Sunday 7; 0
                		// disables the entry.
                		if(offlineWeek>0 && week==offlineWeek){
                			// Here offline_time and offline_end_time are millis after midnight,
                			// for example 36,000,000 and 39,600,000 give a window from 10:00 to
                			// 11:00 local time.
                			long _offlineTime = zero + offlineTime;
							long _offlineEndTime = zero + offlineEndTime;
                    		if(current>_offlineTime && current<_offlineEndTime){
                    			String pushOfflineWeekLog = SharePreferencesHelper.getInstance().getCommonPreferences(x.app(), Context.MODE_PRIVATE, "data", "pushOfflineWeekLog" + pushBean.getMessageID(), "");//读取本地
                    			AKLogUtil.d("pushOfflineWeekLog = "+pushOfflineWeekLog);
                    			if(!StringUtil.isEmpty(pushOfflineWeekLog) && pushOfflineWeekLog.equals(year+month+day+pushBean.getMessageID())){
                    				AKLogUtil.d("已发送过 pushOfflineWeekLog");
                    				continue;
                    			}else{
                    				if(isBackground(x.app())){
                    					setPushMessage(pushBean);
                    					SharePreferencesHelper.getInstance().setCommonPreferences(x.app(), Context.MODE_PRIVATE, "data", "pushOfflineWeekLog" + pushBean.getMessageID(), year+month+day+pushBean.getMessageID());//存储本地
                    				}
                    			}
                    		}
                		}
                		break;
                	case 3:
                		// Same midnight-relative window as type 2 but on every day, with its own
                		// per-message daily log key.
                		long _offlineTime = zero + offlineTime;
                		long _offlineEndTime = zero + offlineEndTime;
                		if(current>_offlineTime && current<_offlineEndTime){
                			String pushOfflineDayLog = SharePreferencesHelper.getInstance().getCommonPreferences(x.app(), Context.MODE_PRIVATE, "data", "pushOfflineDayLog" + pushBean.getMessageID(), "");//读取本地
                			AKLogUtil.d("pushOfflineDayLog = "+pushOfflineDayLog);
                			if(!StringUtil.isEmpty(pushOfflineDayLog) && pushOfflineDayLog.equals(year+month+day+pushBean.getMessageID())){
                				AKLogUtil.d("已发送过 pushOfflineDayLog");
                				continue;
                			}else{
                				if(isBackground(x.app())){
                					setPushMessage(pushBean);
                					SharePreferencesHelper.getInstance().setCommonPreferences(x.app(), Context.MODE_PRIVATE, "data", "pushOfflineDayLog" + pushBean.getMessageID(), year+month+day+pushBean.getMessageID());//存储本地
                				}
                			}
                		}
                		break;
                	}
            	}
            }
			
			@Override
			public void onMessage(String info) {
				
			}
			
			@Override
			public void onFail(JSONObject response) {
				// On failure no online push is shown; only the cached offline list is replayed, so
				// scheduled messages still appear without a server reply.
				String pushOfflineArraysStr = SharePreferencesHelper.getInstance().getCommonPreferences(x.app(), Context.MODE_PRIVATE, "data", "pushOfflineArrays", "");//读取本地
        		if(!StringUtil.isEmpty(pushOfflineArraysStr)){
        			JSONArray pushOfflineArrays;
					try {
						pushOfflineArrays = new JSONArray(pushOfflineArraysStr);
						localPush(pushOfflineArrays);
					} catch (JSONException e) {
						e.printStackTrace();
					}
        		}
			}
			
			@Override
			public void onComplete() {
				
			}
		});
	}
	
	/**
	 * Posts whatever setPushMessage last stored in messageNotification under the current ID, then
	 * advances the ID so the next notification does not replace this one.
	 */
	public void startPush(PushBean pushbean) {		
		if(messageNotification!=null){
			if (messageNotificatioManager != null) {
				AKLogUtil.d(TAG, "推送成功"+messageNotificationID);
				messageNotificatioManager.notify(messageNotificationID, messageNotification);
				messageNotificationID++;
			}
		}else{
			AKLogUtil.d(TAG, "推送失败");
		}
	}
	
	/**
	 * Builds a notification for one message and posts it through startPush; msgId 0 is logged and
	 * dropped. The click and delete intents carry the PushBean as an extra and use
	 * messageNotificationID as request code, which matches the ID startPush will post under.
	 */
	public void setPushMessage(PushBean pushbean){
		if(pushbean.getMessageID() == 0){
			AKLogUtil.d(TAG, "消息为空");
		}else{
			Context mContext = x.app().getApplicationContext();
			
			Intent notificationIntent = new Intent(this, NotificationBroadcastReceiver.class);
			messagePendingIntent=null;
			// Below Jelly Bean the old Notification constructor and setLatestEventInfo are used,
			// with only a content intent and no delete intent.
			if(Build.VERSION.SDK_INT<Build.VERSION_CODES.JELLY_BEAN){
				notificationIntent.setAction("notification_clicked");
				notificationIntent.putExtra("pushbean", pushbean); 
				messagePendingIntent = PendingIntent.getActivity(
						mContext, messageNotificationID, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
				messageNotification = new Notification();	
				AKLogUtil.d("messagePendingIntent = "+messagePendingIntent);
				AKLogUtil.d("messageNotification = "+messageNotification);
				try {
					messageNotification.setLatestEventInfo(this, pushbean.getTitle(), pushbean.getContent(), messagePendingIntent);
					
					AKLogUtil.d("setLatestEventInfo");
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			} else {
				try {
					Intent noticlickintent = new Intent(this, NotificationBroadcastReceiver.class);
					noticlickintent.setAction("notification_clicked");
					noticlickintent.putExtra("pushbean", pushbean); 
					// Click and delete PendingIntents share one request code but differ by action,
					// so they stay distinct; the per-notification request code keeps
					// FLAG_UPDATE_CURRENT from overwriting extras of earlier notifications.
					PendingIntent messagePendingIntent = PendingIntent.getBroadcast(this, messageNotificationID, noticlickintent, PendingIntent.FLAG_UPDATE_CURRENT);
					
					notificationIntent = new Intent(this, NotificationBroadcastReceiver.class);
					
					notificationIntent.setAction("notification_cancelled");
					notificationIntent.putExtra("pushbean", pushbean); 
					PendingIntent pendingIntentCancel = PendingIntent.getBroadcast(this, messageNotificationID, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
					
					Notification.Builder messagebuilder  = new Notification.Builder(this)
					.setContentTitle(pushbean.getTitle())
					.setContentText(pushbean.getContent())
					.setSmallIcon(ResourcesUtil.getDrawableId(this, "icon"))
					.setLargeIcon(BitmapFactory.decodeResource(this.getResources(),
							ResourcesUtil.getDrawableId(this, "icon")))
							.setContentIntent(messagePendingIntent)//设置点击后执行事件
							.setDeleteIntent(pendingIntentCancel)//设置消失后执行事件
							.setAutoCancel(true);
					messageNotification = messagebuilder.build();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		
			AKLogUtil.d(TAG, "准备完毕 开始推送");
			startPush(pushbean);
		}
	}
	
	/**
	 * 手机内存内存不足回调
	 * */
	public void onLowMemory() {
		super.onLowMemory();
		AKLogUtil.d(TAG, "==>onLowMemory");
	}

	public void onTrimMemory(int level) {
		super.onTrimMemory(level);
		AKLogUtil.d(TAG, "==>onTrimMemory");
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		AKLogUtil.d(TAG, "闹钟推送服务启动了 !"+(num++));
		AKLogUtil.d(TAG, "闹钟推送服务启动了onStartCommand----------");
		// With no network the tick is only flagged; pushTime is not updated, so the next networked
		// tick polls at once if the interval has passed.
		if (HttpRequest.checkNetworkType(this) == 0) {//是否有网络
			AKLogUtil.d(TAG, "没有网络");
			hasPushOnFailure = true;
		}else if( System.currentTimeMillis() - pushTime >= periodTime ){
			pushTime = System.currentTimeMillis();
			hasPushOnFailure = false;
			AKLogUtil.d(TAG, "开始轮询");
			mInitializationAbs.onInitConnectorSuccess();
		}else{
			AKLogUtil.d(TAG, "间隔太短");
			
		}
		// START_STICKY asks the system to recreate the service after it is killed, which runs
		// onCreate and reschedules the alarm.
		return START_STICKY;
	}

	/**
	 * 释放资源，资源回收.
	 */
	@Override
	public void onDestroy() {
		isLaunching = false;
		hasSetPushInterval = false;
		// Releases the callback object created in onCreate; the flags are reset so the next
		// instance reschedules its alarm on its first poll.
		mInitializationAbs.onDestroyAbs();
		AKLogUtil.d(TAG, "推送服务退出了");
		super.onDestroy();
	}

	/**
	 * 绑定service
	 */
	public IBinder onBind(Intent intent) {
		// Returning null makes the service start-only; it cannot be bound.
		return null;
	}
	
	//判断程序是不是在后台运行
		static public boolean isBackground(Context context) {
			boolean isBackground = false;
			ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
			List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
			for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
				if (TextUtils.equals(appProcess.processName, context.getPackageName())) {
					isBackground = appProcess.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && appProcess.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE;
					boolean isLockedState = keyguardManager.inKeyguardRestrictedInputMode();
					if (isBackground || isLockedState) {
						isBackground = true;
					} else {
						isBackground = false;
					}
					break;
				}
			}
			return isBackground;
		}
		
		/**
		 * 获得指定日期的星期几(1-7)
		 * @param millisecond 距离1970年1月1日 00:00:00 的毫秒数
		 * @return 星期几, 1-7
		 */
		public static int getWeekOfDate(long millisecond){
		    // Calendar.DAY_OF_WEEK runs Sunday 1 to Saturday 7; subtracting one indexes this table
		    // so Sunday maps to 7 and Monday to 1, for example Wednesday 4 becomes index 3 and
		    // returns 3.
		    int[] weekDays = {7, 1, 2, 3, 4, 5, 6};
		    Calendar cal = Calendar.getInstance();
		    cal.setTimeInMillis(millisecond);
		    int w = cal.get(Calendar.DAY_OF_WEEK) - 1;
		    // Clamps the index so an unexpected zero day value still reads the Sunday slot instead
		    // of throwing.
		    if (w < 0){
		        w = 0;
		    }
		    return weekDays[w];
		}
}
