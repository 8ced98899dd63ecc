/*
 * Dialog that shows centred text and closes itself two seconds after the latest setMessage call.
 */
package com.obbenex.sdk.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

/**
 * 提示框：setMessage 后显示，2 秒后自动关闭
 */
public class DkmTipDailog extends Dialog {
    private TextView mMessage;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public DkmTipDailog(Context context) {
        super(context);
        mMessage = new TextView(context);
        mMessage.setGravity(Gravity.CENTER);
        mMessage.setPadding(40, 30, 40, 30);
        setContentView(mMessage);
    }

    public void setMessage(String message) {
        mMessage.setText(message);
        show();
        mHandler.removeCallbacksAndMessages(null);//新消息重新计时
        // Because the timer restarts, a message set at 0 s and another at 1.5 s keep the dialog
        // open until 3.5 s.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Skips dismiss if the dialog was already closed before the timer fired.
                if (isShowing()) {
                    dismiss();
                }
            }
        }, 2000);
    }
}
