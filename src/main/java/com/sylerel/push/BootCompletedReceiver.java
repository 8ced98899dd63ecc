/*
 * Starts the background push service when this receiver gets a broadcast, which by its own comment
 * is the boot broadcast. It starts PushService below Lollipop and JobPushService from Lollipop on.
 * The start is skipped when that service's static flags show it is already launching and has not
 * failed.
 */
package com.sylerel.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

/**
 * 开机启动服务Service的广播
 */

public class BootCompletedReceiver extends BroadcastReceiver {

    private static final String TAG = "BootCompletedReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i(TAG, "onReceive");
        String action = intent.getAction();
        Log.i(TAG, action);
        // The API level decides which service class is checked and started, so the two services'
        // flags are never mixed.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // The flags are static fields, so they only reflect service state inside the current
            // process.
            if (PushService.isLaunching && !PushService.hasPushOnFailure) {
                // 开机广播接收者接收到开机广播，如果PushService已经被打开且Push没有失败，则Receiver不处理
            } else {
                // PushService还没被打开或Push失败，则执行开启PushService操作
                Log.i(TAG, "beginPushService");
                context.startService(new Intent(context, PushService.class));
            }
        } else {
            if (JobPushService.isLaunching && !JobPushService.hasPushOnFailure) {
                // 开机广播接收者接收到开机广播，如果JobPushService已经被打开且Push没有失败，则Receiver不处理
            } else {
                // JobPushService还没被打开或Push失败，则执行开启JobPushService操作
                Log.i(TAG, "beginPushService");
                context.startService(new Intent(context, JobPushService.class));
            }
        }
        
    }

}
