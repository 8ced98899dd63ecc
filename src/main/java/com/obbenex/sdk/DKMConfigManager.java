/*
 * Keeps process-wide static SDK state: an initialization flag and the change-account, pay and
 * login callbacks, which DKMPlatform's initSDK and callback setters write and its logout reads.
 * getCreated gives the current Unix time in whole seconds as a string.
 */
package com.obbenex.sdk;

import com.obbenex.sdk.listener.DkmCallBack;
import com.obbenex.sdk.result.DkmBaseResult;

public class DKMConfigManager {

    /**
     * Stays false until setSDKInitSuccess(true) runs from DKMPlatform.initSDK; DKMPlatform.logout
     * reads it to decide whether to report failure.
     */
    private static boolean sSDKInit = false;


    public static boolean idno_check = false;

    /**
     * init config
     */

    public static  void initConfig(){


    }

    public static String getCreated() {

        // Integer division drops the milliseconds, so 12345 ms becomes 12 and the method returns
        // "12".
        long second = System.currentTimeMillis() / 1000;

        return String.valueOf(second);
    }





    /******************************************
     * 判定SDK是否初始化成功
     ****************************************/

    public static boolean isSDKInit() {
        return sSDKInit;
    }

    public static void setSDKInitSuccess(boolean isSuccess) {
        sSDKInit = isSuccess;
    }

    private static DkmCallBack<DkmBaseResult> changeAccountCallback;

    public static DkmCallBack<DkmBaseResult> getChangeAccountCallback() {
        return changeAccountCallback;
    }

    public static void setChangeAccountCallback(DkmCallBack<DkmBaseResult> changeAccountCallback) {
        DKMConfigManager.changeAccountCallback = changeAccountCallback;
    }

    private static DkmCallBack sPayCallBack = null;

    public static DkmCallBack getPayCallback() {
        return sPayCallBack;
    }

    public static void setPayCallback(DkmCallBack callBack) {
        sPayCallBack = callBack;
    }

    private static DkmCallBack sLoginCallback = null;

    public static DkmCallBack getLoginCallback() {
        return sLoginCallback;
    }

    public static void setLoginCallback(DkmCallBack callBack) {
        sLoginCallback = callBack;
    }






}
