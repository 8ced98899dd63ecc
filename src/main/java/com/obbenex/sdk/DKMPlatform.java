/*
 * Exposes the SDK's entry points through one lazily created DKMPlatform instance. initSDK marks
 * the SDK as initialized, captures the host activity's soft input mode and loads the saved
 * accounts into mAllUsers. login then restores that input mode and either resumes a session
 * automatically (third-party token, guest, or the last account's token, mostly behind a loading
 * toast) or shows a login dialog chosen from cached preferences and sdkLogoutFlag. logout clears
 * the current user, turns off auto-login and, when given a callback, sets sdkLogoutFlag, which
 * changes the dialog picked by the next login. The callback setters forward to the static fields
 * in DKMConfigManager.
 */
package com.obbenex.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import cc.sylerel.framework.bean.AkRoleParam;
import cc.sylerel.framework.extend.AkCustomerAct;
import cc.sylerel.framework.plugin.AKStatistics;
import cc.sylerel.framework.util.AKLogUtil;
import cc.sylerel.framework.util.AppUtil;
import cc.sylerel.framework.util.SharePreferencesHelper;
import cc.sylerel.framework.util.ToastUtil;
import cc.sylerel.framework.util.UserData;
import cc.sylerel.framework.util.UserDateCacheUtil;
import cc.sylerel.openapi.AkSDK;
import cc.sylerel.publicclass.dkm.crash.DkmBuriedPointConstant;

import com.obbenex.sdk.activity.DkmDialogManager;
import com.obbenex.sdk.exception.DkmException;
import com.obbenex.sdk.listener.DkmCallBack;
import com.obbenex.sdk.model.DkmUserModel;
import com.obbenex.sdk.result.DkmBaseResult;
import com.obbenex.sdk.view.floatview.FloatManager;
import com.obbenex.sdk.view.loginloadingToast;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * SDK对外接口类
 */
public class DKMPlatform {
    private static final String TAG = "DKMPlatform";
    private UserData mUserData;
    private static DKMPlatform sPlatform = null;
    private static Object mObj = new Object();
    /**
     * Zero-length array used only as the monitor for getInstance's synchronized block.
     */
    private static byte[] lock = new byte[0];
    private ArrayList<UserData> mAllUsers;
    /**
     * Set to true by logout when a callback is passed. login reads it to show dialog 10 to
     * returning users, and no shown code sets it back to false.
     */
    public static boolean sdkLogoutFlag = false;
    /**
     * -999999 marks that no mode has been captured yet. initSDK overwrites it, and login
     * re-applies the mode only when it differs from this marker.
     */
    public static int softInputMode = -999999;

    public ArrayList<UserData> getmAllUsers() {
        return mAllUsers;
    }

    public void setmAllUsers(ArrayList<UserData> mAllUsers) {
        this.mAllUsers = mAllUsers;
    }

    /**
     * The first null check avoids locking once the instance exists. The second check, inside the
     * lock, stops two threads that both saw null from each creating an instance.
     */
    public static DKMPlatform getInstance() {
        if (sPlatform == null) {
            synchronized (lock) {
                if (sPlatform == null) {
                    sPlatform = new DKMPlatform();
                }
            }
        }
        return sPlatform;
    }

    public static final int ENVIROMENT_DEVELOPMENT = 0;// 开发环境
    public static final int ENVIROMENT_TEST = 1;// 测试环境
    public static final int ENVIROMENT_RELEASE = 2;// 正式环境

    public void initSDK(final Activity context, String gameId, String SecrectKey, String partnerId, String tdAppId, String AdCode, String gamepkg, boolean isDebug) throws DkmException {
        //初始化配置
        DKMConfigManager.initConfig();
        AKStatistics.getInstance().initWithKeyAndChannelId(context, "", AdCode);
        // Both init flags are set before the soft input mode is read and the accounts are loaded,
        // so they are already true if either of those steps throws.
        DKMConfigManager.setSDKInitSuccess(true);
        DkmBuriedPointConstant.DKM_INIT_SUCCESS = true;
        // Read from AkSDK's current activity, not from the context argument, so that activity must
        // already be set when initSDK runs.
        softInputMode = AkSDK.getInstance().getActivity().getWindow().getAttributes().softInputMode;
        mAllUsers = AppUtil.getAllUserData(context);
    }


    public void setChangeAccountCallback(DkmCallBack callback) {
        DKMConfigManager.setChangeAccountCallback(callback);
    }


    /************************************
     * 接口描述：设置支付回调接口
     * @param callback
     */

    public void setPayCallback(DkmCallBack callback) {
        DKMConfigManager.setPayCallback(callback);
    }

