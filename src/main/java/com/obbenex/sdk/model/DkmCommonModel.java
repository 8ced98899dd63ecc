/*
 * Helpers shared by the login screens. One sends an SMS verification code and, on success, starts
 * a 60-second countdown on the button that asked for it. Another fills in the name and ID on the
 * two bind screens, then shows the phone-bind screen.
 */
package com.obbenex.sdk.model;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Button;

import cc.sylerel.framework.util.ToastUtil;
import cc.sylerel.framework.util.VerifyUtil;
import cc.sylerel.framework.util.dkmHttp;

import com.obbenex.sdk.activity.DkmAccountSaftbind;
import com.obbenex.sdk.activity.DkmDialogManager;
import com.obbenex.sdk.activity.DkmSaftbind;

import org.json.JSONObject;

/**
 * 验证码与绑定提示
 */
public class DkmCommonModel {
    /**
     * Countdown length in seconds for the code button.
     */
    public static final int CODE_SECONDS = 60;

    /**
     * 发送短信验证码，成功后按钮倒计时
     *
     * @param type general/login/reg/editpwd/bind
     */
    public static void getVerCode(final Activity activity, final Button button, String phone, String type) {
        // An invalid number stops here with a toast, and no request is sent.
        if (!VerifyUtil.isPhone(phone)) {
            ToastUtil.showToast(activity, "手机号码格式不正确");
            return;
        }
        dkmHttp.SdkSmsCode(phone, type, new dkmHttp.HttpCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                // The countdown starts only on success, so after a failure the button stays
                // enabled for a retry. Server messages are shown as toasts by onMessage.
                beginTimeTask(activity, button);
            }

            @Override
            public void onFail(JSONObject response) {
            }

            @Override
            public void onMessage(String info) {
                ToastUtil.showToast(activity, info);
            }

            @Override
            public void onComplete() {
            }
        });
    }

    /**
     * 获取验证码按钮倒计时，结束后恢复
     */
    public static void beginTimeTask(Activity activity, final Button button) {
        // The original label is saved so it can be restored when the count ends.
        final CharSequence text = button.getText();
        // A main-looper handler, so the button is updated on the UI thread.
        final Handler handler = new Handler(Looper.getMainLooper());
        button.setEnabled(false);
        handler.post(new Runnable() {
            int left = CODE_SECONDS;

            @Override
            public void run() {
                // The first run is immediate. It shows "60s" at once and "1s" at 59 seconds, then
                // at 60 seconds restores the label and enables the button again.
                if (left > 0) {
                    button.setText(left + "s");
                    left--;
                    handler.postDelayed(this, 1000);
                } else {
                    button.setText(text);
                    button.setEnabled(true);
                }
            }
        });
    }

    /**
     * 登录后提示绑定手机：打开绑定手机界面，游客还可从那里转去绑定账号
     */
    public static void getBindtip(Context context, String name, String uid, int userType) {
        // Both bind singletons get the same name and uid before display; only the phone-bind
        // screen also gets the user type.
        DkmSaftbind saftbind = DkmSaftbind.getInstance(context);
        saftbind.setUserType(userType);
        saftbind.setuName(name);
        saftbind.setuId(uid);
        DkmAccountSaftbind accountSaftbind = DkmAccountSaftbind.getInstance(context);
        accountSaftbind.setuName(name);
        accountSaftbind.setuId(uid);
        DkmDialogManager.show(context, 6);
    }
}
