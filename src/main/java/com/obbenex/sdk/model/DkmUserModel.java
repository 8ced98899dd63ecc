/*
 * Signs a user in to the SDK account service by password, saved token, guest or phone/SMS code,
 * and changes a password, all through dkmHttp callbacks. Each sign-in shows a ProgressDialog that
 * the request's onComplete dismisses. Password logins end in parseSuccessLogin; token, guest and
 * phone logins end in saveTokenSuccessLoginInfo. Both handlers build a DkmUserInfo, store it in
 * the static user field and in AkSDKConfig, persist it through DKMPlatform, UserDateCacheUtil and
 * the "data" preferences, then call the login callback and may open a binding dialog. A login
 * callback must be registered in DKMConfigManager first; without it both handlers only show a
 * toast.
 */
package com.obbenex.sdk.model;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

import cc.sylerel.framework.AkSDKConfig;
import cc.sylerel.framework.plugin.AKStatistics;
import cc.sylerel.framework.util.AKLogUtil;
import cc.sylerel.framework.util.AppUtil;
import cc.sylerel.framework.util.PlatformConfig;
import cc.sylerel.framework.util.ResourcesUtil;
import cc.sylerel.framework.util.SharePreferencesHelper;
import cc.sylerel.framework.util.StringUtil;
import cc.sylerel.framework.util.ToastUtil;
import cc.sylerel.framework.util.UserData;
import cc.sylerel.framework.util.UserDateCacheUtil;
import cc.sylerel.framework.util.dkmHttp;
import cc.sylerel.framework.utils.x;
import cc.sylerel.openapi.AkSDK;
import cc.sylerel.publicclass.dkm.bean.DkmUserInfo;
import cc.sylerel.publicclass.dkm.crash.DkmBuriedPointConstant;
import cc.sylerel.publicclass.dkm.event.DkmUpdataEventCls;

import com.obbenex.sdk.DKMConfigManager;
import com.obbenex.sdk.DKMPlatform;
import com.obbenex.sdk.activity.DkmDialogManager;
import com.obbenex.sdk.activity.DkmSaftbindTips;
import com.obbenex.sdk.listener.DkmCallBack;
import com.obbenex.sdk.result.DkmBaseResult;
import com.obbenex.sdk.result.DkmLoginResult;
import com.obbenex.sdk.view.ProgressDialog;
import com.obbenex.sdk.view.TipsDialog;
import com.obbenex.sdk.view.floatview.FloatManager;
import com.obbenex.sdk.view.welcomeToast;

import java.util.ArrayList;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONObject;

public class DkmUserModel {
    /**
     * The one signed-in user for the whole process, shared by all methods here; null means nobody
     * is logged in. The success handlers set it through setLoginUserInfo, and changePwd reads it.
     */
    private static DkmUserInfo user;

    /**
     * Both branches store the argument as given, so passing null is how the session is cleared.
     */
    public static void setLoginUserInfo(DkmUserInfo loginUser) {
        if (loginUser == null) {
            user = null;
        } else {
            user = loginUser;
        }
    }

    /**
     * Returns the same field as getUser; neither makes a copy, so changes to the returned object
     * affect the session.
     */
    public static DkmUserInfo getLoginUserInfo() {
        return user;
    }


    public static DkmUserInfo getUser() {
        return user;
    }

    /**
     * Depends only on the static field, so it turns true as soon as a success handler calls
     * setLoginUserInfo, even before the login callback runs.
     */
    public static boolean isLogin() {
        return getUser() != null;
    }

    /**
     * Gives null when logged out instead of throwing, so callers must check for null.
     */
    public static String getUserToken() {
        return user == null ? null : user.getToken();
    }

    /**
     * Read from UserDateCacheUtil's cache, not from the static user, so it can disagree with
     * isLogin.
     */
    public static boolean isGuestLogin(Context context) {

        return UserDateCacheUtil.isGuestLogin(context);
    }

