/*
 * Account registration dialog, shown and hidden through DkmDialogManager as screen 2. It is a
 * lazily created singleton; onCreate picks one of two layouts from the AK_NOMARKED config value
 * and binds the fields. The register button checks the username and password locally, then passes
 * them to DkmRegisterModel.registerDKM for the network call. The back arrow, the back key and the
 * agreement link each leave by showing another screen first and then dismissing this one.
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

import cc.sylerel.framework.plugin.AKStatistics;
import cc.sylerel.framework.util.PlatformConfig;
import cc.sylerel.framework.util.ResourcesUtil;
import cc.sylerel.framework.util.ToastUtil;
import cc.sylerel.framework.util.dkmHttp;
import cc.sylerel.publicclass.dkm.event.DkmUpdataEventCls;

import com.obbenex.sdk.model.DkmRegisterModel;

/**
 * 账号注册对话框
 */
public class DkmRegisterActivity extends DkmBaseDialogAct {
    /**
     * The single shared instance. It is null until getInstance gets a non-null context, and null
     * again after DestoryInstance.
     */
    private static DkmRegisterActivity sDialog = null;
    private ImageView mCallbackAllow;
    private EditText mAccountEditText;
    private EditText mPasswordEditText;
    private Button mRegisterButton;
    private TextView licese;

    public DkmRegisterActivity(Context ctx) {
        super(ctx);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String type = PlatformConfig.getInstance().getData("AK_NOMARKED", "");
        // The config value "jimi" selects the alternate layout. Both layouts must contain every
        // view id that initView looks up.
        setContentView(ResourcesUtil.getLayoutId(mContext, "jimi".equals(type) ? "dkmnew_register_2" : "dkmnew_register"));
        initView();
    }

    @Override
    public void show() {
        super.show();
        // Each show reports a register-screen entry to statistics, including a show after dismiss.
        AKStatistics.getInstance().onRegisterInter("");
    }

    /**
     * Before the dialog exists, a null context returns null. Once it exists, later calls return
     * the same dialog whatever context they pass.
     */
    public static DkmRegisterActivity getInstance(Context context) {
        if (sDialog == null && context != null) {
            synchronized (DkmBaseDialog.class) {
                if (sDialog == null) {
                    sDialog = new DkmRegisterActivity(context);
                }
            }
        }
        return sDialog;
    }

    /**
     * Hides the dialog but keeps the instance, so typed text survives until the next show.
     */
    public static void DismissInstance() {
        if (sDialog != null) {
            sDialog.dismiss();
        }
    }

    /**
     * Also drops the reference, so the next getInstance builds a new dialog with a fresh layout.
     */
    public static void DestoryInstance() {
        if (sDialog != null) {
            sDialog.dismiss();
            sDialog = null;
        }
    }

    private void initView() {
        mAccountEditText = (EditText) findViewById(ResourcesUtil.getViewID(mContext, "et_username"));
        mPasswordEditText = (EditText) findViewById(ResourcesUtil.getViewID(mContext, "et_pwd"));
        mRegisterButton = (Button) findViewById(ResourcesUtil.getViewID(mContext, "btn_register"));
        mCallbackAllow = (ImageView) findViewById(ResourcesUtil.getViewID(mContext, "iv_callback"));
        licese = (TextView) findViewById(ResourcesUtil.getViewID(mContext, "licese"));
        setListener();
    }

    protected void setListener() {
        mCallbackAllow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the login screen (1) before dismissing this one, so a dialog is always on
                // screen during the switch.
                DkmDialogManager.show(mContext, 1);
                DkmDialogManager.dismiss(2);
            }
        });
        licese.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The agreement screen (17) gets its URL and form value 3 on its singleton before
                // it is shown.
                DkmRegisterService.getInstance(mContext).setUrl(dkmHttp.SdkOpenUrl(null, null, "agreement"));
                DkmRegisterService.getInstance(mContext).setForm(3);
                DkmDialogManager.show(mContext, 17);
                DkmDialogManager.dismiss(2);
            }
        });
        mRegisterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click is tracked before any check, so rejected attempts are counted too.
                DkmUpdataEventCls.trackEvent("account_register_btn_click", null);
                String userName = mAccountEditText.getText().toString().trim();
                // Both inputs are trimmed, so leading and trailing spaces are not part of the
                // password sent and do not count toward its length.
                String password = mPasswordEditText.getText().toString().trim();
                if (TextUtils.isEmpty(userName)) {
                    ToastUtil.showToast(mContext, "请输入用户名");
                } else if (!userName.matches("^[a-zA-Z0-9]{6,12}$")) {
                    ToastUtil.showToast(mContext, "用户名为6-12个字母或数字");
                } else if (password.length() < 6 || password.length() > 16) {
                    ToastUtil.showToast(mContext, "密码为6-16位");
                } else {
                    AKStatistics.getInstance().onRegisterBtn("");
                    // An empty SMS code with isMobile false selects the account path. This dialog
                    // stays open while the request runs.
                    DkmRegisterModel.registerDKM(userName, password, "", false);
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key returns to the login screen and is consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            DkmDialogManager.show(mContext, 1);
            DkmDialogManager.dismiss(2);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
