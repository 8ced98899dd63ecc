/*
 * Runs a login dialog where the player types an account and password or picks a saved account.
 * onCreate chooses a layout from the AK_NOMARKED config value. initView then binds the widgets,
 * wires the listeners through setListener and prefills the fields through processLogic and
 * setTextByUserData. It also builds a drop-down of saved accounts when any exist. Saved accounts
 * come from the platform object, or from local storage when it holds none, and are filtered so
 * type "2" entries without a password are hidden. One static instance is shared through
 * getInstance, DismissInstance and DestoryInstance, and the login button checks the input before
 * handing it to DkmUserModel.login.
 */
package com.obbenex.sdk.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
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

import cc.sylerel.framework.util.AKLogUtil;
import cc.sylerel.framework.util.AppInfo;
import cc.sylerel.framework.util.AppUtil;
import cc.sylerel.framework.util.PlatformConfig;
import cc.sylerel.framework.util.ResourcesUtil;
import cc.sylerel.framework.util.SharePreferencesHelper;
import cc.sylerel.framework.util.StringUtil;
import cc.sylerel.framework.util.ToastUtil;
import cc.sylerel.framework.util.UserData;
import cc.sylerel.framework.util.UserDateCacheUtil;
import cc.sylerel.framework.utils.x;
import cc.sylerel.openapi.AkSDK;
import cc.sylerel.publicclass.dkm.event.DkmUpdataEventCls;

import com.obbenex.sdk.DKMPlatform;
import com.obbenex.sdk.adapter.LoginAdapter;
import com.obbenex.sdk.model.DkmUserModel;

import java.util.ArrayList;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 帐号登录对话框
 *
 */
public class DkmLoginActivity extends DkmBaseDialogAct {
    /**
     * Shared instance, created lazily by getInstance and cleared only by DestoryInstance, so a
     * dismissed dialog is reused later with its views and field contents.
     */
    private static DkmLoginActivity sDialog = null;
    private ImageView mCallbackAllow;
    private EditText mAccountEditText;
    private EditText mPasswordEditText;
    private TextView mForgetPwdText;
    private TextView mRegistText;
    private Button mLoginButton;
    private TextView mLoginTitle;
    private ImageView iv_more;
    private ImageView iv_logo;
    private ImageView iv_account_delete;
    private ImageView iv_password_delete;
    /**
     * Saved accounts set in initView; getFilterUserData and getFirstUserData iterate it directly,
     * so it must be non-null before either runs.
     */
    private ArrayList<UserData> mAllUsers;
    public static final int REGISTER_REQUEST_CODE = 51;

    /**
     * Stays null when there are no saved accounts, and is then passed as null to the account
     * field's setEditTextWithShadow call.
     */
    private PopupWindow popView; //用户名下拉列表对象
    private LoginAdapter dropDownAdapter;//登录下拉适配器

    private LinearLayout m_ll_userName,m_ll_userPwd,dkm_login_ll_username_out,dkm_login_ll_password_out;
    private long mTimeOut = 2000L;
    private long mMoretime = 0L;
    private long mLastivmoreTime = 0L;
    public DkmLoginActivity(Context ctx) {
        super(ctx);
    }

    public DkmLoginActivity(Context ctx, int Style) {
        super(ctx, Style);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing config falls back to "", so only the one special value picks the alternate
        // layout and logo; "0", "" and any other value use the default layout.
        String type = PlatformConfig.getInstance().getData("AK_NOMARKED", "");
        switch (type) {
            case ("jimi"):
                setContentView(ResourcesUtil.getLayoutId(mContext, "dkmnew_login_2"));
                iv_logo = (ImageView) findViewById(ResourcesUtil.getViewID(mContext, "iv_logo"));
                if (PlatformConfig.getInstance().getData("orientation", "0").equals("0")) {
                    int drawId = ResourcesUtil.getDrawableId(AkSDK.getInstance().getActivity(), "dkm_small_logo_2");
                    iv_logo.setImageResource(drawId);
                } else {
                    int drawId = ResourcesUtil.getDrawableId(AkSDK.getInstance().getActivity(), "dkm_small_logo_2");
                    iv_logo.setImageResource(drawId);
                }
                break;
            case ("0"):
            case (""):
            default:
                setContentView(ResourcesUtil.getLayoutId(mContext, "dkmnew_login"));
                break;
        }

        // Must follow setContentView, because every findViewById lookup in initView depends on
        // which layout was inflated.
        initView();

    }

