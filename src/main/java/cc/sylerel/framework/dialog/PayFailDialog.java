/*
 * Shows a payment-failure dialog from the "dkm_layout_recharge_fail" layout, whose confirm button
 * closes it. Each show reports RESULT_PAY_FAIL with the stored JSON to the SDK result callback and
 * logs a close event. Dismissing clears the shared pay type.
 */
package cc.sylerel.framework.dialog;

import android.content.Context;
import android.view.View;

import cc.sylerel.framework.event.PayEvent;
import cc.sylerel.framework.util.ResourcesUtil;
import cc.sylerel.openapi.AkSDK;

import org.json.JSONObject;

public class PayFailDialog extends BaseDialog {


    private JSONObject mJsonObj = null;

    public PayFailDialog(Context context) {
        super(context);
        View view = View.inflate(context, ResourcesUtil.getLayoutId(context, "dkm_layout_recharge_fail"), null);
        view.findViewById(ResourcesUtil.getViewID(context, "rl_recharge_center_sure")).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });
        setContentView(view);
    }

    /**
     * Call before show(), which passes whatever is stored here to the callback, or null if this
     * was never set.
     */
    public void setFailJsonObj(JSONObject obj) {
        mJsonObj = obj;
    }

    @Override
    public void show() {
        super.show();
        AkSDK.getInstance().getResultCallback().onResult(AkSDK.RESULT_PAY_FAIL, mJsonObj);
        PayEvent.payUpdata("pay_close_by_no_success");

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
        // Cleared after every dismiss so the shared pay type no longer names the finished payment.
        NativePayDialoger.sNowPayType = "";
    }
}
