/*
 * Connects the SDK's init and login callbacks to push and notification-permission handling. On
 * init it reads push flags from the app's manifest meta-data and IDs from the server data, sends
 * two startup broadcasts, registers with each push SDK that is present and flagged, and
 * initializes the tips view. After login, if the server's open_msg value was 1 and the app cannot
 * post notifications, it shows a prompt dialog at most once per two days. The last prompt time is
 * kept in shared preferences. mOpenMsg is the state the two callbacks share, so loginSuccess only
 * prompts after initSuccessData has stored 1 there.
 */
package com.sylerel.plugin;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import cc.sylerel.framework.plugin.IPublicPlugin;
import cc.sylerel.framework.util.AKLogUtil;
import cc.sylerel.framework.util.AppInfo;
import cc.sylerel.framework.util.DeviceUtil;
import cc.sylerel.framework.util.PlatformConfig;
import cc.sylerel.framework.util.SharePreferencesHelper;
import cc.sylerel.framework.util.StringUtil;
import cc.sylerel.framework.utils.x;
import cc.sylerel.openapi.AkSDK;
import cc.sylerel.publicclass.calctime.TimeDifferenceCls;
import cc.sylerel.publicclass.download.DownloadManagerProxy;

import com.sylerel.push.RaltatoAlertDailog;
import com.sylerel.push.PushUtils;
import com.sylerel.tips.TipsBackgroundView;
import com.sylerel.tips.TipsBroadcastReceiver;
import com.huawei.android.pushagent.api.PushManager;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Date;

import org.json.JSONObject;

