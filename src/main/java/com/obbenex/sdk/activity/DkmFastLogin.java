/*
 * Shows a quick-login dialog that fills in a saved account and logs in with that account's stored
 * uid and SDK token. onCreate picks one of two layouts from the AK_NOMARKED setting, then initView
 * loads the saved users, binds the views, wires the listeners with setListener and fills the
 * fields with processLogic. It builds the account drop-down only when saved users exist. The login
 * button matches the typed name against a copy of the saved users, passes the matching uid and
 * token to DkmUserModel.SdkTokenlogin and closes dialog 10 through DkmDialogManager. One static
 * instance is shared, created by getInstance and released by DestoryInstance.
 */
package com.obbenex.sdk.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cc.sylerel.framework.util.AppInfo;
import cc.sylerel.framework.util.AppUtil;
import cc.sylerel.framework.util.PlatformConfig;
import cc.sylerel.framework.util.ResourcesUtil;
import cc.sylerel.framework.util.StringUtil;
import cc.sylerel.framework.util.ToastUtil;
import cc.sylerel.framework.util.UserData;
import cc.sylerel.framework.util.UserDateCacheUtil;
import cc.sylerel.openapi.AkSDK;
import cc.sylerel.publicclass.dkm.event.DkmUpdataEventCls;
import cc.sylerel.publicclass.publicutils.Utils;

import com.obbenex.sdk.DKMPlatform;
import com.obbenex.sdk.adapter.LoginAdapter;
import com.obbenex.sdk.model.DkmUserModel;

