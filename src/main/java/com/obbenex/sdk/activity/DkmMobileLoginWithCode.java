/*
 * Shows a dialog that finishes phone sign-in with an SMS verification code for a number the caller
 * passes in through setPhoneNumber and setExist before the dialog is created. initView binds the
 * views, applies the "jimi" branding when the platform config asks for it, then wires the
 * listeners. The exist flag chooses both the SMS action the send-code button requests and what the
 * confirm button does. With 1 it logs in through DkmUserModel.phoneLogin; otherwise it hands the
 * phone and code to the DkmSetPwd dialog. One shared instance is kept in sDialog, and moves to
 * other dialogs go through DkmDialogManager by numeric id.
 */
package com.obbenex.sdk.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cc.sylerel.framework.util.PlatformConfig;
import cc.sylerel.framework.util.ResourcesUtil;
import cc.sylerel.framework.util.ToastUtil;
import cc.sylerel.framework.util.VerifyUtil;
import cc.sylerel.framework.util.dkmHttp;
import cc.sylerel.openapi.AkSDK;

import com.obbenex.sdk.model.DkmCommonModel;
import com.obbenex.sdk.model.DkmUserModel;

import org.json.JSONObject;

public class DkmMobileLoginWithCode extends DkmBaseDialogAct {
    private Button mMobileLoginSure;
    private TextView mPhoneTextView;
    private Button mSendCodeBtn;
    private EditText mVerificationCodeEdit;
    private ImageView mCallbackAllow;
    /**
     * A value of 1 selects the "login" SMS action and direct code login; any other value,
     * including the default 0, selects "reg" and the DkmSetPwd handoff.
     */
    private int exist;
    /**
     * initView copies this into mPhoneTextView only once, and it is sent as-is with the SMS
     * request, so set it before the dialog is first created; a later change does not refresh the
     * shown text.
     */
    private String phoneNumber;
    private ImageView iv_logo;
    private TextView tv_otherlogintip;
    /**
     * The shared instance returned by getInstance; only DestoryInstance clears it.
     */
    private static DkmMobileLoginWithCode sDialog = null;
    private TextView dkm_tv_mobile_pwd_login;
    public int getExist() {
        return exist;
    }

    public void setExist(int exist) {
        this.exist = exist;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public DkmMobileLoginWithCode(Context context) {
        super(context);
    }

    public DkmMobileLoginWithCode(Context context, int theme) {
        super(context, theme);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourcesUtil.getLayoutId(mContext,"dkmnew_mobile_login_with_code"));
        initView();
    }

    /**
     * Creates the instance on the first call with double-checked locking and otherwise returns the
     * existing one, ignoring the new context. If there is no instance yet and the context is null,
     * it returns null, so callers must handle null.
     */
    public static DkmMobileLoginWithCode getInstance(Context context) {
        if (sDialog == null && context != null) {
            synchronized (DkmBaseDialog.class) {
                if (sDialog == null) {
                    sDialog = new DkmMobileLoginWithCode(context);
                }
            }
        }
        return sDialog;
    }

    /**
     * Hides the dialog but keeps the instance, so a later getInstance returns the same object with
     * its views and typed code intact.
     */
    public static void DismissInstance() {
        if (sDialog != null) {
            sDialog.dismiss();
        }
    }

    /**
     * Unlike DismissInstance, this drops the reference, so the next getInstance builds a fresh
     * dialog bound to the context it is given.
     */
    public static void DestoryInstance() {
        if (sDialog != null) {
            sDialog.dismiss();
            sDialog = null;
        }
    }

    public void dismiss() {
        super.dismiss();
    }

    protected void initView() {
        mPhoneTextView = (TextView) findViewById(ResourcesUtil.getViewID(mContext,"tv_account"));
        mVerificationCodeEdit = (EditText) findViewById(ResourcesUtil.getViewID(mContext,"dkm_edt_veficode"));
        mSendCodeBtn = (Button) findViewById(ResourcesUtil.getViewID(mContext,"dkm_get_veticode"));
        mMobileLoginSure = (Button) findViewById(ResourcesUtil.getViewID(mContext,"btn_mobile_login_sure"));
        mCallbackAllow = (ImageView) findViewById(ResourcesUtil.getViewID(mContext,"iv_callback"));
        mCallbackAllow.setVisibility(View.VISIBLE);
        iv_logo = (ImageView) findViewById(ResourcesUtil.getViewID(mContext,"iv_logo"));
        // Platform marker: "" and "0" keep the default look, "jimi" swaps the logo and colors, and
        // any other value also keeps the defaults because the switch has no default branch.
        String type = PlatformConfig.getInstance().getData("AK_NOMARKED", ""); //标识多平台用的
        tv_otherlogintip = (TextView) findViewById(ResourcesUtil.getViewID(mContext, "tv_otherlogintip"));
        dkm_tv_mobile_pwd_login  = (TextView) findViewById(ResourcesUtil.getViewID(mContext,"dkm_tv_mobile_pwd_login"));
        mPhoneTextView.setText(getPhoneNumber());
        // Branding runs only when the layout has a logo view, and the jimi branch also expects
        // both buttons and the password-login text to exist.
        if (iv_logo != null) {
            switch (type) {
                case "":
                case "0":
                    break;
                case "jimi":
                    // Orientation "0", which is also the fallback when unset, picks the landscape
                    // logo; any other value picks the portrait one. The logo drawable ids resolve
                    // against the SDK activity, not mContext.
                    if(PlatformConfig.getInstance().getData("orientation","0").equals("0")){
                        int drawId = ResourcesUtil.getDrawableId(AkSDK.getInstance().getActivity(), "dkm_jimi_land");
                        iv_logo.setImageResource(drawId);
                    }else{
                        int drawId = ResourcesUtil.getDrawableId(AkSDK.getInstance().getActivity(), "dkm_jimi");
                        iv_logo.setImageResource(drawId);
                    }

                    mMobileLoginSure.setBackgroundResource(ResourcesUtil.getDrawableId(mContext,"dkm_rect_orange_bg"));
                    mSendCodeBtn.setBackgroundResource(ResourcesUtil.getDrawableId(mContext,"dkm_rect_orange_strokebg"));
                    dkm_tv_mobile_pwd_login.setTextColor(Color.parseColor("#ff4200"));
                    break;
            }
        }
        setListener();
    }

