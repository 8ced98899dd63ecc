/*
 * Shows a forgot-password dialog where the user enters a phone number, requests an SMS code and
 * confirms. On confirm, the code is first checked with the server through dkmHttp.SdkCheckSmsCode,
 * and only then are the inputs checked locally before the phone and code are handed to
 * DkmMobileLogin and DkmSetPwd and dialog 14 is shown. One shared instance lives in a static field
 * created by getInstance and released by DestoryInstance. The back key and the iv_callback image
 * show dialog 1 and dismiss dialog 5, and the custom text link shows dialog 15.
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

import org.json.JSONObject;

/**
 * 修改密码对话框
 *
 */
public class DkmForgetpwd extends DkmBaseDialogAct {
    /**
     * Shared instance; it keeps the Context it was first built with until DestoryInstance sets it
     * back to null.
     */
    private static DkmForgetpwd sDialog = null;
    private ImageView mCallbackAllow;
    private EditText et_mobile;
    private Button btn_sure;
    private EditText dkm_edt_veficode;
    private Button dkm_get_veticode;
    private ImageView dkm_iv_phone_delete2;
    private ImageView iv_logo;
    private TextView dkm_tv_custom;

    public DkmForgetpwd(Context context) {
        super(context);
    }

    public DkmForgetpwd(Context context, int Style) {
        super(context, Style);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, because the view lookups there search this
        // content. setListener runs last because it uses the fields that initView assigns.
        setContentView(ResourcesUtil.getLayoutId(mContext, "dkmnew_forgetpwd"));
        initView();
        setListener();
    }

    /**
     * Returns null when no instance exists yet and context is null. Once an instance exists, the
     * context argument is ignored and the first instance is returned.
     */
    public static DkmForgetpwd getInstance(Context context) {

        if (sDialog == null && context != null) {
            // The null check is repeated inside the lock so that two threads arriving together
            // create only one dialog.
            synchronized (DkmBaseDialog.class) {
                if (sDialog == null) {
                    sDialog = new DkmForgetpwd(context);
                }
            }
        }
        return sDialog;
    }

    /**
     * Hides the dialog but keeps the instance, so a later getInstance returns the same object with
     * its views and listeners.
     */
    public static void DismissInstance() {
        if (sDialog != null) {
            sDialog.dismiss();
        }
    }