public class ProxyPushPlugin extends IPublicPlugin{
	public static String TAG = "ProxyPushPlugin";
	/**
	 * Copied from data.open_msg in initSuccessData and read by loginSuccess; it stays 0, disabling
	 * the prompt, until init has run.
	 */
	private int mOpenMsg = 0;
	@Override
	public void initSuccessData(JSONObject jsObj) {
		// If the package lookup throws NameNotFoundException these stay empty, so both
		// registration blocks below skip their SDK.
		String dkmmipush = "",dkmhuaweipush= "",dkmgetuipush= "";
		
		try {
			ApplicationInfo appInfo = x.app().getPackageManager().getApplicationInfo(AppInfo.getAppPackage(), PackageManager.GET_META_DATA);
			dkmmipush = appInfo.metaData.getString("dkm_mi_push");
			dkmhuaweipush = appInfo.metaData.getString("dkm_huawei_push");
			dkmgetuipush = appInfo.metaData.getString("dkm_getui_push");
			AKLogUtil.d("dkmmipush = "+dkmmipush);
			AKLogUtil.d("dkmhuaweipush = "+dkmhuaweipush);
			AKLogUtil.d("dkmgetuipush = "+dkmgetuipush);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		AKLogUtil.d("ProxyPushPlugin initSuccessData jsObj = "+jsObj.toString());
		String pushMiAppId= jsObj.optJSONObject("data").optString("push_mi_app_id","");
		String pushMiAppKey= jsObj.optJSONObject("data").optString("push_mi_app_key","");
		
		mOpenMsg = jsObj.optJSONObject("data").optInt("open_msg",0);

		// The server's ID and key are kept only when both are non-empty; otherwise both are
		// replaced together from platform config.
		if(StringUtil.isEmpty(pushMiAppId) || pushMiAppKey.isEmpty())	{
			pushMiAppId = PlatformConfig.getInstance().getData("MI_PUSH_APPID", "");
			pushMiAppKey = PlatformConfig.getInstance().getData("MI_PUSH_APPKEY", "");
		}
		
		// Broadcast failures are printed and swallowed so that push registration still runs.
		try{
			Intent initIntent = new Intent();
			initIntent.setAction("dkmsdk.action.ON_START");
			x.app().sendBroadcast(initIntent);

			Intent initTipsIntent = new Intent(x.app(),TipsBroadcastReceiver.class);
			initTipsIntent.setAction("dkmsdk.action.ON_TIPS_START");
			x.app().sendBroadcast(initTipsIntent);
		} catch (Exception e)	{
			e.printStackTrace();
		}

		
			/**
			 * 第三方推送SDK--小米
			 */
			try	{
				boolean isMiPushClientExist = false;
				// Class.forName throws rather than returning null when the class is absent, so in
				// practice the manifest flag is what decides registration.
				Class mMiPushClass = Class.forName("com.xiaomi.mipush.sdk.MiPushClient");
				if(mMiPushClass != null && !StringUtil.isEmpty(dkmmipush))	{
					isMiPushClientExist = true;
				}
				
				if(isMiPushClientExist)	{
					MiPushClient.registerPush(x.app().getApplicationContext(), pushMiAppId, pushMiAppKey);
					// The device id is used as the alias, so pushes can be addressed to this
					// device.
					MiPushClient.setAlias(x.app().getApplicationContext(), DeviceUtil.getOneDeviceId(), null);
					AKLogUtil.d(TAG, "MiPush start success");
				} else {
					AKLogUtil.d(TAG, "MiPush start fail");
				}
			} catch(Exception ex)	{
				ex.printStackTrace();//没有小米SDK时继续注册华为
			}
			// Kept in its own try so a failure in the block above does not stop this registration.
			try	{
				boolean isPushManagerExist = false;
				Class mPushManagerClass = Class.forName("com.huawei.android.pushagent.api.PushManager");
				if(mPushManagerClass != null && !StringUtil.isEmpty(dkmhuaweipush))	{
					isPushManagerExist = true;
				}
				
				if(isPushManagerExist)	{
					PushManager.requestToken(AkSDK.getInstance().getActivity());
					AKLogUtil.d(TAG, "HuaweiPush start success");
				} else {
					AKLogUtil.d(TAG, "HuaweiPush start fail");
				}
			} catch(Exception ex)	{
				ex.printStackTrace();
			}

		         // Runs whether or not either push SDK registered.
		         TipsBackgroundView.getInstance().init();
	}

	@Override
	public void loginSuccess(JSONObject jsonObject) {
		DownloadManagerProxy.prepare();
		Date now = new Date(System.currentTimeMillis());

		// Holds the epoch milliseconds of the last prompt as a string; empty means the prompt has
		// never been shown.
		String pushOppoVivoDialogLog = SharePreferencesHelper.getInstance().getCommonPreferences(x.app(),
				Context.MODE_PRIVATE, "data", "pushOppoVivoDialogLog", "");

		//游戏后台配置状态
		if(mOpenMsg == 1)	{
			//本地通知栏是否启用
			boolean flag = isNotificationEnabled(AkSDK.getInstance().getActivity());

			//若没有启用,弹出提示框
			if (!flag) {
				if(StringUtil.isEmpty(pushOppoVivoDialogLog)){
					showOppoVivoTipsDialog();
					SharePreferencesHelper.getInstance().setCommonPreferences(x.app(), Context.MODE_PRIVATE,
							"data", "pushOppoVivoDialogLog", "" + now.getTime());
				}else{
					try{
						// Counts whole elapsed days by integer division. For example, 47 hours
						// gives 1, so there is no prompt, and 48 hours gives 2, so the prompt
						// shows. An unparsable stored value throws and is caught, which leaves the
						// old value in place and shows no prompt.
						long durNum = (now.getTime() - Long.parseLong(pushOppoVivoDialogLog)) / (24 * 60 * 60 * 1000);
						if(durNum >= 2){
							showOppoVivoTipsDialog();
							SharePreferencesHelper.getInstance().setCommonPreferences(x.app(), Context.MODE_PRIVATE,
									"data", "pushOppoVivoDialogLog", "" + now.getTime());
						}
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			}else{
				// The stored time is never cleared, so this event is tracked on every login after
				// any earlier prompt while notifications are enabled.
				if(!StringUtil.isEmpty(pushOppoVivoDialogLog)){
					AKLogUtil.d("open_push_notification_show_with_dialog");
					PushUtils.trackEvent("open_push_notification_show_with_dialog", null);
				}
			}
		}
	}

	/**
	 * Returns the ro.build.display.id system property, or an empty string when the reflective
	 * lookup fails.
	 */
	public static String getMeizuFlymeOSFlag()	{
        return getSystemProperty("ro.build.display.id", "");
    }   
	
	/**
	 * SystemProperties is reached through reflection. get is static, so the receiver passed to
	 * invoke is ignored. Any exception leaves defaultValue as the result.
	 */
	private static String getSystemProperty(String key, String defaultValue) {  
	     String value = defaultValue;  
	     try {  
	         Class<?> c = Class.forName("android.os.SystemProperties");  
	         Method get = c.getMethod("get", String.class, String.class);  
	         value = (String)(get.invoke(c, key, defaultValue));  
	     } catch (Exception e) {  
	     }  
	     return value;  
	}

	/**
	 * Reads AppOpsManager's OP_POST_NOTIFICATION constant and calls checkOpNoThrow by reflection
	 * for this app's uid and package. It returns true only for MODE_ALLOWED. Below KITKAT, or on
	 * any reflection failure, it returns false, which loginSuccess treats as notifications being
	 * disabled.
	 */
	private boolean isNotificationEnabled(Context context) {

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			String CHECK_OP_NO_THROW = "checkOpNoThrow";
			String OP_POST_NOTIFICATION = "OP_POST_NOTIFICATION";

			Class appOpsClass = null;
			try {
				AppOpsManager mAppOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
				ApplicationInfo appInfo = context.getApplicationInfo();
				String pkg = context.getApplicationContext().getPackageName();
				int uid = appInfo.uid;

				appOpsClass = Class.forName(AppOpsManager.class.getName());
				Method checkOpNoThrowMethod = appOpsClass.getMethod(CHECK_OP_NO_THROW, Integer.TYPE, Integer.TYPE,
						String.class);
				Field opPostNotificationValue = appOpsClass.getDeclaredField(OP_POST_NOTIFICATION);

				// The field is static, so the object passed to get is ignored.
				int value = (Integer) opPostNotificationValue.get(Integer.class);
				return ((Integer)checkOpNoThrowMethod.invoke(mAppOps, value, uid, pkg) == AppOpsManager.MODE_ALLOWED);

			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			} catch (NoSuchFieldException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}catch (Exception e) {
				e.printStackTrace();
			}
			return false;

		} else {
			return false;
		}
	}

	private void  showOppoVivoTipsDialog(){
        // Starts a timing under "pushMsgDialog". Both button callbacks below end that same timing
        // after tracking their click event.
        TimeDifferenceCls.calcRedPointTime("pushMsgDialog", TimeDifferenceCls.RED_START);
		RaltatoAlertDailog dialog = new RaltatoAlertDailog(AkSDK.getInstance().getActivity());
		dialog.replaceResource("温馨提示","","立即打开","取消");
		dialog.setMessage("打开推送可以让您第一时间收到最新活动、最新资讯以及特地为您准备的豪华礼包。\n\n打开通知权限后您可以在“这里读取游戏”设置里管理是否接受某类推送。");
		dialog.setDialogListener(new RaltatoAlertDailog.GameDialogListener() {
			@Override
			public void onclick() {
				goToSet();
				PushUtils.trackEvent("push_notification_dialog_click_open", null);
				TimeDifferenceCls.calcRedPointTime("pushMsgDialog", TimeDifferenceCls.RED_END);
			}

			@Override
			public void onCencel() {
				PushUtils.trackEvent("push_notification_dialog_click_cancel", null);
				TimeDifferenceCls.calcRedPointTime("pushMsgDialog", TimeDifferenceCls.RED_END);
			}
		});
		dialog.setCancelButtonShow(true);
		dialog.setCancelable(false);
		dialog.show();
	}

	/**
	 * Opens the system app notification settings for the current activity's package and uid. Any
	 * failure, such as no activity handling the action, is printed and ignored.
	 */
	private void goToSet() {
		try {
			Intent intent = new Intent();
			intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
			intent.putExtra("app_package", AkSDK.getInstance().getActivity().getPackageName());
			intent.putExtra("app_uid", AkSDK.getInstance().getActivity().getApplicationInfo().uid);
			AkSDK.getInstance().getActivity().startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
