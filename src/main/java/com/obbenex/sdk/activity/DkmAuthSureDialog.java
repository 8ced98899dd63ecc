/*
 * Shows a confirmation dialog after a successful ID check, kept as one shared instance. Its sure
 * button asks DkmDialogManager to dismiss with code 8, then dismisses this dialog and drops the
 * shared reference, so the next getInstance builds a fresh dialog.
 */
package com.obbenex.sdk.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import cc.sylerel.framework.util.PlatformConfig;
import cc.sylerel.framework.util.ResourcesUtil;

public class DkmAuthSureDialog extends DkmBaseDialogAct {
    /**
     * Set by getInstance and cleared only by DestoryInstance, which the sure button calls after
     * dismissing.
     */
    private static DkmAuthSureDialog sAuthSureDialog = null;

    Button btn_sure;

    public DkmAuthSureDialog(Context context) {
        super(context);
    }

    public DkmAuthSureDialog(Context context, int Style) {
        super(context, Style);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String type = PlatformConfig.getInstance().getData("AK_NOMARKED", "");
        // Every branch inflates the same layout, so the config value does not change what is
        // shown.
        switch (type) {
            case "true":
                setContentView(ResourcesUtil.getLayoutId(mContext, "raltato_auth_dialog"));
                break;
            case "9130":
                setContentView(ResourcesUtil.getLayoutId(mContext, "raltato_auth_dialog"));
                break;
            default:
                setContentView(ResourcesUtil.getLayoutId(mContext, "raltato_auth_dialog"));
                break;
        }
        // initView must run first because setListener dereferences btn_sure.
        initView();
        setListener();
    }

    public static DkmAuthSureDialog getInstance(Context context) {//获取单例对象
        // A null context returns the current instance, which may be null; the lock is the same
        // class DkmAuth locks on.
        if (sAuthSureDialog == null && context != null) {
            synchronized (DkmBaseDialog.class) {
                if (sAuthSureDialog == null) {
                    sAuthSureDialog = new DkmAuthSureDialog(context);
                }
            }
        }
        return sAuthSureDialog;
    }

    public static void DismissInstance() {//取消实例
        if (sAuthSureDialog != null) {
            sAuthSureDialog.dismiss();
        }
    }

    public static void DestoryInstance() {//摧毁实例
        if (sAuthSureDialog != null) {
            sAuthSureDialog = null;
        }
    }

    protected void initView() {
        btn_sure = (Button) findViewById(ResourcesUtil.getViewID(mContext, "btn_sure"));
    }

    public void setListener() {
        // The try covers only registering the listener; the click handler runs later, outside it.
        try {
            btn_sure.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // After this, later getInstance calls build a new dialog rather than reuse the
                    // dismissed one.
                    DkmDialogManager.dismiss(8);
                    DkmAuthSureDialog.DismissInstance();
                    DkmAuthSureDialog.DestoryInstance();
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