    /**
     * Double-checked lazy creation locked on the base dialog class; with no instance yet and a
     * null context it returns null.
     */
    public static DkmLoginActivity getInstance(Context context) {

        if (sDialog == null && context != null) {
            synchronized (DkmBaseDialog.class) {
                if (sDialog == null) {
                    sDialog = new DkmLoginActivity(context);
                }
            }
        }

        return sDialog;
    }

    /**
     * Hides the dialog but keeps the instance, so the next getInstance returns this same object
     * with its current field text.
     */
    public static void DismissInstance() {
        if (sDialog != null) {
            sDialog.dismiss();
        }
    }

    /**
     * Also drops the reference, so the next getInstance builds a new dialog whose onCreate reruns
     * initView and reloads the saved accounts.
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
        //用户所有信息
        mAllUsers = DKMPlatform.getInstance().getmAllUsers();
        // The platform object's list is preferred; saved user data is read from app storage only
        // when that list is null.
        if (mAllUsers == null) {
            mAllUsers = AppUtil.getAllUserData(mContext);
        }
        m_ll_userName = (LinearLayout) findViewById(ResourcesUtil.getViewID(mContext, "dkm_login_ll_username"));
        m_ll_userPwd = (LinearLayout) findViewById(ResourcesUtil.getViewID(mContext, "dkm_login_ll_password"));
        dkm_login_ll_username_out = (LinearLayout) findViewById(ResourcesUtil.getViewID(mContext, "dkm_login_ll_username_out"));
        dkm_login_ll_password_out = (LinearLayout) findViewById(ResourcesUtil.getViewID(mContext, "dkm_login_ll_password_out"));
        mAccountEditText = (EditText) findViewById(ResourcesUtil.getViewID(mContext, "et_username"));
        // The cursor stays hidden until the account field is tapped, when its click listener turns
        // it on.
        mAccountEditText.setCursorVisible(false);

        mPasswordEditText = (EditText) findViewById(ResourcesUtil.getViewID(mContext, "et_pwd"));
        mForgetPwdText = (TextView) findViewById(ResourcesUtil.getViewID(mContext, "tv_forgetpwd"));
        mRegistText = (TextView) findViewById(ResourcesUtil.getViewID(mContext, "tv_register"));
        mLoginButton = (Button) findViewById(ResourcesUtil.getViewID(mContext, "btn_login"));
        mLoginButton.getPaint().setFakeBoldText(true);

        mCallbackAllow = (ImageView) findViewById(ResourcesUtil.getViewID(mContext, "iv_callback"));
        mCallbackAllow.setVisibility(View.VISIBLE);

        mLoginTitle = (TextView) findViewById(ResourcesUtil.getViewID(mContext, "login_title_tv"));
        mLoginTitle.getPaint().setFakeBoldText(true);
        mLoginTitle.setText(ResourcesUtil.getStringId(mContext, "dkm_account_login_type_title"));

        iv_logo = (ImageView) findViewById(ResourcesUtil.getViewID(mContext, "iv_logo"));
        iv_more = (ImageView) findViewById(ResourcesUtil.getViewID(mContext, "dkm_login_iv_more"));
        iv_account_delete = (ImageView) findViewById(ResourcesUtil.getViewID(mContext, "dkm_iv_account_delete"));
        iv_password_delete = (ImageView) findViewById(ResourcesUtil.getViewID(mContext, "dkm_iv_password_delete"));


        // Ties each field to its clear icon before listeners and prefilled text are set.
        setEditTextWithDelete(mAccountEditText, iv_account_delete);
        setEditTextWithDelete(mPasswordEditText, iv_password_delete);

        setListener();

        //初始赋值用户名与密码
        processLogic();

        // Hides the cursor again after processLogic may have written text into the field.
        mAccountEditText.setCursorVisible(false);
        //初始化pop
        if(mAllUsers != null  && mAllUsers.size() > 0){
            initPopView();
        }
        // 给账号框设置按钮和焦点改变监听
        setEditTextWithShadow(mAccountEditText, iv_more, popView, m_ll_userName, mAllUsers, iv_account_delete,dkm_login_ll_username_out);
        // 给密码框设置按钮和焦点改变监听
        setEditTextWithShadow(mPasswordEditText, null, null, m_ll_userPwd, mAllUsers, iv_password_delete,dkm_login_ll_password_out);
    }

    //设置用户名弹出数据
    private void initPopView() {
        // The drop-down lists the same filtered accounts that processLogic prefills from, so
        // hidden type "2" entries never appear in it.
        final ArrayList<UserData> filterUser=getFilterUserData();
        dropDownAdapter = new LoginAdapter(null, "DkmLoginActivity", mContext, filterUser, mAccountEditText,
                mPasswordEditText, m_ll_userName, m_ll_userPwd, iv_password_delete,null,iv_more,popView);
        ListView listView = new ListView(mContext);
        listView.setDivider(new ColorDrawable(Color.WHITE));
        listView.setDividerHeight(2);
        listView.setFocusable(false);
        listView.setAdapter(dropDownAdapter);
        // Built after the adapter, which received the previous popView value, so setPopView below
        // hands the adapter this new window.
        popView = new PopupWindow(listView, m_ll_userName.getWidth(), m_ll_userName.getHeight() * 2, true);
        popView.setFocusable(true);
        // With a focusable popup, a touch outside it closes the list.
        popView.setOutsideTouchable(true);
        dropDownAdapter.setPopView(popView);
        dropDownAdapter.notifyDataSetChanged();
    }


    protected void setListener() {
        // Opens dialog id 9, dismisses id 1, logs the tap and sets the shared twiceOperationFlag;
        // the back key does exactly the same.
        mCallbackAllow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DkmDialogManager.show(mContext, 9);
                DkmDialogManager.dismiss(1);
                DkmUpdataEventCls.trackEvent("account_login_callbackallow_click", null);
                DkmDialogManager.twiceOperationFlag = true;
            }
        });
        iv_account_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the account also clears the password, so a prefilled saved password is
                // not kept under a different account name.
                mAccountEditText.setText("");
                mPasswordEditText.setText("");
            }
        });
        mLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logged before validation, so rejected taps are counted too.
                DkmUpdataEventCls.trackEvent("account_login_login_btn_click", null);
                // Both values are trimmed, so surrounding spaces do not count toward the
                // six-character minimums below.
                String userName = mAccountEditText.getText().toString().trim();
                String password = mPasswordEditText.getText().toString().trim();
                // Checks run in order and only the first failure shows a toast. For example, "abc"
                // with "123456" gets the short-name message, while "abcdef" with "123" gets the
                // general wrong-credentials message and never reaches login.
                if (TextUtils.isEmpty(userName)) {
                    ToastUtil.showToast(mContext, "请输入用户名");
                } else if (TextUtils.isEmpty(password)) {
                    ToastUtil.showToast(mContext, "请输入密码");
                } else if (userName.length() < 6) {
                    ToastUtil.showToast(mContext,"用户名过短，用户名为6-12个字母或数字");
                } else if (password.length() < 6) {
                    ToastUtil.showToast(mContext,"用户名或是密码错误");
                } else {
                    // mContext must be an Activity here, or the cast throws.
                    DkmUserModel.login((Activity) mContext, userName, password);
                }
            }
        });
        mRegistText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switches to dialog id 2 and dismisses id 1, the same hand-off pattern as the
                // other links.
                DkmDialogManager.show(mContext, 2);
                DkmDialogManager.dismiss(1);
                DkmUpdataEventCls.trackEvent("account_login_register_btn_click", null);
            }
        });
        mForgetPwdText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //忘记密码
                DkmDialogManager.show(mContext, 15);
                // Like the register link, but opens dialog id 15.
                DkmDialogManager.dismiss(1);
                DkmUpdataEventCls.trackEvent("account_login_forgetpwd_btn_click", null);
            }
        });
        mAccountEditText.setOnClickListener(new View.OnClickListener() {
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void onClick(View v) {
                // The cursor is enabled first, so the check below depends only on whether the
                // field has text.
                mAccountEditText.setCursorVisible(true);
                String userName = mAccountEditText.getText().toString().trim();
                // When AppInfo.SupportAndroidVersion returns false, the clear icon keeps whatever
                // visibility it had.
                if (AppInfo.SupportAndroidVersion()) {

                    if (!userName.equals("") && mAccountEditText.isCursorVisible()) {   //设置有输入内容显示x
                        iv_account_delete.setVisibility(View.VISIBLE);
                    } else {    //设置内容为空时不显示x
                        iv_account_delete.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });
    }


    /**
     * Copies mAllUsers in order, dropping only entries whose usertype is "2" and whose password is
     * empty. For example, A (type 1, no password), B (type 2, no password) and C (type 2, with
     * password) give [A, C].
     */
    private ArrayList<UserData> getFilterUserData() {
        ArrayList<UserData> filterUser=new ArrayList<>();

        for(UserData user:mAllUsers)
        {

            String userType=user.getUsertype();
            String password=user.getPassword();
            if(!StringUtil.isEmpty(userType) && "2".equals(userType))
            {
                //类型为2且密码为空时，不加入
                if(StringUtil.isEmpty(password))
                {
                    continue;
                }
            }
            filterUser.add(user);
        }
        return  filterUser;
    }

