/*
 * Reads the running app's icon as a resource id or a bitmap, decodes other drawable resources, and
 * checks whether an activity class appears in the list AppInfo builds for this module. Lookup
 * failures are printed and become -1, null or false instead of being thrown.
 */
package cc.sylerel.framework.updateplugin.utils;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import cc.sylerel.framework.updateplugin.UpdateModule;
import cc.sylerel.framework.util.AKLogUtil;
import cc.sylerel.framework.util.AppInfo;
import cc.sylerel.framework.utils.x;

import java.util.ArrayList;
import java.util.List;

/**
 * 获取相关应用信息.
 */
public abstract class AppUtils {

	/** 得到应用的图标 */
	public static int getAppIcon(){
		PackageManager pm = x.app().getPackageManager();
		int icon;
		try {
			ApplicationInfo aif = pm.getApplicationInfo(x.app().getPackageName(), 0);
			icon = aif.icon;
			return icon;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// -1 signals that the package info lookup failed.
		return -1;
	}
	
	/** 得到应用程序的Bitmap图片 */
	public static Bitmap getAppBitmap() {
		PackageManager pm = x.app().getPackageManager();
		Bitmap bitmap = null;
		try {
			ApplicationInfo aif = pm.getApplicationInfo(x.app().getPackageName(), 0);
			Drawable icon = aif.loadIcon(pm);
			// 非位图图标（如自适应图标）时返回null，由调用方使用默认图标
			if (icon instanceof BitmapDrawable) {
				BitmapDrawable d = (BitmapDrawable)icon;
				bitmap = d.getBitmap();
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return bitmap;
	}
	
	public static Bitmap getResourceBitmap(int resId){
		Resources res = x.app().getResources();
		// BitmapFactory returns null when the resource cannot be decoded as an image.
		return BitmapFactory.decodeResource(res, resId);
	}
	
	public static boolean checkManifestDef(String activityName){
		List<Class> list = new ArrayList<>();
		list.add(UpdateModule.class);
		List<Class> actvities = AppInfo.getActivitiesClass(list);
		if(actvities != null){
			for (int i = 0; i < actvities.size(); i++) {
				// Matches the fully qualified class name, so activityName must include the
				// package, not just the simple name.
				if (actvities.get(i).getName().equals(activityName)) {
					return true;
				}
			}
		}else{
			// A null list is logged and treated as not found.
			AKLogUtil.e("AkSDK_Update", "checkManifestDef: 获取activity信息失败");
		}
		return false;
	}
}
