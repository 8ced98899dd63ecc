/*
 * Keeps a foreground service alive that decides when to remind the user about a repayment. A
 * receiver runs the check once a minute on the system time tick and whenever the app broadcasts
 * new pay-time data. State is shared with the JS bridge only through the preference keys
 * pay_ncTime, pay_ncUrl and isPushPaymentInfo. When the stored time falls inside a reminder window
 * and nothing has been pushed yet, the stored URL is requested, the returned fields are saved, and
 * a notification that opens PayActivity is posted.
 */
package com.bellanix.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;

import com.bellanix.http.HttpUtility;
import com.bellanix.pay.Ext;
import com.bellanix.pay.PayActivity;
import com.bellanix.pay.ResultListener;
import com.bellanix.tools.Tools;
import com.bellanix.ui.IdUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class RePaymentService extends Service {
    private BroadcastReceiver timeChangeReceiver;
    /**
     * Shared by this service and GrayInnerService so both call startForeground with the same id.
     */
    private static final int GRAY_SERVICE_ID = -1001;

    /**
     * Tapping the notification opens PayActivity with the URL in the "rePaymentUrl" extra;
     * FLAG_ONE_SHOT lets the pending intent fire once.
     */
    final void pushNotification(Context context, String title, String content, String url) {
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
        mBuilder.setSmallIcon(IdUtil.getXHdpi(context, "notify_icon"));
        mBuilder.setContentTitle(title);
        mBuilder.setContentText(content);
        mBuilder.setPriority(Notification.PRIORITY_MAX);
        mBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        Intent rePaymentIntent = new Intent(context, PayActivity.class);
        rePaymentIntent.putExtra("rePaymentUrl", url);
        PendingIntent rePaymentResultIntent = PendingIntent.getActivity(context, 0, rePaymentIntent,
                PendingIntent.FLAG_ONE_SHOT);
        mBuilder.setContentIntent(rePaymentResultIntent);
        Notification notification = mBuilder.build();
        // Assignment replaces any flags the builder set with auto-cancel alone, so the
        // notification disappears when tapped.
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (mNotificationManager != null) {
            // Fixed id 2 means a new reminder replaces the previous one instead of stacking.
            mNotificationManager.notify(2, notification);
        }
        // "1" blocks further requests until new repayment info resets the flag to "0".
        Tools.putSPString(context, "isPushPaymentInfo", "1");
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        timeChangeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                // Only the app's own action carries new data; it is stored and the pushed flag
                // reset, while every broadcast, tick included, falls through to the check.
                if ("com.android.paytime.change.action".equals(intent.getAction())) {
                    String time = intent.getStringExtra("ncTime");
                    String url = intent.getStringExtra("ncUrl");
                    Tools.putSPString(context, "pay_ncUrl", url);
                    Tools.putSPString(context, "pay_ncTime", time);
                    Tools.putSPString(context, "isPushPaymentInfo", "0");
                }
                updatePaymentInfo(RePaymentService.this);
            }
        };

        IntentFilter intentFilter = new IntentFilter();
        // ACTION_TIME_TICK is sent once a minute and only to receivers registered in code, so the
        // check runs every minute while this service lives.
        intentFilter.addAction(Intent.ACTION_TIME_TICK);
        intentFilter.addAction("com.android.paytime.change.action");
        // 只接收系统和本应用签名的广播，其他应用不能改写还款地址
        registerReceiver(timeChangeReceiver, intentFilter, getPackageName() + ".permission.PAY_TIME", null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (timeChangeReceiver != null) {
            unregisterReceiver(timeChangeReceiver);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Both branches call startForeground with an empty Notification; on newer systems
        // GrayInnerService is started first and performs the same call with the shared id before
        // stopping.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            startForeground(GRAY_SERVICE_ID, new Notification());
        } else {
            Intent innerIntent = new Intent(this, GrayInnerService.class);
            startService(innerIntent);
            startForeground(GRAY_SERVICE_ID, new Notification());
        }
        return super.onStartCommand(intent, flags, startId);
    }

    public void updatePaymentInfo(final Context context) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        format.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
        try {
            // An empty time or URL in preferences ends the check, so no request is made until the
            // bridge or a server response supplies both.
            String paymentDate = Tools.getSPString(context, "pay_ncTime", "");
            if (paymentDate == null || "".equals(paymentDate)) {
                return;
            }
            String paymentUrl = Tools.getSPString(context, "pay_ncUrl", "");
            if (paymentUrl == null || "".equals(paymentUrl)) {
                return;
            }
            Date date = format.parse(paymentDate);
            // Milliseconds since the stored repayment time; negative while that time is still
            // ahead.
            long tempTime = new Date().getTime() - date.getTime();

            String isPushInfo = Tools.getSPString(context, "isPushPaymentInfo", "0");
            // Calendar uses the device's default zone, while the stored time is parsed as
            // Asia/Shanghai time.
            int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
            int minute = Calendar.getInstance().get(Calendar.MINUTE);

            // 还款时间已过去8分钟以内，或每天8点的前10分钟内
            if ((tempTime > 0 && tempTime < 480000L)
                    || ((hour == 8) && minute > 0 && minute < 10)) {

                if ("0".equals(isPushInfo)) {
                    Ext.isInit = true;

                    HttpUtility.requst(context, paymentUrl, new HashMap<String, String>(), new ResultListener() {
                        @Override
                        public void result(int code, String result) {
                            // All five fields are saved even when empty; optString returns "" for
                            // a missing key, so a response without ncTime or ncUrl stops later
                            // checks until fresh info arrives.
                            if (result != null && !"".equals(result)) {
                                try {
                                    JSONObject jsonObject = new JSONObject(result);
                                    String title = jsonObject.optString("title");
                                    String openUrl = jsonObject.optString("openUrl");
                                    String ncTime = jsonObject.optString("ncTime");
                                    String ncUrl = jsonObject.optString("ncUrl");
                                    String content = jsonObject.optString("content");
                                    Tools.putSPString(context, "pay_title", title);
                                    Tools.putSPString(context, "pay_openUrl", openUrl);
                                    Tools.putSPString(context, "pay_ncTime", ncTime);
                                    Tools.putSPString(context, "pay_ncUrl", ncUrl);
                                    Tools.putSPString(context, "pay_content", content);
                                    // Without a title and openUrl no notification is posted and
                                    // the flag stays "0", so the next tick inside the window
                                    // requests again.
                                    if (title != null && !"".equals(title) && openUrl != null && !"".equals(openUrl)) {
                                        pushNotification(context, title, content, openUrl);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
                }
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

    }

    /**
     * Calls startForeground with the shared id, then stopForeground(true) removes its notification
     * and the service stops itself.
     */
    public static class GrayInnerService extends Service {
        @Nullable
        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }

        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
            startForeground(GRAY_SERVICE_ID, new Notification());
            stopForeground(true);
            stopSelf();
            return super.onStartCommand(intent, flags, startId);
        }
    }
}