    /**
     * 用户登陆
     *
     * @param context  上下文
     * @param userName 用户名
     * @param password 密码
     */
    @SuppressLint("DefaultLocale")
    public static void login(final Activity context, final String userName, final String password) {
        // Records the button press with an empty argument before the request starts, so the count
        // is kept even if the request fails.
        AKStatistics.getInstance().onLoginBtn("");
        // The dialog is final so the anonymous callbacks can reach it; only onComplete dismisses
        // it.
        final ProgressDialog dialog = ProgressDialog.createDialog(context);
        dialog.setMessage("用户登录");
        dialog.show();

        // Partner id "250" sends the request without extra parameters. Any other value, including
        // the default empty string, takes the else branch and adds partner_out.
        String AK_PARTNERID = PlatformConfig.getInstance().getData("AK_PARTNERID", "");
        if ("250".equals(AK_PARTNERID)) {
            dkmHttp.SdkUserLogin(userName, password, new dkmHttp.HttpCallback() {

                @Override
                public void onSuccess(JSONObject response) {
                    response.optString("user_id");

                    // The twice-operation event is reported only when DkmDialogManager raised the
                    // flag before this attempt.
                    if (DkmDialogManager.twiceOperationFlag) {
                        //重复操作进行登录成功数据上报
                        DkmUpdataEventCls.trackEvent("twice_operation_login_success", null);
                    }
                    //记录上次登陆的用户名
                    SharePreferencesHelper.getInstance().setCommonPreferences(x.app(),
                            Context.MODE_PRIVATE, "data", "dkm_account_login_username", userName);

                    // Both DkmDialogManager flags are reset before parsing, so the twice-operation
                    // event is reported once per flagged attempt.
                    DkmDialogManager.dkmLoginTypeFlag = 0;
                    DkmDialogManager.twiceOperationFlag = false;
                    // isMobile is false because this is an account/password login; the password is
                    // passed on so parseSuccessLogin can store it.
                    parseSuccessLogin(context, response, userName, password, false);
                }

                @Override
                public void onFail(JSONObject response) {
                    if (response != null) {
                        int code = response.optInt("code");
                        // A state of -2 starts another identical login, with its own progress
                        // dialog. The error handling below still runs for this response.
                        if (response.optInt("state") == -2) {
                            login(context, userName, password);
                        }
                        JSONObject dataObject = response.optJSONObject("data");
                        // The limit comes from the optional data object. A missing data object
                        // counts as 0, which leads to the reset dialog for code 103.
                        final int limitArray;
                        if (dataObject != null) {
                            limitArray = dataObject.optInt("limit");
                        } else {
                            limitArray = 0;
                        }
                        String message = response.optString("message", "");
                        switch (code) {
                            // For code 103 a positive limit only shows the server message as a
                            // toast. Example: {"code":103,"data":{"limit":2}} shows a toast, while
                            // {"code":103} shows the TipsDialog.
                            case 103:
                                AKLogUtil.d("limitArray = " + limitArray);
                                if (limitArray > 0) {
                                    ToastUtil.showToast(context, message);
                                } else {
                                    final TipsDialog tipsDialog = new TipsDialog(context, "",
                                            ResourcesUtil.getStringFormResouse(context, "dkm_reset_pwd_error_tips"),
                                            ResourcesUtil.getStringFormResouse(context, "dkm_cancel"),
                                            ResourcesUtil.getStringFormResouse(context, "dkm_reset_pwd"),
                                            new TipsDialog.OnDialogOperateListener() {

                                                @Override
                                                public void onPositiveButtonClick(Dialog dialog) {
                                                    // Dismisses only a dialog that is still showing, so
                                                    // a second click does nothing.
                                                    if (dialog != null && dialog.isShowing()) {
                                                        dialog.dismiss();
                                                    }
                                                }

                                                @Override
                                                public void onNegativeButtonClick(Dialog dialog) {
                                                    if (dialog != null && dialog.isShowing()) {
                                                        // Dialog 5 is shown from DkmDialogManager before the
                                                        // tips dialog is dismissed, and only if the tips
                                                        // dialog was still showing.
                                                        DkmDialogManager.show(context, 5);
                                                        dialog.dismiss();
                                                    }
                                                }
                                            });
                                    tipsDialog.show();
                                }
                                break;
                            // Code 278 always shows the same TipsDialog as code 103 with a zero
                            // limit, whatever the limit value is.
                            case 278:// 重置弹框
                                final TipsDialog tipsDialog = new TipsDialog(context, "",
                                        ResourcesUtil.getStringFormResouse(context, "dkm_reset_pwd_error_tips"),
                                        ResourcesUtil.getStringFormResouse(context, "dkm_cancel"),
                                        ResourcesUtil.getStringFormResouse(context, "dkm_reset_pwd"),
                                        new TipsDialog.OnDialogOperateListener() {

                                            @Override
                                            public void onPositiveButtonClick(Dialog dialog) {
                                                if (dialog != null && dialog.isShowing()) {
                                                    dialog.dismiss();
                                                }
                                            }

                                            @Override
                                            public void onNegativeButtonClick(Dialog dialog) {
                                                if (dialog != null && dialog.isShowing()) {
                                                    DkmDialogManager.show(context, 5);
                                                    dialog.dismiss();
                                                }
                                            }
                                        });
                                tipsDialog.show();
                                break;
                            // Other codes show a toast only when the message is not empty. A
                            // response without "message" gets the default "", so nothing appears.
                            default:
                                if (!StringUtil.isEmpty(message)) {
                                    ToastUtil.showToast(context, message);
                                }
                                break;
                        }
                    }
                }

                // In this branch, informational messages from dkmHttp are dropped without any
                // toast.
                @Override
                public void onMessage(String info) {

                }

                @Override
                public void onComplete() {
                    // The null and isShowing checks keep a dialog that was already closed from
                    // being dismissed twice.
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            });
        } else {
            // The map holds only partner_out here. TreeMap keeps its keys sorted for whatever
            // dkmHttp does with the parameters.
            SortedMap<String, String> map = new TreeMap<>();
            // Reads the stored partner_out through AkSDK's activity, not the context passed in.
            // The value is "0" when it was never saved.
            String localPartner_out = SharePreferencesHelper.getInstance().getCommonPreferences(AkSDK.getInstance().
                    getActivity(), Context.MODE_PRIVATE, "data", "partner_out", "0");
            map.put("partner_out", localPartner_out);
            dkmHttp.SdkUserLogin(map, userName, password, new dkmHttp.HttpCallback() {

                @Override
                public void onSuccess(JSONObject response) {
                    response.optString("user_id");
                    // Unlike the "250" branch, this branch does not save the last username or
                    // reset the DkmDialogManager flags. It parses first, then reports
                    // logout_twice_operation with ext1 "3".
                    parseSuccessLogin(context, response, userName, password, false);
                    if (DKMPlatform.sdkLogoutFlag) {
                        DkmUpdataEventCls.trackEventForParam("logout_twice_operation", "ext1", "3");
                        // Clearing the flag makes the event fire only for the first successful
                        // login after an SDK logout.
                        DKMPlatform.sdkLogoutFlag = false;
                    }
                }

                @Override
                public void onFail(JSONObject response) {
                    if (response != null) {
                        int code = response.optInt("code");
                        // 针对该状态码进行重新登录操作
                        if (response.optInt("state") == -2) {
                            login(context, userName, password);
                        }
                        JSONObject dataObject = response.optJSONObject("data");
                        final int limitArray;
                        if (dataObject != null) {
                            limitArray = dataObject.optInt("limit");
                        } else {
                            limitArray = 0;
                        }
                        String message = response.optString("message", "");
                        // The code handling matches the "250" branch: 103 depends on the limit,
                        // 278 always opens the reset dialog, and anything else shows a toast with
                        // a non-empty message.
                        switch (code) {
                            case 103:
                                AKLogUtil.d("limitArray = " + limitArray);
                                if (limitArray > 0) {
                                    ToastUtil.showToast(context, message);
                                } else {
                                    final TipsDialog tipsDialog = new TipsDialog(context, "",
                                            ResourcesUtil.getStringFormResouse(context, "dkm_reset_pwd_error_tips"),
                                            ResourcesUtil.getStringFormResouse(context, "dkm_cancel"),
                                            ResourcesUtil.getStringFormResouse(context, "dkm_reset_pwd"),
                                            new TipsDialog.OnDialogOperateListener() {

                                                @Override
                                                public void onPositiveButtonClick(Dialog dialog) {
                                                    if (dialog != null && dialog.isShowing()) {
                                                        dialog.dismiss();
                                                    }
                                                }

                                                @Override
                                                public void onNegativeButtonClick(Dialog dialog) {
                                                    if (dialog != null && dialog.isShowing()) {
                                                        DkmDialogManager.show(context, 5);
                                                        dialog.dismiss();
                                                    }
                                                }
                                            });
                                    tipsDialog.show();
                                }
                                break;
                            case 278:// 重置弹框
                                final TipsDialog tipsDialog = new TipsDialog(context, "",
                                        ResourcesUtil.getStringFormResouse(context, "dkm_reset_pwd_error_tips"),
                                        ResourcesUtil.getStringFormResouse(context, "dkm_cancel"),
                                        ResourcesUtil.getStringFormResouse(context, "dkm_reset_pwd"),
                                        new TipsDialog.OnDialogOperateListener() {

                                            @Override
                                            public void onPositiveButtonClick(Dialog dialog) {
                                                if (dialog != null && dialog.isShowing()) {
                                                    dialog.dismiss();
                                                }
                                            }

                                            @Override
                                            public void onNegativeButtonClick(Dialog dialog) {
                                                if (dialog != null && dialog.isShowing()) {
                                                    DkmDialogManager.show(context, 5);
                                                    dialog.dismiss();
                                                }
                                            }
                                        });
                                tipsDialog.show();
                                break;
                            default:
                                if (!StringUtil.isEmpty(message)) {
                                    ToastUtil.showToast(context, message);
                                }
                                break;
                        }
                    }
                }

                // Informational messages are ignored here, as in the "250" branch.
                @Override
                public void onMessage(String info) {

                }

                @Override
                public void onComplete() {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            });
        }

    }

    /**
     * 自动登录
     *
     * @param context  上下文
     * @param user_id  用户id
     * @param sdkToken 登录令牌
     */

    @SuppressLint("DefaultLocale")
    public static void SdkTokenlogin(final Activity context, final String user_id, final String sdkToken) {
        AKStatistics.getInstance().onLoginBtn("");
        final ProgressDialog dialog = ProgressDialog.createDialog(context);
        dialog.setMessage("用户登录");
        dialog.show();
        // Logs in with a stored user id and SDK token instead of a password.
        dkmHttp.SdkUserTokenLogin(user_id, sdkToken, new dkmHttp.HttpCallback() {

            @Override
            public void onSuccess(JSONObject response) {
                // Username and token are read from the response, not from the arguments.
                // saveTokenSuccessLoginInfo receives sdk_token as its logintoken parameter.
                String username = response.optString("username");
                String sdk_token = response.optString("sdk_token");
                saveTokenSuccessLoginInfo(context, response, username, sdk_token, false);
                // Same once-only logout event as the password path, with ext1 "4" marking a token
                // login.
                if (DKMPlatform.sdkLogoutFlag) {
                    DkmUpdataEventCls.trackEventForParam("logout_twice_operation", "ext1", "4");
                    DKMPlatform.sdkLogoutFlag = false;
                }
            }

            @Override
            public void onFail(JSONObject response) {
                if (response != null) {
                    // A -2 state starts another token login, but this attempt still runs the two
                    // lines below.
                    if (response.optInt("state") == -2) {
                        SdkTokenlogin(context, user_id, sdkToken);
                    }
                }
                // Any failure, including a null response, closes the SDK dialogs and then opens
                // dialog 1 from DkmDialogManager.
                DkmDialogManager.onDestory();
                DkmDialogManager.show(context, 1);
            }

            @Override
            public void onMessage(String info) {
                // Unlike the password path, token-login messages are shown as toasts.
                ToastUtil.showToast(context, info);
            }

            @Override
            public void onComplete() {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * 游客登陆
     *
     * @param context 上下文
     */

    @SuppressLint("DefaultLocale")
    public static void SdkGuestlogin(final Activity context) {
        AKStatistics.getInstance().onLoginBtn("");
        final ProgressDialog dialog = ProgressDialog.createDialog(context);
        dialog.setMessage("游客登录");
        dialog.show();
        // Guest login sends no credentials. The server returns the username and SDK token that are
        // then stored.
        dkmHttp.SdkGuestLogin(new dkmHttp.HttpCallback() {

            @Override
            public void onSuccess(JSONObject response) {
                String username = response.optString("username");
                String sdk_token = response.optString("sdk_token");

                // saveTokenSuccessLoginInfo already calls the login callback, so
                // DKM_REGISTER_SUCCESS becomes true only after the game has been told about the
                // login.
                saveTokenSuccessLoginInfo(context, response, username, sdk_token, false);
                DkmBuriedPointConstant.DKM_REGISTER_SUCCESS = true;
                AKLogUtil.d("DKM_REGISTER_SUCCESS");
            }

            @Override
            public void onFail(JSONObject response) {
                // Failures other than state -2 are silent here; the user only sees what onMessage
                // shows.
                if (response != null) {
                    // 针对该状态码重新进行游客登录
                    if (response.optInt("state") == -2) {
                        SdkGuestlogin(context);
                    }
                }
            }

            @Override
            public void onMessage(String info) {
                ToastUtil.showToast(context, info);
            }

            @Override
            public void onComplete() {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * Stored as the strings "YES" or "NO" under firstReg in the "data" preferences.
     */
    public static void setFirstRegister(boolean firstreg) {
        if (firstreg) {
            SharePreferencesHelper.getInstance().setCommonPreferences(x.app(), Context.MODE_PRIVATE, "data", "firstReg", "YES");
        } else {
            SharePreferencesHelper.getInstance().setCommonPreferences(x.app(), Context.MODE_PRIVATE, "data", "firstReg", "NO");
        }
    }

    /**
     * The default is "YES", so a fresh install reports true until a success handler calls
     * setFirstRegister(false). Any stored value other than "YES" gives false.
     */
    public static boolean getFirstRegister() {
        String firstReg = SharePreferencesHelper.getInstance().getCommonPreferences(x.app(), Context.MODE_PRIVATE, "data", "firstReg", "YES");
        if (firstReg.equals("YES")) {
            return true;
        }

        return false;
    }


    /**
     * Turns a password-login response into the session. It builds the user, merges it into the
     * saved account list, publishes it to AkSDKConfig, caches it by user type, calls the login
     * callback, then chooses between the real-name dialog and a phone-binding prompt.
     */
    public static void parseSuccessLogin(Context context, JSONObject userObj, String username, String password, boolean isMobile) {
        DkmCallBack<DkmLoginResult> callBack = DKMConfigManager.getLoginCallback();
        // With no callback registered it returns before touching any state, so the previous
        // session stays as it was.
        if (callBack == null) {
            ToastUtil.showToast(context, "请设置登陆监听！");
            return;
        }

        try {
            DkmUserInfo mUser = new DkmUserInfo();
            mUser.setUserId(userObj.optString("user_id"));
            String token = userObj.optString("token");
            String sdk_token = userObj.optString("sdk_token");

            // id_check defaults to "0" when absent. Only the exact string "1" sets
            // DKMConfigManager.idno_check to true.
            String idno_check;
            if (userObj.has("id_check")) {
                idno_check = userObj.optString("id_check");
            } else {
                idno_check = "0";
            }
            String userType = userObj.optString("user_type");
            DKMConfigManager.idno_check = idno_check.equals("1") ? true : false;

            mUser.setUserName(username);
            mUser.setSpecialUser(userObj.optString("specialUser"));
            mUser.setUserStatus(userObj.optInt("userStatus"));
            mUser.setNickName(userObj.optString("nick_name"));
            mUser.setChannelId(userObj.optString("channelId"));
            mUser.setGameId(userObj.optString("gameId"));
            mUser.setPassword(password);
            mUser.setToken(token);
            mUser.setSdkToken(sdk_token);
            mUser.setMobile(isMobile);
            mUser.setPhone(userObj.optString("phone"));
            // optString returns "" for a missing key, and parseInt("") throws. The first bad field
            // skips the setters after it, so a missing bind_phone also leaves user type and id
            // check at the DkmUserInfo defaults.
            try {
                mUser.setBindPhone(Integer.parseInt(userObj.optString("bind_phone")));
                mUser.setUserType(Integer.parseInt(userObj.optString("user_type")));
                mUser.setIdCheck(Integer.parseInt(idno_check));
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The raw user_type string is saved so later code can read it without parsing the
            // response again.
            SharePreferencesHelper.getInstance().setCommonPreferences(x.app(), Context.MODE_PRIVATE, "data",
                    "user_type", userObj.optString("user_type"));
            // The user is published before the account list is updated, so isLogin is already true
            // while the rest of this method runs.
            setLoginUserInfo(mUser);

            String iTime = System.currentTimeMillis() + "";
            // The login time is the current epoch milliseconds as a string. The username fills
            // both name slots of UserData.
            UserData userData = new UserData(mUser.getUserId(), username, username, password, token, sdk_token, iTime, true, userType);
            // The in-memory list is used first; AppUtil's stored list is loaded only when
            // DKMPlatform holds none.
            ArrayList<UserData> alluser = DKMPlatform.getInstance().getmAllUsers();

            if (null == alluser) {
                alluser = AppUtil.getAllUserData(context);
            }

            // Accounts are matched by uid. A match fills in the password only when the stored one
            // is empty. Example: a saved entry for uid "42" with an empty password gets the new
            // password, and no duplicate is added.
            boolean same = false;
            for (int i = 0; i < alluser.size(); i++) {
                if (userData.getUid().equals(alluser.get(i).getUid())) {
                    same = true;
                    if (StringUtil.isEmpty(alluser.get(i).getPassword())) {
                        alluser.get(i).setPassword(userData.getPassword());
                    }
                }
            }
            // The list is handed back to DKMPlatform only when a new entry was appended.
            if (!same) {
                alluser.add(userData);
                DKMPlatform.getInstance().setmAllUsers(alluser);
            }
            DKMPlatform.getInstance().setUserData(userData);

            // A missing nick_name comes back from optString as "", so the welcome toast and
            // third-party cache fall back to the username.
            String tempNickName = mUser.getNickName();
            if (tempNickName.equals("")) {
                tempNickName = username;
            }

            // The user id fills sUid, sAccount and sNewUid alike, so anything reading the
            // AkSDKConfig statics sees this login.
            AkSDKConfig.sUid = mUser.getUserId();
            AkSDKConfig.sAccount = mUser.getUserId();
            AkSDKConfig.sNewUid = mUser.getUserId();
            AkSDKConfig.sToken = mUser.getToken();
            AkSDKConfig.sUserName = mUser.getUserName();
            // User types 3 and 4 go to the third-party cache together with the nickname. Every
            // other type is saved with its password, written to file, and the third-party flag is
            // cleared.
            switch (mUser.getUserType()) {
                case 3:
                case 4:
                    UserDateCacheUtil.saveThirdLoginUser(mUser.getUserType(), mUser.getUserId(), mUser.getUserName(), mUser.getToken(), mUser.getSdkToken(),tempNickName);
                    break;
                default:
                    UserDateCacheUtil.saveLoginUser(context, username, password, false);
                    AppUtil.saveDatatoFile(userData);
                    UserDateCacheUtil.setThirdLoginType(false);
            }
            welcomeToast.Show(context, tempNickName);

            // SDK dialogs are closed before the game is told, so the game's callback does not run
            // behind an open login window.
            DkmDialogManager.onDestory();

            // When birdForPay is set the callback is skipped, but auto-login, the floating view
            // and the binding checks below still run.
            if (!DkmDialogManager.birdForPay) {
                callBack.onCallback(new DkmLoginResult(0, "登录成功", mUser));
            }

            // After this, auto-login is allowed, the floating view appears on AkSDK's activity,
            // and the install no longer counts as first registration.
            UserDateCacheUtil.setCanAutoLogin(true);
            FloatManager.getInstance().showFloat(AkSDK.getInstance().getActivity());
            setFirstRegister(false);

            AKStatistics.getInstance().setLoginSuccessBusiness(userObj.optString("user_id"));
            String open_id_check;
            // open_id_check defaults to "0". When it is "1", dialog 8 is shown and the
            // phone-binding check is skipped entirely.
            if (userObj.has("open_id_check")) {
                open_id_check = userObj.optString("open_id_check");
            } else {
                open_id_check = "0";
            }

            if (open_id_check.equals("1")) {
                DkmDialogManager.show(AkSDK.getInstance().getActivity(), 8);
            } else if (mUser.getBindPhone() == 0) {
                JSONObject initData = AkSDKConfig.AK_INITDATA;
                if (initData != null) {
                    // open_user_login_bind defaults to 1, so only an explicit 0 suppresses the
                    // prompt. Without init data the prompt always runs for an unbound phone.
                    int open_user_login_bind_check = initData.optInt("open_user_login_bind", 1);
                    // 关闭手机绑定时不再提示绑定
                    if (open_user_login_bind_check != 0) {
                        DkmCommonModel.getBindtip(context, mUser.getUserName(), mUser.getUserId(), mUser.getUserType());
                    }
                } else {
                    DkmCommonModel.getBindtip(context, mUser.getUserName(), mUser.getUserId(), mUser.getUserType());
                }
            }

        } catch (Exception e) {
            // Any exception in the steps above reports -1 with the exception message and a null
            // user. Steps that already ran, such as setLoginUserInfo, are not undone.
            e.printStackTrace();
            callBack.onCallback(new DkmLoginResult(-1, e.getMessage(), null));
        }

    }

    /**
     * Sends the old password and the new one (resetpass). The result arrives only through the
     * callback and toasts.
     */
    public static void changePwd(String userId, String sdk_token, final String username, final String password, final String resetpass, final DkmCallBack<DkmBaseResult> callBack) {
        try {
            dkmHttp.SdkEditPwdByOld(userId, sdk_token, password, resetpass, new dkmHttp.HttpCallback() {

                @Override
                public void onSuccess(JSONObject response) {
                    // Local credentials are updated only when the changed account is the current
                    // DKMPlatform user. A password change for another name still reports success
                    // but stores nothing.
                    UserData userData = DKMPlatform.getInstance().getUserData();
                    if (username.equals(userData.getUserName())) {
                        userData.setPassword(resetpass);
                        AppUtil.saveDatatoFile(userData);
                        // The in-memory session gets the new password too, but only when it
                        // belongs to the same username.
                        if (getLoginUserInfo().getUserName().equals(username)) {
                            getLoginUserInfo().setPassword(resetpass);
                        }
                        // Saves the new credentials and sets autoLogin to "NO", so the next start
                        // does not sign in automatically.
                        UserDateCacheUtil.saveLoginUser(AkSDK.getInstance().getActivity(), username, resetpass, false);
                        SharePreferencesHelper.getInstance().setCommonPreferences(AkSDK.getInstance().getActivity(),
                                Context.MODE_PRIVATE, "data", "autoLogin", "NO");

                        DKMPlatform.getInstance().setUserData(userData);
                    }
                    if (callBack != null) {
                        // Success here uses code 1, while the login callbacks use 0 for success.
                        callBack.onCallback(new DkmBaseResult(1, "success"));
                    }
                    ToastUtil.showToast(AkSDK.getInstance().getActivity(), "修改密码成功！");
                }

                // On failure the callback is never called; the user sees only what onMessage
                // shows.
                @Override
                public void onFail(JSONObject response) {

                }

                @Override
                public void onMessage(String info) {
                    ToastUtil.showToast(AkSDK.getInstance().getActivity(), info);
                }

                @Override
                public void onComplete() {

                }
            });
        } catch (Exception e) {
            // Exceptions thrown while sending the request are only logged, and the callback is not
            // called.
            e.printStackTrace();
        }

    }

    @SuppressLint("DefaultLocale")
    public static void phoneLogin(final Activity context, final String phoneNum, final String smsCode) {
        AKStatistics.getInstance().onLoginBtn("");
        final ProgressDialog dialog = ProgressDialog.createDialog(context);
        dialog.setMessage("手机登录");
        dialog.show();
        dkmHttp.SdkPhoneLogin(phoneNum, smsCode, new dkmHttp.HttpCallback() {

            @Override
            public void onSuccess(JSONObject response) {
                String username = response.optString("username");
                String sdk_token = response.optString("sdk_token");
                // isMobile is true, so the stored DkmUserInfo marks this session as a phone login.
                saveTokenSuccessLoginInfo(context, response, username, sdk_token, true);
            }

            @Override
            public void onFail(JSONObject response) {
                // Failures are only logged; nothing is shown unless dkmHttp also calls onMessage.
                if (response != null) {
                    AKLogUtil.d("SdkUserLogin response = " + response.toString());
                }
            }

            @Override
            public void onMessage(String info) {
                ToastUtil.showToast(context, info);
            }

            @Override
            public void onComplete() {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * Handles token, guest and phone logins where the response carries no password. It reuses a
     * saved password when the username is known, stores the token for regular accounts, and uses
     * its own binding rules for user type "5".
     */
    public static void saveTokenSuccessLoginInfo(Context context, JSONObject userObj, String username, String logintoken, boolean isMobile) {
        // Same guard as parseSuccessLogin: with no callback registered, nothing is stored.
        DkmCallBack<DkmLoginResult> callBack = DKMConfigManager.getLoginCallback();
        if (callBack == null) {
            ToastUtil.showToast(context, "请设置登陆监听！");
            return;
        }

        try {
            DkmUserInfo mUser = new DkmUserInfo();
            mUser.setUserId(userObj.optString("user_id"));
            String token = userObj.optString("token");
            String sdk_token = userObj.optString("sdk_token");
            String userType = userObj.optString("user_type");


            String idno_check;
            if (userObj.has("id_check")) {
                idno_check = userObj.optString("id_check");
            } else {
                idno_check = "0";
            }
            DKMConfigManager.idno_check = idno_check.equals("1") ? true : false;

            mUser.setUserName(username);
            mUser.setSpecialUser(userObj.optString("specialUser"));
            mUser.setUserStatus(userObj.optInt("userStatus"));
            mUser.setNickName(userObj.optString("nick_name"));
            mUser.setChannelId(userObj.optString("channelId"));
            mUser.setGameId(userObj.optString("gameId"));
            mUser.setPhone(userObj.optString("phone"));
            // Looks for the password in the in-memory account list by username and stops at the
            // first match. A null list or no match leaves it "". The stored file list is not
            // consulted.
            String password = "";
            ArrayList<UserData> alluser = DKMPlatform.getInstance().getmAllUsers();
            mUser.setPassword("");
            if (null != alluser && alluser.size() > 0) {
                for (int i = 0; i < alluser.size(); i++) {
                    if (username.equals(alluser.get(i).getUserName())) {
                        password = alluser.get(i).getPassword();
                        mUser.setPassword(password);
                        break;
                    }
                }
            }
            mUser.setToken(token);
            mUser.setSdkToken(sdk_token);
            mUser.setMobile(isMobile);
            try {
                mUser.setBindPhone(Integer.parseInt(userObj.optString("bind_phone")));
                mUser.setUserType(Integer.parseInt(userObj.optString("user_type")));
                mUser.setIdCheck(Integer.parseInt(idno_check));
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Unlike parseSuccessLogin, this path never adds the user to DKMPlatform's account
            // list; it only sets the current UserData.
            setLoginUserInfo(mUser);

            String iTime = System.currentTimeMillis() + "";
            UserData userData = new UserData(mUser.getUserId(), username, username, password, token, sdk_token, iTime, true, userType);
            DKMPlatform.getInstance().setUserData(userData);
            String tempNickName = mUser.getNickName();
            if (tempNickName.equals("")) {
                tempNickName = username;
            }

            AkSDKConfig.sUid = mUser.getUserId();
            AkSDKConfig.sAccount = mUser.getUserId();
            AkSDKConfig.sNewUid = mUser.getUserId();
            AkSDKConfig.sToken = mUser.getToken();
            AkSDKConfig.sUserName = mUser.getUserName();
            // Types 3 and 4 go to the third-party cache. Other types store the login token where
            // parseSuccessLogin stores a password.
            switch (mUser.getUserType()) {
                case 3:
                case 4:
                    UserDateCacheUtil.saveThirdLoginUser(mUser.getUserType(), mUser.getUserId(), mUser.getUserName(), mUser.getToken(), mUser.getSdkToken(),tempNickName);
                    break;
                default:
                    UserDateCacheUtil.saveLoginUser(context, username, token, false);
                    UserDateCacheUtil.setThirdLoginType(false);
                    try {
                        // Type "5" accounts are cached through UserDateCacheUtil but never written
                        // to file by AppUtil.
                        if (!"5".equals(userObj.optString("user_type"))) {
                            AppUtil.saveDatatoFile(userData);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
            }

            welcomeToast.Show(context, tempNickName);
            DkmDialogManager.onDestory();
            // The callback runs regardless of DkmDialogManager.birdForPay, which parseSuccessLogin
            // checks first.
            callBack.onCallback(new DkmLoginResult(0, "登录成功", mUser));

            UserDateCacheUtil.setCanAutoLogin(true);
            // user_type is written after the callback, and the binding check below reads it back
            // from preferences.
            SharePreferencesHelper.getInstance().setCommonPreferences(x.app(), Context.MODE_PRIVATE, "data", "user_type", userObj.optString("user_type"));

            FloatManager.getInstance().showFloat(AkSDK.getInstance().getActivity());

            setFirstRegister(false);

            AKStatistics.getInstance().setLoginSuccessBusiness(userObj.optString("user_id"));
            String open_id_check;
            if (userObj.has("open_id_check")) {
                open_id_check = userObj.optString("open_id_check");
            } else {
                open_id_check = "0";
            }

            // As in parseSuccessLogin, open_id_check "1" shows dialog 8 and skips the binding
            // prompt.
            if (open_id_check.equals("1")) {
                DkmDialogManager.show(AkSDK.getInstance().getActivity(), 8);
            } else if (mUser.getBindPhone() == 0) {
                String user_type = SharePreferencesHelper.getInstance().getCommonPreferences(x.app(), Context.MODE_PRIVATE,
                        "data", "user_type", "");
                // Type "5" uses the fistlogin preference instead of getBindtip. The first success
                // finds it empty and shows nothing, then sets it to "false". Later successes find
                // "false" and show dialog 18.
                if ("5".equals(user_type)) {
                    JSONObject initData = AkSDKConfig.AK_INITDATA;
                    if (initData != null) {
                        // open_guest_login_bind defaults to 1. When it is 0 the method returns
                        // before fistlogin is written, so the first-time state stays as it is.
                        int open_guest_login_bind_check = initData.optInt("open_guest_login_bind", 1);
                        // 关闭游客手机绑定时直接返回
                        if (open_guest_login_bind_check == 0) {
                            return;
                        } else {
                            String fistlogin = SharePreferencesHelper.getInstance().getCommonPreferences(x.app(), Context.MODE_PRIVATE,
                                    "data", "fistlogin", "");
                            if (!StringUtil.isEmpty(fistlogin)) {
                                // DkmSaftbindTips must get the user before dialog 18 opens,
                                // because that dialog is shown for this account.
                                DkmSaftbindTips.getInstance(context).setUserInfo(mUser);
                                DkmDialogManager.show(context, 18);
                            }
                        }
                    }
                    // Also reached when init data is null, so without init data the first success
                    // sets the flag but never shows dialog 18.
                    SharePreferencesHelper.getInstance().setCommonPreferences(x.app(), Context.MODE_PRIVATE,
                            "data", "fistlogin", "false");
                } else {
                    // Non-type-"5" accounts with an unbound phone always get getBindtip here;
                    // open_user_login_bind is not checked in this handler.
                    DkmCommonModel.getBindtip(context, mUser.getUserName(), mUser.getUserId(), mUser.getUserType());
                }
            }

        } catch (Exception e) {
            // Any exception reports -1 with the message and a null user, after whatever state
            // changes had already been made.
            e.printStackTrace();
            callBack.onCallback(new DkmLoginResult(-1, e.getMessage(), null));
        }

    }


}