    @Override
    protected boolean isMobileNumCorrect(String mobileNum) {
        boolean isCorrect;
        if (!TextUtils.isEmpty(mobileNum)) {
            // Anchored at both ends, so find() matches only the whole string: a 1 followed by
            // exactly ten digits. "13800000000" passes; ten digits or a leading 2 fails.
            Pattern pattern = Pattern.compile("^[1][\\d]{10}$");
            Matcher matcher = pattern.matcher(mobileNum);
            isCorrect = matcher.find();
        } else {
            // Null and empty input count as incorrect without running the pattern.
            isCorrect = false;
        }
        return isCorrect;
    }

    /**
     * 查看有没有本地账号
     *
     * @return 没有本地账号时返回true
     */
    private boolean isNewAccount() {
        // Returns true when the saved login set read from external storage is null or empty.
        Set<String> allUsers = UserDateCacheUtil.getAllLoginUserBySDCard(mContext);
        boolean usersState = allUsers == null || allUsers.size() <= 0;
        return usersState;
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back is always consumed and returns true; any other key goes to the superclass, whose
        // result is returned.
        boolean res = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // back
            DkmDialogManager.show(mContext, 9);
            DkmDialogManager.dismiss(1);
            DkmUpdataEventCls.trackEvent("account_login_keycode_back", null);

            DkmDialogManager.twiceOperationFlag = true;
        } else {
            res = super.onKeyDown(keyCode, event);
        }
        return res;
    }

    public void processLogic() {
        ArrayList<UserData> filterUser=getFilterUserData();
        // With an empty filtered list there is nothing to pick, so the drop-down arrow and both
        // clear icons are hidden.
        if(filterUser == null){
            iv_more.setVisibility(View.GONE);
            iv_account_delete.setVisibility(View.INVISIBLE);
            iv_password_delete.setVisibility(View.INVISIBLE);
        }else {
            if(filterUser!=null && filterUser.size()<1)//隐藏下拉列表
            {
                iv_more.setVisibility(View.GONE);
                iv_account_delete.setVisibility(View.INVISIBLE);
                iv_password_delete.setVisibility(View.INVISIBLE);
            }

        }

        //取上次登录用户信息
        String lastLoginUserName=SharePreferencesHelper.getInstance().getCommonPreferences(x.app(), Context.MODE_PRIVATE, "data", "dkm_account_login_username", "");

        UserData login_user=null;

        if(filterUser != null && filterUser.size()>0 && !StringUtil.isEmpty(lastLoginUserName) )
        {
            // Exact getUserName match; the first hit wins. With [alice, bob] and a saved "bob",
            // bob is chosen.
            for(int i=0;i<filterUser.size();i++)
            {
                if(filterUser.get(i).getUserName().equals(lastLoginUserName))
                {
                    login_user=filterUser.get(i);
                    break;
                }
            }
        }

        // If no name was saved or it matched nothing, for example a saved "carol", the first
        // filtered account (alice) is used instead.
        if(login_user == null)
        {
            login_user=getFirstUserData();
        }

        // An account with a null user name leaves both fields untouched.
        if(login_user != null && login_user.getUserName() != null )
        {

            setTextByUserData(login_user);
        }

    }

    private void setTextByUserData(UserData login_user)
    {
        String lastLoginUserName = UserDateCacheUtil.getLastLoginUser(mContext);
        String pwd = UserDateCacheUtil.getPasswordByUsername(mContext, lastLoginUserName);
        String user_type=SharePreferencesHelper.getInstance().getCommonPreferences(x.app(), Context.MODE_PRIVATE, "data", "user_type", "");
        user_type="1";
        AKLogUtil.d("lastLoginUserName = "+lastLoginUserName);
        // 设置用户名
        if(!StringUtil.isEmpty(user_type))
        {
            if("5".equals(user_type))
            {
                //登录界面显示第1条账号，无账号则置空
                UserData firstNormalUserData=getFirstUserData();

                if(firstNormalUserData != null)
                {
                    String username=firstNormalUserData.getUserName();
                    String password=firstNormalUserData.getPassword();

                    if(!TextUtils.isEmpty(username))
                    {
                        mAccountEditText.setText(username);
                        if(!TextUtils.isEmpty(password))
                        {
                            if(password.length()>12)
                            {
                                mPasswordEditText.setText("");
                            }else
                            {
                                mPasswordEditText.setText(password);
                            }
                        }

                    }


                }else
                {
                    mAccountEditText.setText("");
                    mPasswordEditText.setText("");
                }
            }else
            {
                // The account field shows the account's passport, not the user name matched above.
                // The password is filled or cleared only when that passport is non-empty, so an
                // empty passport leaves the password field as it was.
                mAccountEditText.setText(login_user.getPassport());
                if (!StringUtil.isEmpty(login_user.getPassport())) {
                    if (!StringUtil.isEmpty(login_user.getPassword()) && login_user.getPassword().length() > 0) {
                        mPasswordEditText.setText(login_user.getPassword());
                    } else {
                        mPasswordEditText.setText("");
                    }
                }
            }
        }


    }

    /**
     * Applies the same type "2" rule as getFilterUserData but returns only the first entry that
     * passes, or null when the list is empty or every entry is dropped.
     */
    private UserData getFirstUserData() {
        UserData firstNormalUserData=null;
        ArrayList<UserData> filterUser=new ArrayList<>();

        for(UserData user:mAllUsers)
        {

            String userType=user.getUsertype();
            String password=user.getPassword();
            if(!StringUtil.isEmpty(userType) && "2".equals(userType))
            {
                //类型为2且密码为空时，不加入
                if(StringUtil.isEmpty(password))
                {
                    continue;
                }
            }
            if(firstNormalUserData == null)
            {
                firstNormalUserData=user;
            }
            filterUser.add(user);
        }
        return firstNormalUserData;
    }

    public void show(String acc)
    {
        // Fields are set after super.show(), because on a new instance onCreate runs at the first
        // show, so the views are unbound before it.
        super.show();
        // Overrides processLogic's prefill with the given account and clears the password, so no
        // stored password carries over to it.
        mAccountEditText.setText(acc);
        mPasswordEditText.setText("");



    }



}
