/*
 * Shows a dialog that signs in a phone number with a password, using the number set through
 * setPhoneNumber before the dialog is created. initView binds the views, applies "jimi" branding
 * when configured, attaches the clear icon to the password field and wires the listeners. Confirm
 * checks the password locally, then calls DkmUserModel.login. The callback icon and the back key
 * both show dialog 12 and dismiss 13, and the other-login text shows dialog 9. One shared instance
 * lives in sDialog.
 */
package com.obbenex.sdk.activity;

import android.app.Activity;
import android.content.Context;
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
import cc.sylerel.openapi.AkSDK;

import com.obbenex.sdk.model.DkmUserModel;

public class DkmMobileLoginWithPwd extends DkmBaseDialogAct {
    private Button mMobileLoginSure;
    private TextView mPhoneTextView;
    private ImageView mCallbackAllow;
    private EditText mPasswordEditText;
    private int exist;
    /**
     * initView copies this into mPhoneTextView only once, so set it before the dialog is first
     * created.
     */
    private String phoneNumber;
    private ImageView iv_logo;
    private ImageView iv_password_delete;
    private TextView tv_otherlogintip;
    private static DkmMobileLoginWithPwd sDialog = null;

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

    public DkmMobileLoginWithPwd(Context context) {
        super(context);
    }

    public DkmMobileLoginWithPwd(Context context, int theme) {
        super(context, theme);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourcesUtil.getLayoutId(mContext,"dkmnew_mobile_login_with_pwd"));
        initView();
    }

    /**
     * Double-checked creation: later calls ignore the context and return the existing instance. If
     * there is no instance yet and the context is null, the result is null.
     */
    public static DkmMobileLoginWithPwd getInstance(Context context) {
        if (sDialog == null && context != null) {
            synchronized (DkmBaseDialog.class) {
                if (sDialog == null) {
                    sDialog = new DkmMobileLoginWithPwd(context);
                }
            }
        }
        return sDialog;
    }

    public static void DismissInstance() {
        if (sDialog != null) {
            sDialog.dismiss();
        }
    }

    /**
     * Clearing sDialog makes the next getInstance build a new dialog, whereas DismissInstance
     * keeps the instance and any typed password.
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
        mPasswordEditText = (EditText) findViewById(ResourcesUtil.getViewID(mContext,"et_pwd"));
        iv_password_delete = (ImageView) findViewById(ResourcesUtil.getViewID(mContext,"dkm_iv_password_delete"));
        mMobileLoginSure = (Button) findViewById(ResourcesUtil.getViewID(mContext,"btn_mobile_login_sure"));
        mCallbackAllow = (ImageView) findViewById(ResourcesUtil.getViewID(mContext,"iv_callback"));
        mCallbackAllow.setVisibility(View.VISIBLE);
        iv_logo = (ImageView) findViewById(ResourcesUtil.getViewID(mContext,"iv_logo"));

        // "" and "0" keep the default look, and "jimi" swaps the logo and the confirm button
        // background; unmatched values fall through unchanged because there is no default branch.
        String type = PlatformConfig.getInstance().getData("AK_NOMARKED", ""); //标识多平台用的
        tv_otherlogintip = (TextView) findViewById(ResourcesUtil.getViewID(mContext, "tv_otherlogintip"));

        mPhoneTextView.setText(getPhoneNumber());
        if (iv_logo != null) {
            switch (type) {
                case "":
                case "0":
                    break;
                case "jimi":
                    // Orientation "0", which is also the value used when unset, selects the
                    // landscape logo; anything else selects the portrait one.
                    if(PlatformConfig.getInstance().getData("orientation","0").equals("0")){
                        int drawId = ResourcesUtil.getDrawableId(AkSDK.getInstance().getActivity(), "dkm_jimi_land");
                        iv_logo.setImageResource(drawId);
                    }else{
                        int drawId = ResourcesUtil.getDrawableId(AkSDK.getInstance().getActivity(), "dkm_jimi");
                        iv_logo.setImageResource(drawId);
                    }
                    mMobileLoginSure.setBackgroundResource(ResourcesUtil.getDrawableId(mContext,"dkm_rect_orange_strokebg"));
                    break;
            }
        }
        // A base-class helper that pairs the password field with its delete icon; it must run
        // after both views are looked up above.
        setEditTextWithDelete(mPasswordEditText, iv_password_delete);
        setListener();
    }

    public void setListener() {
        // This is the same navigation as the back key in onKeyDown, so change both together.
        mCallbackAllow.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                DkmDialogManager.show(mContext, 12);
                DkmDialogManager.dismiss(13);
            }
        });
        mPhoneTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPhoneTextView.setCursorVisible(true);
            }
        });
        mMobileLoginSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both values are trimmed, so leading or trailing spaces never count toward the
                // password length checked in MobilePwdLogin.
                String userName = mPhoneTextView.getText().toString().trim();
                String userPwd = mPasswordEditText.getText().toString().trim();
                MobilePwdLogin(userName, userPwd);
            }
        });

        tv_otherlogintip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DkmDialogManager.show(mContext, 9);
                DkmDialogManager.dismiss(13);
            }
        });
    }

    /**
     * Checks are local only: an empty password or anything under six characters is rejected with a
     * toast and no request. Example: "12345" shows the error toast, while "123456" goes to
     * DkmUserModel.login. The cast requires mContext to be an Activity.
     */
    private void MobilePwdLogin(String userName, String userPwd) {
        if (TextUtils.isEmpty(userPwd)) {
            ToastUtil.showToast(mContext, "请输入密码");
        } else if (userPwd.length() < 6) {
            ToastUtil.showToast(mContext, "用户名或是密码错误");
        } else {
            DkmUserModel.login((Activity) mContext, userName, userPwd);
        }
    }

    /**
     * Back is consumed and routed like the callback icon, so the default back handling never
     * closes this dialog; other keys go to the superclass.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == event.KEYCODE_BACK) {
            DkmDialogManager.show(mContext, 12);
            DkmDialogManager.dismiss(13);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
