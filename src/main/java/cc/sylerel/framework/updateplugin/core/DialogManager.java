/*
 * Builds the non-cancelable update AlertDialog around one CustomDialogView kept in a static
 * DialogViewEntity. Only the first call fills the view's texts and install button, from that
 * call's ApkInfo. Later calls reuse the same view and show the first content. Each call rebinds
 * the click listeners to its own callbacks, detaches the view from any earlier parent and wraps it
 * in a new dialog. The same shared entity is returned every time, holding the newest dialog.
 */
package cc.sylerel.framework.updateplugin.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.SystemClock;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cc.sylerel.framework.updateplugin.entity.ApkInfo;
import cc.sylerel.framework.updateplugin.entity.DialogViewEntity;
import cc.sylerel.framework.updateplugin.inter.IButtonCallback;
import cc.sylerel.framework.updateplugin.inter.ICloseViewCallback;
import cc.sylerel.framework.updateplugin.view.CustomDialogView;
import cc.sylerel.framework.updateplugin.view.DownloadProgressButton;
import cc.sylerel.framework.util.AKLogUtil;

abstract class DialogManager {

    /**
     * Shared by all calls, so the view built with the first caller's activity is reused by later
     * callers.
     */
    private static final DialogViewEntity sDialogViewEntity = new DialogViewEntity();

    public static DialogViewEntity getDialogEntity(Activity acctchActivity, final ApkInfo apkInfo, final IButtonCallback buttonCallback,
                                                   final ICloseViewCallback closeViewCallback) {

        AlertDialog.Builder builder = new AlertDialog.Builder(acctchActivity);

        //对话框内容只在第一次创建时初始化
        CustomDialogView dialogView = sDialogViewEntity.getCustomDialogView();
        // Null only before the first call has stored a view.
        if (dialogView == null) {

            dialogView = new CustomDialogView(acctchActivity.getApplicationContext(), acctchActivity);
            sDialogViewEntity.setCustomDialogView(dialogView);

            TextView tv_content = dialogView.getContentView();
            TextView tv_size = dialogView.getSizeView();

            DownloadProgressButton downloadButton = dialogView.getDownloadButton();

            tv_content.setText(apkInfo.getContent());

            long apkSize = apkInfo.getApkSize();
            String apkSizeTitle;

            // A size of zero or less shows "未知" instead of a formatted byte count.
            if (apkSize <= 0) {
                apkSizeTitle = "未知";
            } else {
                apkSizeTitle = Formatter.formatFileSize(acctchActivity, apkInfo.getApkSize());
            }

            // For example, an unknown size and version 1.2 give "更新大小为：未知 ( v1.2 )".
            tv_size.setText("更新大小为：" + apkSizeTitle + " ( v" + apkInfo.getVersion() + " )");

            downloadButton.setShowBorder(false);
            downloadButton.setCurrentText("安装");
            // The progress range is 0 to 100, starting at 0, and the label reads "安装".
            downloadButton.setMaxProgress(100);
            downloadButton.setMinProgress(0);
            downloadButton.setProgress(0.0f);

        }

        DownloadProgressButton downloadButton = dialogView.getDownloadButton();
        View closeView = dialogView.getCloseView();

        // The listeners are replaced on every call, so clicks reach the latest caller's callbacks,
        // not the first caller's.
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buttonCallback.onClick(v);
            }
        });
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeViewCallback.onClick(v);
            }
        });

        // A view can have only one parent. Clearing the previous dialog's layout frees it for
        // setView below. This removes every child of that parent, not just this view.
        ViewGroup parent = (ViewGroup) dialogView.getParent();
        if (parent != null) {
            parent.removeAllViewsInLayout();
        }


        builder.setView(dialogView);
        // Back presses cannot dismiss the dialog, so only closeView's callback closes it.
        builder.setCancelable(false);

        AlertDialog alertDialog = builder.create();
        SystemClock.sleep(10);
        AKLogUtil.e("AkSDK_Update", "DialogManager:初始化完成");
        sDialogViewEntity.setAlertDialog(alertDialog);
        return sDialogViewEntity;
    }
}
