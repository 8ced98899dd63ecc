/*
 * Dialog base that keeps the navigation and status bars hidden, posting the same immersive-flag
 * task in onCreate and again on each system UI visibility change. The one-argument constructor
 * stretches the window to fill its parent; the styled constructor removes the title and stops the
 * dialog being dismissed by an outside touch or the back key.
 */
package com.obbenex.sdk.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

public class DkmBaseDialog extends Dialog {
    private Handler sHandler;
    /**
     * Same flags as DkmBaseActivity, applied to this dialog's own window, whose decor view is
     * separate from the activity's.
     */
    Runnable mHideRunnable = new Runnable() {//去除底部虚拟按键
        @SuppressLint("NewApi")
        @Override
        public void run() {
            int flags;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {//4.4及以上时
                flags = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            } else {
                flags = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            }
            getWindow().getDecorView().setSystemUiVisibility(flags);
        }
    };
    public DkmBaseDialog(Context context) {
        super(context);
        // MATCH_PARENT in both directions makes the dialog fill the screen; this constructor keeps
        // Dialog's default title and cancel settings.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT); // 设置宽高

    }

    public DkmBaseDialog(Context context, int Style) {
        super(context, Style);
        // Requested in the constructor because window features must be requested before content is
        // set.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(false);
        setCancelable(false);//设置不可取消
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here, so the hide task posted from the visibility listener runs on the thread
        // that created the dialog.
        sHandler = new Handler();
        if (mHideRunnable != null) {//去除底部虚拟按键
            sHandler.post(mHideRunnable);
        }
        final View decorView = getWindow().getDecorView();//去除底部虚拟按键
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                @Override
                public void onSystemUiVisibilityChange(int visibility) {
                    if (mHideRunnable != null) {
                        sHandler.post(mHideRunnable);
                    }
                }
            });
        }

    }
}