    /**
     * Clearing the field after dismissing lets the next getInstance build a fresh dialog for a new
     * Context.
     */
    public static void DestoryInstance() {
        if (sDialog != null) {
            sDialog.dismiss();
            sDialog = null;
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    protected void initView() {
        mCallbackAllow = (ImageView) findViewById(ResourcesUtil.getViewID(mContext, "iv_callback"));
        mCallbackAllow.setVisibility(View.VISIBLE);

        et_mobile = (EditText) findViewById(ResourcesUtil.getViewID(mContext, "et_mobile"));
        dkm_edt_veficode = (EditText) findViewById(ResourcesUtil.getViewID(mContext, "dkm_edt_veficode")); //验证码
        dkm_get_veticode = (Button) findViewById(ResourcesUtil.getViewID(mContext, "dkm_get_veticode"));    //获取验证码
        btn_sure = (Button) findViewById(ResourcesUtil.getViewID(mContext, "btn_sure"));
        dkm_iv_phone_delete2 = (ImageView) findViewById(ResourcesUtil.getViewID(mContext, "dkm_iv_phone_delete2"));//清除手机号码
        dkm_tv_custom = (TextView) findViewById(ResourcesUtil.getViewID(mContext, "dkm_tv_custom"));
        iv_logo = (ImageView) findViewById(ResourcesUtil.getViewID(mContext, "iv_logo"));

        // An empty or "0" value, like any value other than "jimi", leaves the layout's default
        // logo and colours unchanged.
        String type = PlatformConfig.getInstance().getData("AK_NOMARKED", "");
        if (iv_logo != null) {

            switch (type) {
                case "jimi":
                    // When orientation is "0" the landscape logo dkm_jimi_land is chosen, and any
                    // other value picks dkm_jimi. Both are looked up through the SDK activity
                    // rather than mContext.
                    if (PlatformConfig.getInstance().getData("orientation", "0").equals("0")) {
                        int drawId = ResourcesUtil.getDrawableId(AkSDK.getInstance().getActivity(), "dkm_jimi_land");
                        iv_logo.setImageResource(drawId);
                    } else {
                        int drawId = ResourcesUtil.getDrawableId(AkSDK.getInstance().getActivity(), "dkm_jimi");
                        iv_logo.setImageResource(drawId);
                    }
                    dkm_tv_custom.setTextColor(Color.parseColor("#ff4200"));
                    btn_sure.setBackgroundResource(ResourcesUtil.getDrawableId(mContext, "dkm_rect_orange_bg"));
                    dkm_get_veticode.setBackgroundResource(ResourcesUtil.getDrawableId(mContext, "dkm_rect_orange_strokebg"));
                    break;
                case "":
                case "0":
                default:
                    break;
            }
        }

        // Links the phone field to its clear icon, so the icon can empty the number.
        setEditTextWithDelete(et_mobile, dkm_iv_phone_delete2);
    }

    public void setListener() {
        mCallbackAllow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DkmDialogManager.show(mContext, 1);
                DkmDialogManager.dismiss(5);
            }
        });
        //点击获取验证码
        dkm_get_veticode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only emptiness is checked before the request. The phone format is first
                // validated in userNameFind, after the server has already accepted the code.
                String phonenum = et_mobile.getText().toString().trim();
                if (TextUtils.isEmpty(phonenum)) {
                    ToastUtil.showToast(mContext, "请输入手机号码");
                    return;
                }
                // Casts mContext to Activity, so the dialog must be built with an Activity
                // context. "editpwd" is the purpose string sent with the code request.
                DkmCommonModel.getVerCode((Activity) mContext, dkm_get_veticode, phonenum, "editpwd");
            }
        });
        //点击确认
        btn_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String phonenum = et_mobile.getText().toString().trim();
                final String smsCode = dkm_edt_veficode.getText().toString().trim();

                // Both values go to the server without local checks. Only a success callback
                // continues to userNameFind. Failures do nothing here, and any server message is
                // shown as a toast.
                dkmHttp.SdkCheckSmsCode(phonenum, smsCode, new dkmHttp.HttpCallback() {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        userNameFind(phonenum, smsCode);	/* 找回用户名*/
                    }

                    @Override
                    public void onFail(JSONObject jsonObject) {
                    }

                    @Override
                    public void onMessage(String message) {
                        ToastUtil.showToast(mContext, message);
                    }

                    @Override
                    public void onComplete() {
                    }
                });
            }
        });

        dkm_tv_custom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DkmDialogManager.show(mContext, 15);
                DkmDialogManager.dismiss(5);
            }
        });
    }

    private void userNameFind(final String phonenum, final String smsCode) {
        if (TextUtils.isEmpty(phonenum)) {
            ToastUtil.showToast(mContext, "请输入手机号码");
            return;
        }
        if (!VerifyUtil.isPhone(phonenum)) {
            ToastUtil.showToast(mContext, "手机号码格式不正确");
            return;
        }

        if (TextUtils.isEmpty(smsCode)) {
            ToastUtil.showToast(mContext, "验证码为空");
            return;
        }

        // Existing dialogs are torn down before the phone and code are stored on the other
        // dialogs' shared instances.
        DkmDialogManager.onDestory();

        DkmMobileLogin.getInstance(mContext).setmPhonenum(phonenum);
        DkmSetPwd.getInstance(mContext).setPhoneNum(phonenum);
        DkmSetPwd.getInstance(mContext).setSmsCode(smsCode);
        // The phone number, SMS code and flag 1 are all set before dialog 14 is shown.
        DkmSetPwd.getInstance(mContext).setFlag(1);
        DkmDialogManager.show(mContext, 14);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean res = true;
        // Back is consumed by returning true, so the dialog is not closed the default way. It
        // shows dialog 1 and dismisses dialog 5, just like the iv_callback click. Any other key
        // falls through to the base handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // back
            DkmDialogManager.show(mContext, 1);
            DkmDialogManager.dismiss(5);
        } else {
            res = super.onKeyDown(keyCode, event);
        }
        return res;
    }
}