    public void setListener() {
        // The callback icon and the back key in onKeyDown run the same pair of DkmDialogManager
        // calls, so keep them in step.
        mCallbackAllow.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                DkmDialogManager.show(mContext, 11);
                DkmDialogManager.dismiss(12);
            }
        });
        mPhoneTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPhoneTextView.setCursorVisible(true);
            }
        });
        mSendCodeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Validation checks the displayed number, which initView copied from phoneNumber,
                // while the request below sends the phoneNumber field itself.
                String userName = mPhoneTextView.getText().toString().trim();
                String userPwd = mVerificationCodeEdit.getText().toString().trim();
                if (TextUtils.isEmpty(userName)) {
                    ToastUtil.showToast(mContext, "手机号码不能为空");
                }else if(!VerifyUtil.isPhone(userName)){
                    ToastUtil.showToast(mContext, "手机号码格式不正确");
                } else {
                    String action = "";
                    // Example: exist 1 sends action "login"; exist 0 or 2 sends "reg".
                    int exists = getExist();
                    if (exists == 1) {
                        action = "login";
                    } else {
                        action = "reg";
                    }
                    dkmHttp.SdkSmsCode(DkmMobileLoginWithCode.this.phoneNumber, action, new dkmHttp.HttpCallback() {

                        public void onMessage(String errorMsg) {
                            // This cast and the one in onSuccess assume mContext is an Activity;
                            // any other Context throws ClassCastException.
                            ToastUtil.showToast((Activity) mContext, errorMsg);
                        }

                        public void onSuccess(JSONObject message) {
                            // Only a successful request starts the countdown on the send button;
                            // the other callbacks leave the button as it is.
                            DkmCommonModel.beginTimeTask((Activity) mContext, mSendCodeBtn);
                        }


                        public void onFail(JSONObject message) {

                        }

                        public void onComplete() {

                        }

                    });
                }
            }
        });

        mMobileLoginSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String userName = mPhoneTextView.getText().toString().trim();
                String userPwd = mVerificationCodeEdit.getText().toString().trim();
                // With exist 1 the code is checked for emptiness and used to log in directly.
                // Otherwise the phone and code are stored on the shared DkmSetPwd instance with
                // flag 2, with no empty check, before switching to dialog 14.
                int exists = getExist();
                if (exists == 1) {
                    MobileCodeLogin(userName, userPwd);
                } else {
                    DkmSetPwd.getInstance(mContext).setFlag(2);
                    DkmSetPwd.getInstance(mContext).setSmsCode(userPwd);
                    DkmSetPwd.getInstance(mContext).setPhoneNum(userName);
                    DkmDialogManager.show(mContext, 14);
                    DkmDialogManager.dismiss(12);
                }
            }
        });

        tv_otherlogintip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DkmDialogManager.show(mContext, 9);
                DkmDialogManager.dismiss(12);
            }
        });
        dkm_tv_mobile_pwd_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DkmDialogManager.show(mContext, 13);
                DkmDialogManager.dismiss(12);
            }
        });
    }

    /**
     * Guards only against an empty code; the phone is passed exactly as shown. The cast requires
     * mContext to be an Activity.
     */
    private void MobileCodeLogin(String userName, String userPwd) {
        if (TextUtils.isEmpty(userPwd)) {
            ToastUtil.showToast(mContext, "验证码不能为空");
        } else {
            DkmUserModel.phoneLogin((Activity) mContext, userName, userPwd);
        }
    }

    /**
     * Consumes the back key so it navigates like the callback icon instead of closing the dialog
     * through the default handler; other keys fall through to the superclass.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == event.KEYCODE_BACK) {
            DkmDialogManager.show(mContext, 11);
            DkmDialogManager.dismiss(12);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
