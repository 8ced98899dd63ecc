/*
 * Runs the phone-binding dialog. The user types a phone number, requests an SMS code with the
 * "bind" purpose, and then submits the number and code. On submit, userType chooses the server
 * call: 5 goes to the guest bind call, and any other value goes to the account bind call, which
 * also sends the current login user id and token. When the callback succeeds, the login result is
 * parsed again with the phone number, the dialog closes, and a pending payment-flow listener in
 * DkmDialogManager is notified. One shared instance comes from getInstance, and userType should be
 * set before the dialog is created because initView reads it only once.
 */
package com.obbenex.sdk.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.sylerel.framework.util.AppUtil;
import cc.sylerel.framework.util.PlatformConfig;
import cc.sylerel.framework.util.ResourcesUtil;
import cc.sylerel.framework.util.StringUtil;
import cc.sylerel.framework.util.ToastUtil;
import cc.sylerel.framework.util.UserData;
import cc.sylerel.framework.util.dkmHttp;
import cc.sylerel.openapi.AkSDK;
import cc.sylerel.publicclass.dkm.event.DkmUpdataEventCls;

import com.obbenex.sdk.DKMPlatform;
import com.obbenex.sdk.model.DkmCommonModel;
import com.obbenex.sdk.model.DkmUserModel;
import com.obbenex.sdk.view.DkmTipDailog;

import java.util.ArrayList;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONObject;

// 安全绑定页面
public class DkmSaftbind extends DkmBaseDialogAct {
    /**
     * Starts empty. The account path sets it to the password of the stored user whose name equals
     * uName, and both paths pass it to parseSuccessLogin. The guest path never assigns it, so it
     * keeps whatever an earlier bind on the same shared instance left in it.
     */
    String mPassword = ""; // 根据账号 换取 对应密码
    /**
     * Shared instance that getInstance creates lazily. Only DestoryInstance clears it, and
     * DismissInstance does not.
     */
    private static DkmSaftbind sDialog = null;
    private ImageView iv_logo;
    private LinearLayout dkm_mobile_bind_ll_username;
    private LinearLayout dkm_mobile_bind_ll_veficode;
    private LinearLayout dkm_mobile_bind_ll_username_out;
    private LinearLayout dkm_mobile_bind_ll_veficode_out;
    private ImageView dkm_iv_phone_delete;
    private TextView tv_account_bird;
    private CheckBox dkm_select_service;
    private RelativeLayout rl_account_bird;
    private TextView licese;
    /**
     * Filled in onCreate from dkmHttp.SdkOpenUrl with the "agreement" key. It is handed to
     * DkmRegisterService when the licence text is tapped.
     */
    private String licenceUrl = "";
    /**
     * Loaded only inside the account-bind success callback. The platform's in-memory list is tried
     * first, and the list stored through AppUtil is the fallback when that is null.
     */
    private ArrayList<UserData> mAllUsers;// 所有帐号集合

    /**
     * initView reads it once to show or hide the account-bind row, where 1 hides it. Each bind
     * click reads it again to choose the guest call (5) or the account call (anything else).
     */
    private int userType;
    /**
     * If it is still empty when bind is tapped, it is filled from the platform's current user
     * data. It is then compared by name against stored users to recover their password.
     */
    private String uName;
    /**
     * Only stored and returned here; the bind flow in this class does not read it.
     */
    private String uId;
    /**
     * Kept for callers through its getter and setter; nothing in this class reads it.
     */
    private String bindPageType;

    public String getBindPageType() {
        return bindPageType;
    }

    public void setBindPageType(String bindPageType) {
        this.bindPageType = bindPageType;
    }

    private Button btn_bind;
    private TextView mLoginTitle;
    private ImageView mCallbackAllow;
    private EditText et_phonenum, dkm_edt_veficode;
    private Button dkm_get_veticode;

    public DkmSaftbind(Context context) {
        super(context);
    }

    public DkmSaftbind(Context context, int style) {
        super(context, style);
    }

