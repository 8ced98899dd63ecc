/*
 * Maps a screen number to the singleton dialog of each login screen. show fetches that screen's
 * instance through getInstance and displays it unless it is already showing. dismiss calls the
 * screen's DismissInstance, and onDestory calls DestoryInstance on every screen. Screens move on
 * by calling show for the next number and dismiss for their own. The static flags here are shared
 * across all screens.
 */
package com.obbenex.sdk.activity;

import android.content.Context;

import cc.sylerel.framework.util.AKLogUtil;

/**
 * 登录模块的界面按编号显示与关闭。每个界面是单例，调用方可先在 getInstance 上设置参数再 show。
 * 1 账号登录 2 注册 5 忘记密码 6 绑定手机 8 实名认证 9 登录方式 10 快速登录 11 手机登录
 * 12 手机验证码 13 手机密码 14 设置密码 15 客服 16 绑定账号 17 协议 18 绑定提示
 */
public class DkmDialogManager {
    /** 在界面间来回操作后登录（事件上报用） */
    public static boolean twiceOperationFlag = false;
    /**
     * Login-type marker shared between screens; it is 0 until a screen sets it.
     */
    public static int dkmLoginTypeFlag = 0;
    /** 支付流程中发起的绑定 */
    public static boolean birdForPay = false;
    /**
     * Listener for the bind result, shared by all screens. Being static, it stays set until
     * replaced.
     */
    public static BindListener mListener;

    public interface BindListener {
        void onBindSuccessListener(boolean success);
    }

    /**
     * Numbers 3, 4, 7, and any number below 1 or above 18, have no screen and return null.
     */
    private static DkmBaseDialogAct get(Context ctx, int n) {
        switch (n) {
            case 1: return DkmLoginActivity.getInstance(ctx);
            case 2: return DkmRegisterActivity.getInstance(ctx);
            case 5: return DkmForgetpwd.getInstance(ctx);
            case 6: return DkmSaftbind.getInstance(ctx);
            case 8: return DkmAuth.getInstance(ctx);
            case 9: return DkmLoginTypeSelect.getInstance(ctx);
            case 10: return DkmFastLogin.getInstance(ctx);
            case 11: return DkmMobileLogin.getInstance(ctx);
            case 12: return DkmMobileLoginWithCode.getInstance(ctx);
            case 13: return DkmMobileLoginWithPwd.getInstance(ctx);
            case 14: return DkmSetPwd.getInstance(ctx);
            case 15: return DkmForgetPwdCustom.getInstance(ctx);
            case 16: return DkmAccountSaftbind.getInstance(ctx);
            case 17: return DkmRegisterService.getInstance(ctx);
            case 18: return DkmSaftbindTips.getInstance(ctx);
            default: return null;
        }
    }

    public static void show(Context ctx, int n) {
        DkmBaseDialogAct dialog = get(ctx, n);
        // An unknown number is logged, not thrown.
        if (dialog == null) {
            AKLogUtil.e("DkmDialogManager", "no screen " + n);
        } else if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * An unknown number is ignored silently.
     */
    public static void dismiss(int n) {
        switch (n) {
            case 1: DkmLoginActivity.DismissInstance(); break;
            case 2: DkmRegisterActivity.DismissInstance(); break;
            case 5: DkmForgetpwd.DismissInstance(); break;
            case 6: DkmSaftbind.DismissInstance(); break;
            case 8: DkmAuth.DismissInstance(); break;
            case 9: DkmLoginTypeSelect.DismissInstance(); break;
            case 10: DkmFastLogin.DismissInstance(); break;
            case 11: DkmMobileLogin.DismissInstance(); break;
            case 12: DkmMobileLoginWithCode.DismissInstance(); break;
            case 13: DkmMobileLoginWithPwd.DismissInstance(); break;
            case 14: DkmSetPwd.DismissInstance(); break;
            case 15: DkmForgetPwdCustom.DismissInstance(); break;
            case 16: DkmAccountSaftbind.DismissInstance(); break;
            case 17: DkmRegisterService.DismissInstance(); break;
            case 18: DkmSaftbindTips.DismissInstance(); break;
            default: break;
        }
    }

    /** 关闭并释放所有界面 */
    public static void onDestory() {
        // For the register screen, DestoryInstance also clears the singleton. The next show then
        // builds a new dialog, and values typed earlier are lost.
        DkmLoginActivity.DestoryInstance();
        DkmRegisterActivity.DestoryInstance();
        DkmForgetpwd.DestoryInstance();
        DkmSaftbind.DestoryInstance();
        DkmAuth.DestoryInstance();
        DkmLoginTypeSelect.DestoryInstance();
        DkmFastLogin.DestoryInstance();
        DkmMobileLogin.DestoryInstance();
        DkmMobileLoginWithCode.DestoryInstance();
        DkmMobileLoginWithPwd.DestoryInstance();
        DkmSetPwd.DestoryInstance();
        DkmForgetPwdCustom.DestoryInstance();
        DkmAccountSaftbind.DestoryInstance();
        DkmRegisterService.DestoryInstance();
        DkmSaftbindTips.DestoryInstance();
    }
}
