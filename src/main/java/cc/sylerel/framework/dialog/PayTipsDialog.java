/*
 * A payment tips dialog that the back key cannot close.
 */
package cc.sylerel.framework.dialog;

import android.content.Context;

public class PayTipsDialog extends BaseDialog {

    public PayTipsDialog(Context context) {
        super(context);
    }

    /**
     * 禁用back键
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Every close resets the shared static pay type, after the parent dismiss has run.
        NativePayDialoger.sNowPayType = "";
    }
}
