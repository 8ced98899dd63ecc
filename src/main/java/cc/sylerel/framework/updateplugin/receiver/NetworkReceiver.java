/*
 * Turns each received broadcast into a call to networkChange with the current network state read
 * from OtherUtils, leaving the reaction to subclasses.
 */
package cc.sylerel.framework.updateplugin.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cc.sylerel.framework.updateplugin.utils.OtherUtils;

/**
 * 网络变化监听
 *
 */

public abstract class NetworkReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The intent's contents are ignored; the state is queried again on every broadcast.
        int type = OtherUtils.getNetWorkState();
        networkChange(type);
    }

    /**
     * 网络发生变化之后
     * @param netState  OtherUtils类中的常量 分别为网络断开、WIFI、数据流量
     */
    public abstract void networkChange(int netState);
}