    public void setLoginCallback(DkmCallBack callback) {
        DKMConfigManager.setLoginCallback(callback);
    }

    public void dkmcreateRole(AkRoleParam roleParam) {
        DkmBuriedPointConstant.DKM_CREATE_ROLE_SUCCESS = true;
        AKLogUtil.d("DKM_CREATE_ROLE_SUCCESS");
    }

    public void dkmenterGame(AkRoleParam roleParam) {
        DkmBuriedPointConstant.DKM_ENTER_GAME_SUCCESS = true;
        AKLogUtil.d("DKM_ENTER_GAME_SUCCESS");
    }


    public void dkmroleUpLevel(AkRoleParam roleParam) {
    }

    public void sendPlayInfo(AkRoleParam roleParam, String type) {
    }


    /************************************
     * 接口描述：登录
     * @param context
     */
    public void login(final Context context) {
        // Restores the input mode captured in initSDK, undoing any change a dialog made to the
        // activity window.
        if (softInputMode != -999999) {
            AkSDK.getInstance().getActivity().getWindow().setSoftInputMode(softInputMode);
        }
        AKStatistics.getInstance().onLoginInter("");
        boolean autoLogin = (boolean) UserDateCacheUtil.getCanAutoLogin();
        if (autoLogin) {
            boolean isThirdlogin = UserDateCacheUtil.isThirdLogin();
            // Third-party sessions are resumed from their own preferences file using the stored
            // user id and token.
            if (isThirdlogin) {
                //thirdParty login
                SharedPreferences mySharedPreferences = UserDateCacheUtil.getThirdLoginUser();
                final String user_id = mySharedPreferences.getString("user_id", "");
                final String sdkToken = mySharedPreferences.getString("sdkToekn", "");
                String nickName = mySharedPreferences.getString("nickName", "");
                // Both the id and the token must be non-empty. Otherwise a toast is shown and
                // login returns without opening a dialog or calling a callback.
                if (user_id.equals("") || sdkToken.equals("")) {
                    ToastUtil.showToast(context, "第三方登陆异常!");
                    return;
                }
                // The token login waits until the loading toast calls back. context is cast to
                // Activity there, so a non-Activity context fails at that point.
                loginloadingToast.Show(context, nickName, new DkmCallBack<DkmBaseResult>() {
                    @Override
                    public void onCallback(DkmBaseResult ret) {
                        DkmUserModel.SdkTokenlogin((Activity) context, user_id, sdkToken);
                    }
                });

            } else {
                //inner login
                final String lastLoginUserName = UserDateCacheUtil.getLastLoginUser(context);
                // Loads the accounts here if initSDK never filled them.
                if (mAllUsers == null) {
                    mAllUsers = AppUtil.getAllUserData(context);
                }
                AKLogUtil.d("lastLoginUserName = " + lastLoginUserName);
                String userType = SharePreferencesHelper.getInstance().getCommonPreferences(context, Context.MODE_PRIVATE, "data", "user_type", "");
                // User type "5" skips the loading toast and goes straight to guest login.
                if ("5".equals(userType) == true) {
                    DkmUserModel.SdkGuestlogin((Activity) context);
                } else {
                    loginloadingToast.Show(context, lastLoginUserName, new DkmCallBack<DkmBaseResult>() {
                        @Override
                        public void onCallback(DkmBaseResult ret) {
                            // Takes the first saved account whose name equals the last login user
                            // and logs in with its uid and token. If no name matches, the callback
                            // ends without logging in or showing anything.
                            ArrayList<UserData> list = getFilterUserData();
                            for (int i = 0; i < list.size(); i++) {
                                if (lastLoginUserName.equals(list.get(i).getUserName())) {
                                    String mUid = list.get(i).getUid();
                                    String sdktokenByUsername = list.get(i).getSdkToken();
                                    DkmUserModel.SdkTokenlogin((Activity) context, mUid, sdktokenByUsername);
                                    AKLogUtil.d(lastLoginUserName);
                                    AKLogUtil.d(sdktokenByUsername);
                                    break;
                                }
                            }
                        }
                    });
                }
            }
        } else {
            // Without auto-login, a dialog id is chosen. A null or empty account list gives 9.
            // After a logout the result is 10. Otherwise user type "1" gives 1, "2" gives 11, and
            // any other value, including "5" and the "" default, gives 9. For example, with saved
            // accounts, no logout and type "2", dialog 11 opens.
            String userType = SharePreferencesHelper.getInstance().getCommonPreferences(context, Context.MODE_PRIVATE, "data", "user_type", "");
            if (mAllUsers != null) {
                if (mAllUsers.size() == 0) {
                    DkmDialogManager.show(context, 9);
                } else {
                    if (DKMPlatform.sdkLogoutFlag) {
                        DkmDialogManager.show(context, 10);
                    } else {
                        switch (userType) {
                            case "1":
                                DkmDialogManager.show(context, 1);
                                break;
                            case "2":
                                DkmDialogManager.show(context, 11);
                                break;
                            case "5":
                                DkmDialogManager.show(context, 9);
                                break;
                            default:
                                DkmDialogManager.show(context, 9);
                                break;
                        }
                    }
                }
            } else {
                DkmDialogManager.show(context, 9);
            }
        }
    }


