/*
 * Stand-in for the Huawei push agent's PushEventReceiver (com.huawei.android.pushagent.api), which is not
 * served here: the base class the app's receiver extends (see PushReceiver).
 */
package com.huawei.android.pushagent.api;

import com.huawei.android.pushagent.PushReceiver;

public abstract class PushEventReceiver extends PushReceiver {
}
