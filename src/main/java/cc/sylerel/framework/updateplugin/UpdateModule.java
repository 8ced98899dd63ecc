/*
 * Turns the update object of the init data into an ApkInfo. For an optional (1) or forced (2)
 * update it starts MyActivity, passing the ApkInfo as a Serializable extra under apkInfo.
 */
package cc.sylerel.framework.updateplugin;

import android.app.Activity;
import android.content.Intent;

import org.json.JSONObject;

import cc.sylerel.framework.updateplugin.activity.MyActivity;
import cc.sylerel.framework.updateplugin.entity.ApkInfo;
import cc.sylerel.framework.util.AKLogUtil;

/**
 * 更新入口：初始化数据中的 update 有新版本（可选或强制）时，打开更新对话框所在的 MyActivity
 */
public class UpdateModule {

	/**
	 * @param update 初始化数据的 update：updateType、type、url、md5、version、content、size
	 * @return 是否打开了更新
	 */
	public static boolean checkUpdate(Activity activity, JSONObject update) {
		// With no update object nothing is parsed or opened.
		if (update == null) {
			return false;
		}
		ApkInfo apkInfo = new ApkInfo();
		apkInfo.setUpdateType(update.optInt("updateType"));
		// type defaults to 1 when missing. The other fields fall back to 0 or an empty string
		// through optInt and optString.
		apkInfo.setType(update.optInt("type", 1));
		apkInfo.setUrl(update.optString("url"));
		apkInfo.setMd5(update.optString("md5"));
		apkInfo.setVersion(update.optString("version"));
		apkInfo.setContent(update.optString("content"));
		apkInfo.setApkSize(update.optInt("size"));
		AKLogUtil.e("AkSDK_Update", "updateType:" + apkInfo.getUpdateType() + " version:" + apkInfo.getVersion());
		// For example, updateType 0, 3 or a missing key (read as 0) returns false without starting
		// anything, while 2 starts the activity and returns true.
		if (apkInfo.getUpdateType() != 1 && apkInfo.getUpdateType() != 2) {
			return false;
		}
		Intent intent = new Intent(activity, MyActivity.class);
		intent.putExtra("apkInfo", apkInfo);
		activity.startActivity(intent);
		return true;
	}
}