    /************************************
     * 接口描述：复制全部用户数据
     * @return
     */
    private ArrayList<UserData> getFilterUserData() {
        // Copies only the references into a new list, so the UserData objects are shared with
        // mAllUsers. The for-each loop needs mAllUsers to be non-null.
        ArrayList<UserData> list = new ArrayList<UserData>();
        for (UserData user : mAllUsers) {
            list.add(user);
        }
        return list;
    }

    /**
     * Fires first after 500 ms and then every 500 ms. timeValue goes from 1 to 0 and then to -1,
     * so on the second tick (about 1 s) the UI-thread runnable cancels the timer and shows dialog
     * 1.
     */
    private void loginTask(final Activity context) {
        Timer timer = new Timer();
        TimerTask task = new TimerTask() {
            int timeValue = 1;

            @Override
            public void run() {
                timeValue--;
                context.runOnUiThread(new Runnable() {
                    public void run() {
                        if (timeValue < 0) {
                            timer.cancel();
                            DkmDialogManager.show(context, 1);
                        }
                    }
                });
            }
        };
        timer.schedule(task, 500, 500);
    }


    /************************************
     * 接口描述：注销
     * @param context
     */
    public void logout(Context context, DkmCallBack<DkmBaseResult> logoutCallBack) {
        // Reports code -1 only when the SDK is not initialized and a callback exists. Every other
        // case, including an uninitialized SDK with a null callback, runs the full logout.
        if (!DKMConfigManager.isSDKInit() && logoutCallBack != null) {
            logoutCallBack.onCallback(new DkmBaseResult(-1, "未初始化"));
        } else {
            FloatManager.getInstance().closeFloat();
            // Clears both the model's login info and this platform's user data, and disables
            // auto-login, so the next login call takes the dialog branch.
            DkmUserModel.setLoginUserInfo(null);
            DKMPlatform.getInstance().setUserData(null);
            UserDateCacheUtil.setCanAutoLogin(false);
            if (logoutCallBack != null) {
                logoutCallBack.onCallback(new DkmBaseResult(0, "注销成功"));
                // Set after the callback returns and only when a callback was supplied. A null
                // callback leaves the flag unchanged.
                sdkLogoutFlag = true;
            }
        }
    }

    /************************************
     * 接口描述：退出游戏接口, 游戏需要在结束的时候调用
     * @param context
     */

    public void exitGame(Context context) {
        // Unlike logout, this leaves mUserData and the auto-login setting unchanged.
        DkmUserModel.setLoginUserInfo(null);
        AKStatistics.getInstance().exitSdk();
    }

    /************************************
     * 接口描述: 创建桌面快捷方式
     * @param context
     */

    public void createShortcut(Context context) {
        ApplicationInfo appinfo = context.getApplicationInfo();
        PackageManager pm = context.getPackageManager();
        String title = (String) pm.getApplicationLabel(appinfo);
        // Asks the launcher through its install-shortcut broadcast for an icon that opens the
        // package's launch intent. The "duplicate" extra set to false asks it not to add a second
        // copy.
        Intent shortcut = new Intent(
                "com.android.launcher.action.INSTALL_SHORTCUT");
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, title);
        shortcut.putExtra("duplicate", false);
        Intent shortcutIntent = pm.getLaunchIntentForPackage(context.getPackageName());
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
        // The shortcut uses the application's own icon resource and label.
        Intent.ShortcutIconResource icon = Intent.ShortcutIconResource.fromContext(context, appinfo.icon);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
        context.sendBroadcast(shortcut);
    }

    public UserData getUserData() {
        return mUserData;
    }

    /**
     * logout passes null here. getUserData returns whatever was last stored.
     */
    public void setUserData(UserData mUserData) {
        this.mUserData = mUserData;
    }

    public void openCustomerserviceCenter(Activity activity) {
        // Starts the customer-service screen from the given activity's task.
        Intent intent = new Intent(activity, AkCustomerAct.class);
        activity.startActivity(intent);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }
}
