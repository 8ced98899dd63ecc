/*
 * Shows a dialog where the user enters a new password and submits it for one of three flows picked
 * by the integer flag: reset of a forgotten password (1), phone registration (2) or binding a
 * guest account to a phone (3). The caller must set the phone number, SMS code and flag through
 * the setters before the confirm button is pressed. One shared instance lives in a static field;
 * getInstance creates it and DestoryInstance clears it. The back key and the back icon open a
 * different DkmDialogManager dialog per flag, and a successful reset starts a shared timer that
 * later switches to dialog 11.
 */
package com.obbenex.sdk.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cc.sylerel.framework.util.AKLogUtil;
import cc.sylerel.framework.util.PlatformConfig;
import cc.sylerel.framework.util.ResourcesUtil;
import cc.sylerel.framework.util.ToastUtil;
import cc.sylerel.framework.util.dkmHttp;
import cc.sylerel.openapi.AkSDK;
import cc.sylerel.publicclass.dkm.event.DkmUpdataEventCls;

import com.obbenex.sdk.model.DkmRegisterModel;
import com.obbenex.sdk.model.DkmUserModel;
import com.obbenex.sdk.view.DkmTipDailog;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class DkmSetPwd extends DkmBaseDialogAct {
    private String phoneNum;//手机号
    private String smsCode;//验证码
    /**
     * Only 1, 2 and 3 are handled; any other value makes the confirm button, the back icon and the
     * back key do nothing.
     */
    private int flag;//标识
    /**
     * Static, so it is shared by every instance. The countdown cancels it and sets it to null, and
     * beginTimeTask creates a new one when it is null.
     */
    private static Timer timer = new Timer();

    public String getPhoneNum() {
        return phoneNum;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }

    public String getSmsCode() {
        return smsCode;
    }

    public void setSmsCode(String smsCode) {
        this.smsCode = smsCode;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    /**
     * Holds the single instance handed out by getInstance until DestoryInstance resets it.
     */
    private static DkmSetPwd sDialog = null;
    private ImageView mCallbackAllow, iv_password_delete, iv_logo, dkm_iv_pwd_see;
    private Button mSureBtn;
    private EditText mPwdEdit;


    public DkmSetPwd(Context context) {
        super(context);
    }

    public DkmSetPwd(Context context, int Style) {
        super(context, Style);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourcesUtil.getLayoutId(mContext, "dkmnew_setpwd"));
        initView();
    }

    /**
     * Double-checked creation: returns null if no instance exists and context is null. Once the
     * instance exists, the context argument is ignored and the dialog built with the first context
     * is returned.
     */
    public static DkmSetPwd getInstance(Context context) {
        if (sDialog == null && context != null) {
            synchronized (DkmBaseDialog.class) {
                if (sDialog == null) {
                    sDialog = new DkmSetPwd(context);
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
     * Unlike DismissInstance, this also drops the reference, so the next getInstance builds a
     * fresh dialog.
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

    /**
     * Runs from onCreate after setContentView, because findViewById needs the inflated layout.
     */
    protected void initView() {
        mPwdEdit = (EditText) findViewById(ResourcesUtil.getViewID(mContext, "et_pwd"));
        mSureBtn = (Button) findViewById(ResourcesUtil.getViewID(mContext, "btn_sure_pwd"));
        mCallbackAllow = (ImageView) findViewById(ResourcesUtil.getViewID(mContext, "iv_callback"));
        mCallbackAllow.setVisibility(View.VISIBLE);
        iv_password_delete = (ImageView) findViewById(ResourcesUtil.getViewID(mContext, "dkm_iv_password_delete"));
        iv_logo = (ImageView) findViewById(ResourcesUtil.getViewID(mContext, "iv_logo"));
        dkm_iv_pwd_see = (ImageView) findViewById(ResourcesUtil.getViewID(mContext, "dkm_iv_pwd_see"));
        iv_password_delete.setVisibility(View.GONE);
        iv_logo = (ImageView) findViewById(ResourcesUtil.getViewID(mContext, "iv_logo"));
        // With "jimi" the logo and confirm-button background are replaced, and orientation "0"
        // selects the dkm_jimi_land drawable. Any other value keeps the layout's defaults.
        String type = PlatformConfig.getInstance().getData("AK_NOMARKED", "");
        if (iv_logo != null) {
            switch (type) {
                case "jimi":
                    if (PlatformConfig.getInstance().getData("orientation", "0").equals("0")) {
                        int drawId = ResourcesUtil.getDrawableId(AkSDK.getInstance().getActivity(), "dkm_jimi_land");
                        iv_logo.setImageResource(drawId);
                    } else {
                        int drawId = ResourcesUtil.getDrawableId(AkSDK.getInstance().getActivity(), "dkm_jimi");
                        iv_logo.setImageResource(drawId);
                    }
                    mSureBtn.setBackgroundResource(ResourcesUtil.getDrawableId(mContext, "dkm_rect_orange_strokebg"));
                    break;
                case "0":
                case "":
                    // 不需要更改当前显示
                    break;
            }
        }
        setEditTextWithDelete(mPwdEdit, iv_password_delete);
        setListener();
    }

    public void setListener() {
        mCallbackAllow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same flag-to-dialog mapping as onKeyDown (1→5, 2→12, 3→6), so the back icon and
                // the back key lead to the same place; change both together.
                if (getFlag() == 1) {
                    DkmDialogManager.show(mContext, 5);
                    dismiss();
                } else if (getFlag() == 2) {
                    DkmDialogManager.show(mContext, 12);
                    dismiss();
                } else if (getFlag() == 3) {
                    DkmDialogManager.show(mContext, 6);
                    dismiss();
                }
            }
        });

        iv_password_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the field and re-enables it so the user can type again at once.
                mPwdEdit.setText(null);
                mPwdEdit.setEnabled(true);
            }
        });

        mPwdEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the Done action hides the keyboard and consumes the event; other actions
                // return false and keep their default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    //隐藏软键盘
                    InputMethodManager imm = (InputMethodManager) mPwdEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    handled = true;
                }
                return handled;
            }
        });

        dkm_iv_pwd_see.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setPasswordTransformat(mPwdEdit, dkm_iv_pwd_see, "raltato_see", "raltato_nosee");
            }
        });
        mSureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed before checking, so surrounding spaces don't count: " abc123 " becomes
                // "abc123", length 6, and passes.
                final String nomalPwd = mPwdEdit.getText().toString().trim();
                AKLogUtil.d("DkmSetPwd phoneNum = " + phoneNum);
                if (TextUtils.isEmpty(nomalPwd)) {
                    ToastUtil.showToast(mContext, "请输入密码");
                } else if (nomalPwd.length() < 6 || nomalPwd.length() > 12) {
                    ToastUtil.showToast(mContext, "密码过短,密码为6-12个字母或数字");
                } else {
                    if (getFlag() == 1) {
                        //忘记密码设置新密码
                        userNameFind(nomalPwd);
                        // Disabled so repeated taps don't send several reset requests; the
                        // callbacks in userNameFind enable it again.
                        mSureBtn.setEnabled(false);
                    } else if (getFlag() == 2) {
                        //注册用户
                        DkmRegisterModel.registerDKM(phoneNum, nomalPwd, smsCode, true);
                    } else if (getFlag() == 3) {
                        //试玩用户绑定
                        dkmHttp.SdkGuestBindPhone(phoneNum, nomalPwd, smsCode, new dkmHttp.HttpCallback() {
                            @Override
                            public void onSuccess(JSONObject data) {
                                //绑定手机注册成功
                                DkmUpdataEventCls.trackEvent("open_phonebind_success", null);
                                // birdForPay is a one-shot switch: it is cleared before the
                                // listener is told, so a later bind does not notify again.
                                if (DkmDialogManager.birdForPay) {
                                    DkmDialogManager.birdForPay = false;
                                    if (DkmDialogManager.mListener != null) {
                                        DkmDialogManager.mListener.onBindSuccessListener(true);
                                    }
                                }
                                // The username comes from the server response and is passed with
                                // the plain password the user typed.
                                String username = data.optString("username");
                                DkmUserModel.parseSuccessLogin(mContext, data, username, nomalPwd, true);
                                new DkmTipDailog(mContext).setMessage("绑定成功");
                                dismiss();
                            }

                            @Override
                            public void onFail(JSONObject response) {

                            }

                            @Override
                            public void onMessage(String info) {
                                // Text messages from the server are shown to the user as a toast.
                                ToastUtil.showToast(mContext, info);
                            }

                            @Override
                            public void onComplete() {

                            }
                        });

                    }
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Starts true, so the back key is always consumed here, even for an unhandled flag, and
        // never reaches the default handling. Other keys go to the superclass.
        boolean isKeyDown = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (getFlag() == 1) {
                DkmDialogManager.show(mContext, 5);
                dismiss();
            } else if (getFlag() == 2) {
                DkmDialogManager.show(mContext, 12);
                dismiss();
            } else if (getFlag() == 3) {
                DkmDialogManager.show(mContext, 6);
                dismiss();
            }
        } else {
            isKeyDown = super.onKeyDown(keyCode, event);
        }
        return isKeyDown;
    }

    /**
     * 修改密码
     */
    private void userNameFind(String password) {
        // Only called from the flag-1 branch with a password already checked to be 6 to 12
        // characters, so these branches mainly serve to enable the button again.
        if (TextUtils.isEmpty(password)) {
            ToastUtil.showToast(mContext, "请输入密码");
            mSureBtn.setEnabled(true);
        } else if (password.length() < 6) {
            ToastUtil.showToast(mContext, "密码过短,密码(6位以上数字或英文)");
            mSureBtn.setEnabled(true);
        } else {
            // Sends phone number, SMS code and new password in that order, using the values set by
            // the caller.
            dkmHttp.SdkEditPwd(getPhoneNum(), getSmsCode(), password, new dkmHttp.HttpCallback() {
                @Override
                public void onSuccess(JSONObject data) {
                    //修改密码成功
                    ToastUtil.showToast(mContext, "修改密码成功！");
                    // mContext must be an Activity here, because the countdown posts its work with
                    // runOnUiThread.
                    beginTimeTask((Activity) mContext);
                    mSureBtn.setEnabled(true);
                    DkmUpdataEventCls.trackEvent("open_edit_pwd_success", null);
                }

                @Override
                public void onFail(JSONObject response) {
                    mSureBtn.setEnabled(true);
                }

                @Override
                public void onMessage(String info) {
                    ToastUtil.showToast(mContext, info);
                }

                @Override
                public void onComplete() {
                    // Enables the button again whatever the outcome, so a failed request does not
                    // leave it disabled.
                    mSureBtn.setEnabled(true);
                }
            });
        }
    }

    /**
     * Timing: the first tick comes after 1000 ms and then one every 1000 ms. timeValue goes 2→1,
     * then 1→0, then 0→-1 on the third tick, so the switch to dialog 11 happens about three
     * seconds after the reset.
     */
    private static void beginTimeTask(final Activity activity) {
        if (timer == null) {
            timer = new Timer();
        }
        TimerTask task = new TimerTask() {
            int timeValue = 2;

            public void run() {
                --timeValue;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Runs on the UI thread because dialogs can only be shown and dismissed
                        // there. timeValue is read when the runnable executes.
                        if (timeValue < 0) {
                            if (timer != null) {
                                timer.cancel();
                                timer = null;
                            }
                            // Opens dialog 11 and then closes dialog 14.
                            DkmDialogManager.show(activity, 11);
                            DkmDialogManager.dismiss(14);
                        }
                    }
                });
            }
        };
        timer.schedule(task, 1000, 1000);
    }
}