import java.util.ArrayList;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DkmFastLogin extends DkmBaseDialogAct {

    public static final int REGISTER_REQUEST_CODE = 51;

    /**
     * Shared instance. DismissInstance only hides it, so a later getInstance returns the same
     * dialog with its old views and field values; only DestoryInstance clears it.
     */
    private static DkmFastLogin sDialog = null;

    // 登录按钮
    private Button mLoginButton;

    // 用户名和密码输入框
    private EditText mAccountEditText;//用户名
    private EditText mPasswordEditText;//密码

    private LinearLayout m_ll_userPwd;

    private LinearLayout dkm_fast_login_ll_username;//用户名

    private LinearLayout dkm_fast_login_ll_username_out; // 下拉框

    private ImageView iv_logo; // 游戏logo

    // 帐号以往登录记录 数据源
    private ArrayList<UserData> mAllUsers;
    // 账号以往登录记录 下拉列表
    private PopupWindow popView;
    // 账号以往登录记录 数据适配器
    private LoginAdapter dropDownAdapter;

    /**
     * Uid and token passed to the login call. processLogic sets them from the prefilled user, and
     * each login click resets them to empty strings before searching for a matching saved account.
     */
    private String mUid = "";
    private String mSdkToken = "";

    private long mTimeOut = 2000;//设置超时间
    private long mMoretime = 0;

    private TextView tv_otherlogintip;//其他方式登陆
    private ImageView dkm_small_login_type_logo_iv;//登陆方式图标
    private ImageView iv_more;//向下箭头
    private ImageView iv_account_delete;//用户名删除按钮
    private ImageView iv_password_delete;//密码删除按钮
    private long mLastivmoreTime = 0;

    public DkmFastLogin(Context pContext) {
        super(pContext);
    }

    public DkmFastLogin(Context pContext, int style) {
        super(pContext, style);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The empty default sends a missing setting to the default layout branch below.
        String type = PlatformConfig.getInstance().getData("AK_NOMARKED", "");
        switch (type) {
            case "jimi":
                setContentView(ResourcesUtil.getLayoutId(mContext,
                        "dkmnew_fast_login_2"));
                iv_logo = (ImageView) findViewById(ResourcesUtil.getViewID(
                        mContext, "iv_logo"));
                if (PlatformConfig.getInstance().getData("orientation", "0").equals("0")) {
                    int drawId = ResourcesUtil.getDrawableId(
                            AkSDK.getInstance().getActivity(), "dkm_jimi");
                    iv_logo.setImageResource(drawId);
                } else {
                    int drawId = ResourcesUtil.getDrawableId(
                            AkSDK.getInstance().getActivity(), "dkm_jimi");
                    iv_logo.setImageResource(drawId);
                }

                break;
            case "0":
            case "":
            default:
                setContentView(ResourcesUtil.getLayoutId(mContext,
                        "dkmnew_fast_login"));
                break;
        }
        // Must run after setContentView, because every view lookup in initView searches the layout
        // chosen above.
        initView();
    }


    /**
     * Creates the dialog lazily, with a double check under a lock on DkmBaseDialog.class. Once an
     * instance exists the passed context is ignored; a null context with no instance yet returns
     * null.
     */
    public static DkmFastLogin getInstance(Context pContext) {
        if (sDialog == null && pContext != null) {
            synchronized (DkmBaseDialog.class) {
                if (sDialog == null) {
                    sDialog = new DkmFastLogin(pContext);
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
     * Dismisses the dialog and drops the reference, so the next getInstance builds a new dialog
     * bound to the context it is given.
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


    private void initView() {

        // Prefers the platform's in-memory list and reads the stored users through AppUtil only
        // when that list is null.
        mAllUsers = DKMPlatform.getInstance().getmAllUsers();

        if (mAllUsers == null) {
            mAllUsers = AppUtil.getAllUserData(mContext);
        }

        dkm_fast_login_ll_username = (LinearLayout) findViewById(ResourcesUtil.getViewID(mContext,
                "dkm_fast_login_ll_username"));//快速登陆的用户名

        dkm_fast_login_ll_username_out = (LinearLayout) findViewById(ResourcesUtil.getViewID(mContext,
                "dkm_fast_login_ll_username_out"));//下拉框

        mAccountEditText = (EditText) findViewById(ResourcesUtil.getViewID(
                mContext, "et_username"));
        // The cursor stays hidden until the field is tapped; the click listener turns it on, and
        // both delete-icon checks require a visible cursor.
        mAccountEditText.setCursorVisible(false);
        mAccountEditText.getPaint().setFakeBoldText(true);
        mPasswordEditText = (EditText) findViewById(ResourcesUtil.getViewID(
                mContext, "et_pwd"));

        mLoginButton = (Button) findViewById(ResourcesUtil.getViewID(mContext,
                "btn_login"));
        mLoginButton.getPaint().setFakeBoldText(true);

        iv_logo = (ImageView) findViewById(ResourcesUtil.getViewID(mContext,
                "iv_logo"));
        dkm_small_login_type_logo_iv = (ImageView) findViewById(ResourcesUtil
                .getViewID(mContext, "dkm_small_login_type_logo_iv"));

        tv_otherlogintip = (TextView) findViewById(ResourcesUtil
                .getViewID(mContext, "tv_otherlogintip"));

        iv_more = (ImageView) findViewById(ResourcesUtil
                .getViewID(mContext, "dkm_login_iv_more"));

        iv_account_delete = (ImageView) findViewById(ResourcesUtil
                .getViewID(mContext, "dkm_iv_account_delete"));

        iv_password_delete = (ImageView) findViewById(ResourcesUtil
                .getViewID(mContext, "dkm_iv_password_delete"));

        //如果maccount 获取焦点时输入字符则删除按钮出现

        setEditTextWithDelete(mAccountEditText, iv_account_delete);

        setEditTextWithDelete(mPasswordEditText, iv_password_delete);

        setListener();
        // Runs after the listeners are set, so the prefilled text and icon states are in place
        // before the drop-down is built.
        processLogic();

        // Hidden again after processLogic has set the account text, so the field looks read-only
        // until the user taps it.
        mAccountEditText.setCursorVisible(false);

        // With no saved users the popup is never built, and popView stays null when it is passed
        // on below.
        if (mAllUsers != null && mAllUsers.size() > 0) {
            initPopView();
        }

        setEditTextWithShadow(mAccountEditText, iv_more, popView, dkm_fast_login_ll_username, mAllUsers,
                iv_account_delete, dkm_fast_login_ll_username_out);
    }

    /**
     * Builds the saved-account drop-down over a copy of the users. The adapter receives the
     * account and password fields and the icons so a chosen row can update them. popView still
     * holds its previous value (null on the first call) when the adapter is constructed, so
     * setPopView hands over the new window afterwards.
     */
    private void initPopView() {
        ArrayList<UserData> filterUser = getFilterUserData();
        dropDownAdapter = new LoginAdapter(null, "DkmFastLoginActivity",
                mContext, filterUser, mAccountEditText,
                mPasswordEditText, dkm_fast_login_ll_username, m_ll_userPwd, iv_password_delete, null, iv_more, popView, dkm_small_login_type_logo_iv);
        ListView listView = new ListView(mContext);
        listView.setCacheColorHint(0xf3f3f3);
        listView.setDivider(new ColorDrawable(ResourcesUtil.getColorId(
                mContext, "sdk_line3")));
        listView.setDividerHeight(1);
        listView.setFocusable(false);
        listView.setAdapter(dropDownAdapter);
        // The width follows the username row's current width, and the height is a fixed 100dp
        // converted to pixels. The last argument makes the window focusable.
        popView = new PopupWindow(listView,
                dkm_fast_login_ll_username.getWidth(), (int) Utils.dpToPx(mContext,
                100f), true);
        popView.setFocusable(true);
        popView.setOutsideTouchable(true);
        int popImg = ResourcesUtil.getDrawableId(mContext, "dkmnew_gray_bg");
        Drawable popDraw = mContext.getResources().getDrawable(popImg);
        // The background is set along with outside-touchable, so a touch outside the list closes
        // the popup.
        popView.setBackgroundDrawable(popDraw);
        dropDownAdapter.setPopView(popView);
        dropDownAdapter.notifyDataSetChanged();

    }

    /**
     * 设置按钮监听逻辑
     */
    protected void setListener() {
        iv_account_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mAccountEditText.setText("");
                mPasswordEditText.setText("");
            }
        });

        // 提交登录
        mLoginButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                DkmUpdataEventCls.trackEvent("fast_login_click",
                        null);

                // Only the lower length bound is checked here. Empty input shows one toast, and a
                // 5-character name such as "abc12" shows the too-short toast.
                String userName = mAccountEditText.getText().toString().trim();//账号用户名

                if (TextUtils.isEmpty(userName)) {

                    ToastUtil.showToast(mContext, "请输入用户名");

                } else if (userName.length() < 6) {

                    ToastUtil.showToast(mContext, "用户名过短，用户名为6-12个字母或数字");

                } else {

                    ArrayList<UserData> filterUser = getFilterUserData();
                    // Reset first, so a typed name with no saved match logs in with empty uid and
                    // token. The loop does not break, so when a name appears twice the last entry
                    // wins.
                    mUid = "";//只用与输入的账号相同的已保存账号登录
                    mSdkToken = "";
                    for (int i = 0; i < filterUser.size(); i++) {
                        if (userName.equals(filterUser.get(i).getUserName())) {
                            mUid = filterUser.get(i).getUid();
                            mSdkToken = filterUser.get(i).getSdkToken();
                        }
                    }

                    // The context must be an Activity here, or the cast throws.
                    DkmUserModel.SdkTokenlogin((Activity) mContext, mUid, mSdkToken);

                    // 关闭快速登录界面
                    DkmDialogManager.dismiss(10);
                }

            }
        });


        mAccountEditText.setOnClickListener(new View.OnClickListener() {
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void onClick(View v) {
                // Tapping reveals the cursor, then shows the delete icon only when the field has
                // text. On versions where AppInfo.SupportAndroidVersion is false the icon
                // visibility is left as it was.
                mAccountEditText.setCursorVisible(true);
                String userName = mAccountEditText.getText().toString().trim();//账号用户名

                if (AppInfo.SupportAndroidVersion()) {
                    if (!userName.equals("") && mAccountEditText.isCursorVisible() == true) {
                        iv_account_delete.setVisibility(View.VISIBLE);
                    } else {
                        iv_account_delete.setVisibility(View.INVISIBLE);
                    }
                }

            }


        });


        mAccountEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                String userName = mAccountEditText.getText().toString().trim();//账号用户名
                if (AppInfo.SupportAndroidVersion()) {
                    // Gaining focus alone does not show the icon until the field has been tapped
                    // once, because the cursor stays hidden until then.
                    if (hasFocus && !userName.equals("") && mAccountEditText.isCursorVisible() == true) {
                        iv_account_delete.setVisibility(View.VISIBLE);
                    } else {
                        iv_account_delete.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });


        // 其他方式登陆
        tv_otherlogintip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows dialog 9 before closing this one (id 10), so the switch to the other login
                // methods happens without a gap.
                DkmDialogManager.show(mContext, 9);
                DkmDialogManager.dismiss(10);
                DkmUpdataEventCls.trackEvent(
                        "fast_login_other_type_login_click",
                        null);
            }
        });

    }

    /**
     * 返回AllUser中全部用户的副本
     *
     * @return
     */
    private ArrayList<UserData> getFilterUserData() {
        // Returns a new list holding the same UserData objects, so callers can change the list
        // without touching mAllUsers.
        ArrayList<UserData> filterUser = new ArrayList<UserData>();
        for (UserData userData : mAllUsers) {
            filterUser.add(userData);
        }
        return filterUser;
    }

    @Override
    protected boolean isMobileNumCorrect(String mobileNums) {
        boolean isCorrect = false;
        if (!TextUtils.isEmpty(mobileNums)) {
            String strPattren = "^[1][\\d]{10}$";
            Pattern p = Pattern.compile(strPattren);
            Matcher m = p.matcher(mobileNums);
            isCorrect = m.find();
        } else {
            isCorrect = false;
        }
        return isCorrect;
    }

    /**
     * 是否为新账号
     *
     * @return 没有登录记录时返回true, 否则返回false
     */
    @SuppressWarnings("unused")
    private boolean isNewAccount() {
        boolean isNew = false;
        Set<String> allAccounts = UserDateCacheUtil
                .getAllLoginUserBySDCard(mContext);
        // A null set and an empty set both count as having no login history.
        if (allAccounts == null || allAccounts.size() <= 0) {
            isNew = true;
        }
        return isNew;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns false without calling super, so the base class's back-key handling is skipped
        // for this dialog.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * 登录逻辑 <br/>
     * 1). 获取上一次登录的用户，如果有则显示在帐号输入框，并带出相应密码<br/>
     * 2). 获取上一次登录的用户，如果无则显示以往登陆记录中的第一个用户<br/>
     */

    public void processLogic() {
        ArrayList<UserData> filterUser = getFilterUserData();
        // With no saved users, the drop-down arrow and both delete icons are hidden.
        if (filterUser == null || ((filterUser != null) && (filterUser.size() < 1))) {
            iv_more.setVisibility(View.GONE);
            iv_account_delete.setVisibility(View.INVISIBLE);
            iv_password_delete.setVisibility(View.INVISIBLE);
        }
        String lastLoginUserName = UserDateCacheUtil.getLastLoginUser(mContext);
        UserData lastLoginUser = null;
        if (filterUser != null && filterUser.size() > 0) {
            for (int i = 0; i < filterUser.size(); i++) {
                // Picks the first saved entry whose user name equals the cached last-login name.
                if (filterUser.get(i).getUserName().equals(lastLoginUserName)) {
                    lastLoginUser = filterUser.get(i);
                    break;
                }
            }
        }
        // Falls back to the first saved entry; if the list is empty this is null and the fields
        // stay blank.
        if (lastLoginUser == null) {
            lastLoginUser = getFirstUserData();
        }
        if (lastLoginUser != null && lastLoginUser.getUserName() != null) {
            setTextByUserData(lastLoginUser);
        }
    }

    /**
     * Returns the first element of mAllUsers, or null when the list is empty.
     */
    private UserData getFirstUserData() {
        ArrayList<UserData> filterUser = new ArrayList<UserData>();
        UserData result = null;
        for (UserData userData : mAllUsers) {
            if (result == null) {
                result = userData;
            }
            filterUser.add(userData);
        }
        return result;
    }

    /**
     * Sets the login-type icon from usertype: "1" shows the account icon, "2" the mobile icon, and
     * any other value leaves the icon unchanged. The alternate AK_NOMARKED layout uses the "_2"
     * drawables. It then fills the fields and copies uid and token for the login call.
     */
    private void setTextByUserData(UserData userData) {
        String usertype = userData.getUsertype();
        String type = PlatformConfig.getInstance().getData("AK_NOMARKED", "");
        if (!StringUtil.isEmpty(usertype))
            switch (usertype) {
                case "1":
                    //账号注册
                    if ("jimi".equals(type)) {
                        dkm_small_login_type_logo_iv
                                .setImageResource(ResourcesUtil
                                        .getDrawableId(
                                                mContext,
                                                "dkm_account_login_icon_2"));
                    } else {
                        dkm_small_login_type_logo_iv
                                .setImageResource(ResourcesUtil
                                        .getDrawableId(
                                                mContext, "dkm_account_login_icon"));
                    }
                    break;
                case "2":
                    // 手机注册：
                    if ("jimi".equals(type)) {
                        dkm_small_login_type_logo_iv
                                .setImageResource(ResourcesUtil
                                        .getDrawableId(
                                                mContext,
                                                "dkm_mobile_login_icon_2"));
                    } else {
                        dkm_small_login_type_logo_iv
                                .setImageResource(ResourcesUtil
                                        .getDrawableId(
                                                mContext, "dkm_mobile_login_icon"));
                    }
                    break;
                default:
                    break;
            }
        // The account box shows the passport, and the password box is filled with the SDK token
        // rather than a typed password.
        mAccountEditText.setText(userData.getPassport());
        mPasswordEditText.setText(userData.getSdkToken());
        mUid = userData.getUid();
        mSdkToken = userData.getSdkToken();
    }


}
