/*
 * Handles the intents sent when a push notification is tapped or dismissed. On
 * "notification_clicked" it reads the PushBean extra, ends the timing kept for that message id,
 * and reports the click to the server. It then opens a page, starts a download or launches an app,
 * chosen by the bean's type. Download pushes can hand the bean to PushDownLoadTipsActivity instead
 * of downloading at once. The "notification_cancelled" action is matched but does no work.
 */
package com.sylerel.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import cc.sylerel.framework.AkSDKConfig;
import cc.sylerel.framework.updateplugin.utils.OtherUtils;
import cc.sylerel.framework.util.AKLogUtil;
import cc.sylerel.framework.util.AppInfo;
import cc.sylerel.framework.util.dkmHttp;
import cc.sylerel.framework.utils.ComUtil;
import cc.sylerel.publicclass.calctime.TimeDifferenceCls;
import cc.sylerel.publicclass.download.DownloadManagerProxy;
import cc.sylerel.publicclass.publicutils.Utils;

import com.sylerel.model.PushBean;

import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONObject;

public class NotificationBroadcastReceiver extends BroadcastReceiver {
	/*
	 * 1. 通知广播被点击或者取消
	 * 2. 区分type类型跳转相应页面
	 * */
	@Override
	public void onReceive(Context context, Intent intent) {
		// The package manager is only used to build launch intents for installed packages.
		PackageManager pm  = context.getPackageManager();
		final String action = intent.getAction();
		// The click branch needs this extra, since every step in it reads from the bean.
		PushBean pushbean = (PushBean)intent.getSerializableExtra("pushbean");
		if(action.equals("notification_clicked")){//获取点击事件
			TimeDifferenceCls.calcPushMsgNotifyTime(TimeDifferenceCls.RED_END, pushbean.getMessageID()+"");// 计算从收到通知到点击通知的间隔
			// The TreeMap keeps the request parameters sorted by key, as SdkPush takes a
			// SortedMap.
			SortedMap<String, String> sdkParam = new TreeMap<String, String>();
			sdkParam.put("msg_id", pushbean.getMessageID()+"");
			sdkParam.put("type", "5");
			// The report is asynchronous, and the navigation below does not wait for it; only
			// onSuccess does anything, and that is a log line.
			dkmHttp.SdkPush(sdkParam, AkSDKConfig.sUid, AkSDKConfig.sUserName, null, new dkmHttp.HttpCallback() {

				@Override
				public void onSuccess(JSONObject jsonObj) {
					AKLogUtil.d("notification_clicked dkmHttp.SdkPush");

				}

				@Override
				public void onMessage(String msg) {

				}

				@Override
				public void onFail(JSONObject errObj) {

				}

				@Override
				public void onComplete() {

				}
			});

			// Types not listed fall into default, so the tap opens nothing.
			switch (pushbean.getType()) {
			case PushType.PUSHTYPE_SHOW_H5_GAME:// 浏览器打开游戏
				// Any isBrowser value other than 1 takes the in-app web view path.
				if (pushbean.getIsBrowser()==1) {//以浏览器打开
					Intent intent_h5 = new Intent(Intent.ACTION_VIEW);
					intent_h5.setData(Uri.parse(pushbean.getH5GameUrl()));  
					// A receiver's context is not an Activity, so NEW_TASK is required to start an
					// activity from here.
					intent_h5.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
					context.startActivity(intent_h5);
				}else {//webview 打开游戏
					Intent intent_h5game = new Intent(context, PushH5WebActivity.class);
					intent_h5game.putExtra("pushh5weburl", pushbean.getH5GameUrl());
					intent_h5game.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
					context.startActivity(intent_h5game);
				}
				break;
			case PushType.PUSHTYPE_SHOW_AD_H5:// webview 讯公告
				Intent intent_notice = new Intent(context, PushWebActivity.class);
				intent_notice.putExtra("pushweburl", pushbean.getH5NoticeUrl());
				// The notice page also gets the game URL and the browser flag along with the
				// notice URL.
				intent_notice.putExtra("pushh5weburl", pushbean.getH5GameUrl());
				intent_notice.putExtra("isBrowser", pushbean.getIsBrowser());
				intent_notice.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent_notice);
				break;
			case PushType.PUSHTYPE_DOWNLOAD_GAME:// 下载游戏
				int downloadType = pushbean.getGameDownLoadType() ;//1 wifi下载,2 所有网络
				String downloadURL = pushbean.getGameDownLoadUrl();
				int gameDownLoadClick = pushbean.getGameDownLoadClick();// 点击通知的处理方式,1 和 2: 已安装则打开应用,否则下载游戏
				int gameDownLoadShow = pushbean.getGameDownLoadShow();// 1 显示通知栏下载进度,2 后台下载
				String packageName = pushbean.getPackageName();
				int gameSize = pushbean.getSize();
				String downLoadTitle = pushbean.getGameDownLoadTitle();
				Intent launchintent;
				// The branches for click values 1 and 2 are the same; any other value does
				// nothing.
				if (gameDownLoadClick==1) {
					if (ComUtil.isAppInstalled(context, packageName)) {
						launchintent =pm.getLaunchIntentForPackage(packageName);
						launchintent.addCategory(Intent.CATEGORY_LAUNCHER);
						// RESET_TASK_IF_NEEDED together with NEW_TASK brings an existing task of
						// that app to the front, as a launcher tap would.
						launchintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
								| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
						context.startActivity(launchintent);
					}else {
						// Any show value other than 1 leaves the progress notification off.
						boolean isShowNotification = false; //gameDownLoadShow 下载是否显示通知栏 1 显示 2 不显示
						if (gameDownLoadShow == 1) {
							isShowNotification = true;
						}else {
							if (gameDownLoadShow == 2) {
								isShowNotification = false;
							}
						}
						// downloadType 1 maps to way 3, type 2 maps to way 1, and any other type
						// leaves 0.
						int downLoadWay = 0;
						if (downloadType==1) {
							downLoadWay = 3;
						}else if(downloadType==2){
							downLoadWay = 1;
						}
						// Only a shown, all-network download asks first on mobile data. For
						// example, show=1 and type=2 on NETWORK_DATA opens the tips page; on any
						// other network state it downloads at once with the notification shown and
						// way 1.
						if (gameDownLoadShow==1&&downloadType==2) {
							if (Utils.getNetWorkState() == OtherUtils.NETWORK_DATA) {//当前4g网络
								Intent tipsIntent = new Intent(context, PushDownLoadTipsActivity.class);
								// The whole bean is passed on so the tips page can rebuild the
								// download from it.
								tipsIntent.putExtra("pushbean", pushbean);
								tipsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
								context.startActivity(tipsIntent);
							}else {
								DownloadManagerProxy.startDownload(downloadURL, isShowNotification, downLoadWay, gameSize, downLoadTitle, packageName);
							}
						}else {
							DownloadManagerProxy.startDownload(downloadURL, isShowNotification, downLoadWay, gameSize, downLoadTitle, packageName);
						}
					}
				}else {
					if (gameDownLoadClick==2) {
						if (ComUtil.isAppInstalled(context, packageName)) {
							launchintent =pm.getLaunchIntentForPackage(packageName);
							launchintent.addCategory(Intent.CATEGORY_LAUNCHER);
							launchintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
									| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
							context.startActivity(launchintent);
						}else {
							// The same mapping as in the click value 1 branch.
							boolean isShowNotification = false; //gameDownLoadShow 下载是否显示通知栏 1 显示 2 不显示
							if (gameDownLoadShow == 1) {
								isShowNotification = true;
							}else {
								if (gameDownLoadShow == 2) {
									isShowNotification = false;
								}
							}
							int downLoadWay = 0;
							if (downloadType==1) {
								downLoadWay = 3;
							}else if(downloadType==2){
								downLoadWay = 1;
							}
							if (gameDownLoadShow==1&&downloadType==2) {
								if (Utils.getNetWorkState() == OtherUtils.NETWORK_DATA) {//当前4g网络
									Intent tipsIntent = new Intent(context, PushDownLoadTipsActivity.class);
									tipsIntent.putExtra("pushbean", pushbean);
									tipsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
									context.startActivity(tipsIntent);
								}else {
									DownloadManagerProxy.startDownload(downloadURL, isShowNotification, downLoadWay, gameSize, downLoadTitle, packageName);
								}
							}else {
								DownloadManagerProxy.startDownload(downloadURL, isShowNotification, downLoadWay, gameSize, downLoadTitle, packageName);
							}
						}
					}
				}
				break;
			case PushType.PUSHTYPE_OPEN_MYSELF:// 打开应用
				// This launches the host app's own package rather than a package named in the
				// bean.
				Intent launchintentapp =pm.getLaunchIntentForPackage(AppInfo.getAppPackage());
				launchintentapp.addCategory(Intent.CATEGORY_LAUNCHER);
				launchintentapp.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				context.startActivity(launchintentapp);
				break;
			default:
				break;
			}
		}
		// This is a separate check from the click branch, and the block is empty.
		if (action.equals("notification_cancelled")) {// 取消通知
	        
		}
	}
}
