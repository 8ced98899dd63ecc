/*
 * Static helpers that post or cancel notifications through one shared NotificationManager, showing
 * the app's icon or the platform default icon. Every send builds on initBuilder for icons, title,
 * text and priority, then adds a content intent, auto-cancel or a progress bar before notifying
 * under the caller's id. Posting again with the same id replaces the earlier notification, which
 * is how progress updates replace one another.
 */
package cc.sylerel.framework.updateplugin.utils;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;

import cc.sylerel.framework.utils.x;

@SuppressLint("NewApi")
public abstract class NotificationUtils {

	private static NotificationManager nm;
	private static Bitmap sBitmap;
	private static int sBitmapId;
	static{
		nm = (NotificationManager) x.app().getSystemService(Context.NOTIFICATION_SERVICE);
		sBitmap = AppUtils.getAppBitmap();
		sBitmapId = AppUtils.getAppIcon();
		// If either the bitmap or the icon id is missing, both fall back to the platform default
		// icon, so the small and large icons always come from one source.
		if(sBitmap == null || sBitmapId == -1){
			sBitmapId = android.R.mipmap.sym_def_app_icon;
			sBitmap = AppUtils.getResourceBitmap(sBitmapId);
		}
	}
	
	private static Notification.Builder initBuilder(String title, String notifyMsg, int priority){
		Notification.Builder builder = new Notification.Builder(x.app())
		.setSmallIcon(sBitmapId)
		.setLargeIcon(sBitmap)
		.setContentTitle(title)
		.setContentText(notifyMsg)
		.setPriority(priority);
		return builder;
	}
	
	public static void sendNotification(String title, String notifyMsg, PendingIntent pIntent, boolean autoCancel, int notifyId){
		Notification.Builder builder = initBuilder(title, notifyMsg, Notification
				.PRIORITY_HIGH);
		builder.setContentIntent(pIntent)
				.setAutoCancel(autoCancel);
		Notification nif = builder.build();
		nm.notify(notifyId, nif);  
	}
	
	public static void sendDownloadNotification(String title, String notifyMsg, int progress, int notifyId, PendingIntent pendingIntent){
		Notification.Builder builder = initBuilder(title, notifyMsg, Notification
				.PRIORITY_MAX);
		// The maximum is fixed at 100, so callers pass a percentage, for example 45 for 45 of 100;
		// false keeps the bar determinate.
		builder.setProgress(100, progress, false)
		.setAutoCancel(true)
		.setContentIntent(pendingIntent);
		Notification nif = builder.build();
		nm.notify(notifyId, nif);
	}
	
	/**
	 * Same as the overload above, but the caller chooses the priority and no content intent is
	 * set.
	 */
	public static void sendDownloadNotification(String title, String notifyMsg, int progress, int notifyId, int priority){
		Notification.Builder builder = initBuilder(title, notifyMsg, priority);
		builder.setProgress(100, progress, false)
		.setAutoCancel(true);
		Notification nif = builder.build();
		nm.notify(notifyId, nif);
	}
	
	public static void cancelNotification(int notifyId){
		nm.cancel(notifyId);
	}
	
	public static void cancelAll(){
		nm.cancelAll();
	}
}
