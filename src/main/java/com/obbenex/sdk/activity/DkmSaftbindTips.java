/*
 * Shows a security account-binding prompt as a dialog, choosing its layout from the platform
 * config flag AK_NOMARKED. onCreate inflates the layout, then initView finds the views and
 * setListener wires the bind and enter-game buttons. One instance is shared through a static
 * field: getInstance creates it, DismissInstance hides it and DestoryInstance drops the reference.
 * The bind button, the enter-game button and the back key all close the dialog through
 * DkmDialogManager.dismiss(18) and log a tracking event.
 */
package com.obbenex.sdk.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cc.sylerel.framework.util.PlatformConfig;
import cc.sylerel.framework.util.ResourcesUtil;
import cc.sylerel.openapi.AkSDK;
import cc.sylerel.publicclass.dkm.bean.DkmUserInfo;
import cc.sylerel.publicclass.dkm.event.DkmUpdataEventCls;

import com.obbenex.sdk.model.DkmCommonModel;

// 安全绑定页面
public class DkmSaftbindTips extends DkmBaseDialogAct {

    /**
     * Shared instance. Only getInstance sets it, and only DestoryInstance clears it.
     */
    private static DkmSaftbindTips sDialog = null;
    private ImageView iv_logo;
    private Button btn_bind;
    private  TextView btn_savebird_tips_entergame;
    private TextView mLoginTitle;
    private ImageView mCallbackAllow;
    /**
     * Must be set through setUserInfo before the bind button is clicked; while it is null, the
     * bind click does nothing.
     */
    private DkmUserInfo userInfo;

    public DkmSaftbindTips(Context context) {
        super(context);
    }

    public DkmUserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(DkmUserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public DkmSaftbindTips(Context context, int style) {
        super(context, style);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An unset key defaults to "", so it falls to the default layout. Only the exact value
        // "jimi" selects dkmnew_saftbird_tips_2; for example, "JIMI" or "1" still get
        // dkmnew_saftbird_tips.
        String type = PlatformConfig.getInstance().getData("AK_NOMARKED", "");
        switch (type) {
            case "jimi":
                setContentView(ResourcesUtil.getLayoutId(mContext, "dkmnew_saftbird_tips_2"));
                iv_logo=findViewById(ResourcesUtil.getViewID(mContext,"iv_logo"));
                if (PlatformConfig.getInstance().getData("orientation","0").equals("0"))
                {
                    int drawId = ResourcesUtil.getDrawableId(AkSDK.getInstance().getActivity(), "dkm_small_logo_2");
                    iv_logo.setImageResource(drawId);
                }
                else
                {
                    int drawId = ResourcesUtil.getDrawableId(AkSDK.getInstance().getActivity(), "dkm_small_logo_2");
                    iv_logo.setImageResource(drawId);
                }
                break;
            case "":
            case "0":
            default:
                setContentView(ResourcesUtil.getLayoutId(mContext, "dkmnew_saftbird_tips"));
                break;
        }
        // Must run after setContentView, because the view lookups search the inflated layout.
        // setListener comes last because it uses the button fields set in initView.
        initView();
        setListener();
    }

    /**
     * Double-checked creation under a lock on DkmBaseDialog.class. The context is used only on
     * first creation; with a null context and no instance yet, it returns null.
     */
    public static DkmSaftbindTips getInstance(Context context) {
        if (null == sDialog) {
            if (context != null) {
                synchronized (DkmBaseDialog.class) {
                    if (null == sDialog) {
                        sDialog = new DkmSaftbindTips(context);
                    }
                }
            }
        }
        return sDialog;
    }

    public static void DismissInstance() {
        if (null == sDialog)
            return;
        sDialog.dismiss();
    }

    /**
     * Only clears the static reference and does not dismiss, so call DismissInstance first if the
     * dialog may still be showing. The next getInstance then builds a fresh dialog.
     */
    public static void DestoryInstance() {
        if (null == sDialog)
            return;
        sDialog = null;
    }

    protected void initView() {
        btn_bind = findViewById(ResourcesUtil.getViewID(mContext, "btn_savebird_tips_bird"));
        btn_bind.getPaint().setFakeBoldText(true); // 设置粗体
        mCallbackAllow = findViewById(ResourcesUtil.getViewID(mContext, "iv_callback"));
        // Looked up again here so the field is set in either layout, not only in the "jimi"
        // branch.
        iv_logo = findViewById(ResourcesUtil.getViewID(mContext, "iv_logo"));

        btn_savebird_tips_entergame = findViewById(ResourcesUtil.getViewID(mContext, "btn_savebird_tips_entergame"));

        mLoginTitle = findViewById(ResourcesUtil.getViewID(mContext, "login_title_tv"));
        mLoginTitle.getPaint().setFakeBoldText(true); // 设置粗体
        // Passes a string resource id, so the text comes from the app's resources rather than a
        // literal.
        mLoginTitle.setText(ResourcesUtil.getStringId(mContext, "dkm_fast_bind_tips"));
    }

    public void setListener() {
        btn_bind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before getBindtip starts the binding flow with the stored
                // name, id and type.
                if (userInfo != null) {
                    DkmDialogManager.dismiss(18);
                    DkmCommonModel.getBindtip(mContext, userInfo.getUserName(), userInfo.getUserId(),
                            userInfo.getUserType());
                    DkmUpdataEventCls.trackEvent("saft_bind_tips_bind_click", null);
                }
            }
        });
        // Closes without binding, and logs a cancel event instead of a bind event.
        btn_savebird_tips_entergame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DkmDialogManager.dismiss(18);
                DkmUpdataEventCls.trackEvent("saft_bind_tips_bind_cancel", null);
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed here, so the base class never handles it. This logs its own
        // event, separate from the cancel button. Other keys go to the superclass.
        boolean handled = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            DkmDialogManager.dismiss(18);
            DkmUpdataEventCls.trackEvent("saft_bind_tips_keycode_back", null);
            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }
}