    public String getuName() {
        return uName;
    }

    public void setuName(String uName) {
        this.uName = uName;
    }

    public String getuId() {
        return uId;
    }

    public void setuId(String uId) {
        this.uId = uId;
    }

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Picks the layout from the AK_NOMARKED config value. One specific value loads the
        // alternate layout with a logo image, and "", "0" or any other value loads the default
        // layout. initView finds views by resource name, so both layouts need the same view ids.
        String type = PlatformConfig.getInstance().getData("AK_NOMARKED", "");
        switch (type) {
            case "jimi":
                setContentView(ResourcesUtil.getLayoutId(mContext, "dkmnew_saftbind_2"));
                iv_logo = findViewById(ResourcesUtil.getViewID(mContext, "iv_logo"));
                if (PlatformConfig.getInstance().getData("orientation", "0").equals("0")) {
                    // The logo drawable is resolved by name against the SDK's current activity,
                    // not against mContext.
                    int drawId = ResourcesUtil.getDrawableId(AkSDK.getInstance().getActivity(),
                            "dkm_small_logo_2");
                    iv_logo.setImageResource(drawId);
                } else {
                    int drawId = ResourcesUtil.getDrawableId(AkSDK.getInstance().getActivity(),
                            "dkm_small_logo_2");
                    iv_logo.setImageResource(drawId);
                }
                break;
            case "":
            case "0":
            default:
                setContentView(ResourcesUtil.getLayoutId(mContext, "dkmnew_saftbind"));
                break;
        }
        // initView has to run after setContentView because findViewById searches the layout just
        // set. setListener has to come after initView because it attaches handlers to the fields
        // initView fills.
        initView();
        licenceUrl = dkmHttp.SdkOpenUrl(null, null, "agreement");
        setListener();
    }

    /**
     * Creates the dialog on first use. If no instance exists and context is null, it returns null.
     * Once an instance exists, the context argument is ignored, so later callers get the dialog
     * built with the first context until DestoryInstance runs.
     */
    public static DkmSaftbind getInstance(Context context) {
        if (null == sDialog) {
            if (context != null) {
                synchronized (DkmBaseDialog.class) {
                    if (null == sDialog) {
                        sDialog = new DkmSaftbind(context);
                    }
                }
            }
        }
        return sDialog;
    }

    /**
     * Only hides the dialog and keeps the reference, so the next getInstance returns this same
     * object with its fields and entered state.
     */
    public static void DismissInstance() {
        if (null == sDialog)
            return;
        sDialog.dismiss();
    }

    /**
     * Drops the reference without dismissing the dialog. The next getInstance builds a fresh
     * dialog bound to the context it is given.
     */
    public static void DestoryInstance() {
        if (null == sDialog)
            return;
        sDialog = null;
    }

    /**
     * Looks up every view by resource name through ResourcesUtil. The title is set from the
     * "dkm_mobile_bind_tip" string resource, and both the title and the bind button are drawn with
     * fake bold.
     */
    protected void initView() {
        btn_bind = findViewById(ResourcesUtil.getViewID(mContext, "btn_bind"));
        btn_bind.getPaint().setFakeBoldText(true); // 设置粗体
        mCallbackAllow = findViewById(ResourcesUtil.getViewID(mContext, "iv_callback"));
        mCallbackAllow.setVisibility(View.VISIBLE);
        et_phonenum = findViewById(ResourcesUtil.getViewID(mContext, "et_phonenum"));
        dkm_edt_veficode = findViewById(ResourcesUtil.getViewID(mContext, "dkm_edt_veficode"));
        dkm_get_veticode = findViewById(ResourcesUtil.getViewID(mContext, "dkm_get_veticode"));
        dkm_mobile_bind_ll_username = findViewById(ResourcesUtil.getViewID(mContext, "dkm_mobile_bind_ll_username"));
        dkm_mobile_bind_ll_veficode = findViewById(ResourcesUtil.getViewID(mContext, "dkm_mobile_bind_ll_veficode"));
        dkm_mobile_bind_ll_username_out = findViewById(ResourcesUtil.getViewID(mContext, "dkm_mobile_bind_ll_username_out"));
        dkm_mobile_bind_ll_veficode_out = findViewById(ResourcesUtil.getViewID(mContext, "dkm_mobile_bind_ll_veficode_out"));
        dkm_iv_phone_delete = findViewById(ResourcesUtil.getViewID(mContext, "dkm_iv_phone_delete"));
        tv_account_bird = findViewById(ResourcesUtil.getViewID(mContext, "tv_account_bird"));
        mLoginTitle = findViewById(ResourcesUtil.getViewID(mContext, "login_title_tv"));
        mLoginTitle.getPaint().setFakeBoldText(true); // 设置粗体
        mLoginTitle.setText(ResourcesUtil.getStringId(mContext, "dkm_mobile_bind_tip"));
        rl_account_bird = (RelativeLayout) findViewById(ResourcesUtil.getViewID(mContext, "rl_account_bird"));
        dkm_select_service = (CheckBox) findViewById(ResourcesUtil.getViewID(mContext, "dkm_select_service"));
        licese = (TextView) findViewById(ResourcesUtil.getViewID(mContext, "licese"));

        setEditTextWithDelete(et_phonenum, dkm_iv_phone_delete); // 设置输入框删除按钮动作
        // A userType of 1 hides the account-bind row. Any other value shows it, including the
        // default 0 when no setter ran before creation.
        if (userType == 1) {
            rl_account_bird.setVisibility(View.GONE);
        } else {
            rl_account_bird.setVisibility(View.VISIBLE);
        }
        // Both input fields pass the same phone delete icon to the focus-highlight helper. The
        // null arguments are passed as they are.
        setEditTextWithShadow(et_phonenum, null, null, dkm_mobile_bind_ll_username, null, dkm_iv_phone_delete,
                dkm_mobile_bind_ll_username_out); // 用户输入框获取焦点时输入框变色
        setEditTextWithShadow(dkm_edt_veficode, null, null, dkm_mobile_bind_ll_veficode, null, dkm_iv_phone_delete,
                dkm_mobile_bind_ll_veficode_out); // 设置输入框变色
    }

    /**
     * Wires back, licence, agreement checkbox, bind, get-code and account-bind actions. Every
     * handler also reports an analytics event through DkmUpdataEventCls.
     */
    public void setListener() {
        mCallbackAllow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the dialog first and then records the back-arrow event.
                dismiss();
                DkmUpdataEventCls.trackEvent("saft_bind_mobile_callbackallow_click", null);
            }
        });
        licese.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Configures the shared DkmRegisterService instance with the agreement URL and
                // form 1. It then asks DkmDialogManager to show dialog 17 and dismiss dialog 6.
                DkmRegisterService.getInstance(mContext)
                        .setUrl(licenceUrl);
                DkmRegisterService.getInstance(mContext).setForm(1);
                DkmDialogManager.show(mContext, 17);
                DkmDialogManager.dismiss(6);
                DkmUpdataEventCls.trackEvent("saft_bind_mobile_service_click", null);
            }
        });
        // The agreement checkbox gates the bind button. Checked enables it with the orange
        // background, and unchecked disables it with the gray selector. The listener fires only on
        // changes, so the starting state comes from the layout.
        dkm_select_service.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    btn_bind.setEnabled(true);
                    btn_bind.setBackgroundResource(ResourcesUtil.getDrawableId(mContext, "dkm_rect_orange_shadow_bg"));
                } else {
                    btn_bind.setEnabled(false);
                    btn_bind.setBackgroundResource(ResourcesUtil.getDrawableId(mContext, "raltato_btn_light_gray_selector"));
                }
            }
        });
        /* 绑定手机号 */
        btn_bind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DkmUpdataEventCls.trackEvent("saft_bind_mobile_bind_click", null);
                // Both inputs are trimmed, so text that is only whitespace counts as empty. For
                // example, "  " triggers the prompt to enter a phone number.
                final String phonenum = et_phonenum.getText().toString().trim();// 手机号码
                final String smscode = dkm_edt_veficode.getText().toString().trim();// 验证码
                // The phone number is checked before the code, so only one missing-field toast
                // appears per tap.
                if (TextUtils.isEmpty(phonenum)) {
                    ToastUtil.showToast(mContext, "请输入手机号码");
                } else if (TextUtils.isEmpty(smscode)) {
                    ToastUtil.showToast(mContext, "请输入验证码");
                } else {
                    // The guest path. Event tags use ext1 "guest", and ext2 depends on
                    // DkmDialogManager.birdForPay: "pay_phone" when it is set, otherwise
                    // "login_account" for the click event and "login_phone" for the result events.
                    if (getUserType() == 5) {
                        /* 快捷试玩  */
                        if (DkmDialogManager.birdForPay) {
                            SortedMap<String, String> sdkParam = new TreeMap<String, String>();
                            sdkParam.put("ext1", "guest");
                            sdkParam.put("ext2", "pay_phone");
                            DkmUpdataEventCls.trackEventForParam(
                                    "phonebind_click", sdkParam);
                        } else {
                            SortedMap<String, String> sdkParam = new TreeMap<String, String>();
                            sdkParam.put("ext1", "guest");
                            sdkParam.put("ext2", "login_account"); // 登陆流程
                            DkmUpdataEventCls.trackEventForParam(
                                    "phonebind_click", sdkParam);
                        }
                        // A fresh empty map goes to the request, and the phone number and code are
                        // passed as separate arguments.
                        SortedMap<String, String> sdkParam = new TreeMap<String, String>();
                        dkmHttp.SdkGuestBindPhoneV4(sdkParam, phonenum, smscode, new dkmHttp.HttpCallback() {
                            @Override
                            public void onSuccess(JSONObject data) {
                                if (DkmDialogManager.birdForPay) {
                                    SortedMap<String, String> sdkParam = new TreeMap<String, String>();
                                    sdkParam.put("ext1", "guest");
                                    sdkParam.put("ext2", "pay_phone");
                                    DkmUpdataEventCls.trackEventForParam(
                                            "phonebind_success_sdk", sdkParam);
                                } else {
                                    SortedMap<String, String> sdkParam = new TreeMap<String, String>();
                                    sdkParam.put("ext1", "guest");
                                    sdkParam.put("ext2", "login_phone"); // 登陆流程
                                    DkmUpdataEventCls.trackEventForParam(
                                            "phonebind_success_sdk", sdkParam);
                                }
                                // The login data is rebuilt from the response with the phone
                                // number as the name. On this path the password comes from
                                // mPassword without any lookup.
                                DkmUserModel.parseSuccessLogin(mContext, data, phonenum,
                                        mPassword, true);
                                // A tip dialog gets the "绑定成功" message before this dialog is
                                // dismissed.
                                new DkmTipDailog(mContext).setMessage("绑定成功");
                                dismiss();
                                // The listener is called only when both the payment flag is set
                                // and a listener exists. The flag is cleared only in that case, so
                                // with a null listener birdForPay stays true.
                                if (DkmDialogManager.birdForPay && DkmDialogManager.mListener != null) {
                                    DkmDialogManager.mListener.onBindSuccessListener(true);
                                    DkmDialogManager.birdForPay = false;
                                }
                            }

                            @Override
                            public void onFail(JSONObject jsonObject) {
                                // On failure this path only records an event. Its onMessage is
                                // empty, so the server's message is not shown.
                                if (DkmDialogManager.birdForPay) {
                                    SortedMap<String, String> sdkParam = new TreeMap<String, String>();
                                    sdkParam.put("ext1", "guest");
                                    sdkParam.put("ext2", "pay_phone");
                                    DkmUpdataEventCls.trackEventForParam(
                                            "phonebind_fail_sdk", sdkParam);
                                } else {
                                    SortedMap<String, String> sdkParam = new TreeMap<String, String>();
                                    sdkParam.put("ext1", "guest");
                                    sdkParam.put("ext2", "login_phone"); // 登陆流程
                                    DkmUpdataEventCls.trackEventForParam(
                                            "phonebind_fail_sdk", sdkParam);
                                }
                            }

                            @Override
                            public void onComplete() {

                            }

                            @Override
                            public void onMessage(String info) {

                            }
                        });
                    } else {
                        if (DkmDialogManager.birdForPay) {
                            SortedMap<String, String> sdkParam = new TreeMap<String, String>();
                            sdkParam.put("ext1", "account");
                            sdkParam.put("ext2", "pay_phone");
                            DkmUpdataEventCls.trackEventForParam(
                                    "phonebind_click", sdkParam);
                        } else {
                            SortedMap<String, String> sdkParam = new TreeMap<String, String>();
                            sdkParam.put("ext1", "account");
                            sdkParam.put("ext2", "login_account");
                            DkmUpdataEventCls.trackEventForParam(
                                    "phonebind_click", sdkParam);
                        }
                        // Falls back to the platform's current user name so the stored-user match
                        // below has a name to compare.
                        if (StringUtil.isEmpty(uName)) {
                            uName = DKMPlatform.getInstance().getUserData().getUserName();
                        }
                        SortedMap<String, String> sdkParam = new TreeMap<String, String>();
                        // Account binding sends the phone number, the code, and the user id and
                        // SDK token of the user currently logged in through DkmUserModel.
                        dkmHttp.SdkBindPhoneExt(sdkParam, phonenum, smscode, DkmUserModel.getLoginUserInfo().getUserId(),
                                DkmUserModel.getLoginUserInfo().getSdkToken(), new dkmHttp.HttpCallback() {
                                    @Override
                                    public void onSuccess(JSONObject data) {
                                        if (DkmDialogManager.birdForPay) {
                                            SortedMap<String, String> sdkParam = new TreeMap<String, String>();
                                            sdkParam.put("ext1", "account");
                                            sdkParam.put("ext2", "pay_phone");
                                            DkmUpdataEventCls.trackEventForParam(
                                                    "phonebind_success_sdk", sdkParam);
                                        } else {
                                            SortedMap<String, String> sdkParam = new TreeMap<String, String>();
                                            sdkParam.put("ext1", "account");
                                            sdkParam.put("ext2", "login_phone");
                                            DkmUpdataEventCls.trackEventForParam(
                                                    "phonebind_success_sdk", sdkParam);
                                        }

                                        // Refreshes the user list on every success. The platform's
                                        // in-memory list is used when it is non-null, otherwise
                                        // the list stored through AppUtil.
                                        mAllUsers = DKMPlatform.getInstance().getmAllUsers();
                                        if (mAllUsers == null) {
                                            mAllUsers = AppUtil.getAllUserData(mContext);
                                        }
                                        ArrayList<UserData> filterUser = getFilterUserData();
                                        // Login completion runs once for each stored user whose
                                        // name equals uName. With no match, only the success event
                                        // is recorded and the dialog stays open. With two matching
                                        // entries, parsing, the tip and dismiss run twice, each
                                        // using that entry's password.
                                        for (int i = 0; i < filterUser.size(); i++) {
                                            if (getuName().equals(filterUser.get(i).getUserName())) {
                                                mPassword = filterUser.get(i).getPassword();
                                                DkmUserModel.parseSuccessLogin(mContext, data, phonenum,
                                                        mPassword, true);
                                                new DkmTipDailog(mContext).setMessage("绑定成功");
                                                dismiss();
                                                if (DkmDialogManager.birdForPay && DkmDialogManager.mListener != null) {
                                                    DkmDialogManager.mListener.onBindSuccessListener(true);
                                                    DkmDialogManager.birdForPay = false;
                                                }
                                            }
                                        }
                                    }

                                    @Override
                                    public void onFail(JSONObject response) {
                                        // The failure events mirror the success ones, with ext1
                                        // "account". On this path a server message reaches the
                                        // user through onMessage instead.
                                        if (DkmDialogManager.birdForPay) {
                                            SortedMap<String, String> sdkParam = new TreeMap<String, String>();
                                            sdkParam.put("ext1", "account");
                                            sdkParam.put("ext2", "pay_phone");
                                            DkmUpdataEventCls.trackEventForParam(
                                                    "phonebind_fail_sdk", sdkParam);
                                        } else {
                                            SortedMap<String, String> sdkParam = new TreeMap<String, String>();
                                            sdkParam.put("ext1", "account");
                                            sdkParam.put("ext2", "login_phone");
                                            DkmUpdataEventCls.trackEventForParam(
                                                    "phonebind_fail_sdk", sdkParam);
                                        }
                                    }

                                    @Override
                                    public void onComplete() {

                                    }

                                    @Override
                                    public void onMessage(String info) {
                                        // Shows any server message text as a toast, whether the
                                        // bind succeeds or fails.
                                        ToastUtil.showToast(mContext, info);
                                    }
                                });
                    }

                }
            }
        });
        /* 手机号获取验证码 */
        dkm_get_veticode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the phone number is needed to request a code. An empty or whitespace-only
                // value stops here with a toast.
                String phone = et_phonenum.getText().toString().trim();
                if (TextUtils.isEmpty(phone)) {
                    ToastUtil.showToast(mContext, "手机号码不能为空");
                } else {
                    // mContext is cast to Activity, so this dialog must be created with an
                    // Activity context or the tap throws a ClassCastException. The code button is
                    // passed along with the "bind" purpose.
                    DkmCommonModel.getVerCode((Activity) mContext, dkm_get_veticode, phone, "bind");
                }
            }
        });
        // Asks DkmDialogManager to show dialog 16 and dismiss dialog 6. The open event always uses
        // ext1 "guest", with ext2 "pay_account" or "login_account" depending on the payment flag.
        tv_account_bird.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DkmDialogManager.show(mContext, 16);
                DkmDialogManager.dismiss(6);
                DkmUpdataEventCls.trackEvent("saft_bind_mobile_account_bind_click", null);
                if (DkmDialogManager.birdForPay) {
                    SortedMap<String, String> sdkParam = new TreeMap<String, String>();
                    sdkParam.put("ext1", "guest");
                    sdkParam.put("ext2", "pay_account"); //弹出账号绑定手机弹窗
                    DkmUpdataEventCls.trackEventForParam(
                            "open_phonebind_success_new", sdkParam);
                } else {
                    SortedMap<String, String> sdkParam = new TreeMap<String, String>();
                    sdkParam.put("ext1", "guest");
                    sdkParam.put("ext2", "login_account"); //弹出账号绑定手机弹窗
                    DkmUpdataEventCls.trackEventForParam(
                            "open_phonebind_success_new", sdkParam);
                }
            }
        });
    }

    /**
     * The back key is consumed: DkmDialogManager is asked to dismiss dialog 6 and an event is
     * logged, and super never sees the key. Any other key goes to the base class, whose return
     * value is passed back.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            DkmDialogManager.dismiss(6);
            DkmUpdataEventCls.trackEvent("saft_bind_mobile_keycode_back", null);
            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    /**
     * Returns a new list holding every entry of mAllUsers in the same order, so looping over it is
     * unaffected by later changes to the shared list. mAllUsers must be non-null; its only caller
     * assigns it just before.
     */
    private ArrayList<UserData> getFilterUserData() {
        ArrayList<UserData> filterUser = new ArrayList<UserData>();
        for (UserData user : mAllUsers) {
            filterUser.add(user);
        }
        return filterUser;
    }
}
