/*
 * Sends a registration request through dkmHttp. On success it records statistics and hands the
 * response to DkmUserModel.parseSuccessLogin, so the new account is logged in at once. A progress
 * dialog on the SDK's current activity covers the request, and onComplete closes it.
 */
package com.obbenex.sdk.model;

import android.app.Activity;

import cc.sylerel.framework.plugin.AKStatistics;
import cc.sylerel.framework.util.ToastUtil;
import cc.sylerel.framework.util.dkmHttp;
import cc.sylerel.openapi.AkSDK;
import cc.sylerel.publicclass.dkm.crash.DkmBuriedPointConstant;
import cc.sylerel.publicclass.dkm.event.DkmUpdataEventCls;

import com.obbenex.sdk.view.ProgressDialog;

import org.json.JSONObject;

/**
 * 注册：账号+密码，或手机号+验证码+密码；成功后按登录处理
 */
public class DkmRegisterModel {

    public static void registerDKM(final String userName, final String password, String smsCode, final boolean isMobile) {
        // The progress dialog and toasts use the activity held by AkSDK, not the register dialog.
        final Activity context = AkSDK.getInstance().getActivity();
        final ProgressDialog dialog = ProgressDialog.createDialog(context);
        dialog.setMessage("注册中");
        dialog.show();
        dkmHttp.SdkRegister(userName, password, smsCode, isMobile, new dkmHttp.HttpCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                // Global flag marking that a registration succeeded in this process.
                DkmBuriedPointConstant.DKM_REGISTER_SUCCESS = true;
                DkmUpdataEventCls.trackEvent(isMobile ? "mobile_register_success" : "account_register_success", null);
                AKStatistics.getInstance().setRegisterWithAccountID(response.optString("user_id"));
                // The server's username is used when present, and the typed name otherwise. The
                // password entered locally is passed on for the login.
                DkmUserModel.parseSuccessLogin(context, response, response.optString("username", userName), password, isMobile);
            }

            @Override
            public void onFail(JSONObject response) {
            }

            @Override
            public void onMessage(String info) {
                ToastUtil.showToast(context, info);
            }

            @Override
            public void onComplete() {
                // The isShowing check skips dismiss when the dialog has already been closed.
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
    }
}
