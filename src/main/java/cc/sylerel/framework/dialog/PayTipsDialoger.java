/*
 * A single shared payment tips prompt that inflates a layout by resource name and routes clicks on
 * its three views back to itself. init must run before show, because show calls the dialog without
 * a null check. dismiss drops the dialog, so every later show needs a fresh init. The other-pay
 * and finish-pay views close the prompt, set a flag in ImplPublicPayPlugin and queue the order for
 * a state check. The description link keeps the prompt open and starts payment again with the same
 * parameters.
 */
package cc.sylerel.framework.dialog;

import android.app.Activity;
import android.graphics.Paint;
import android.view.View;
import android.widget.TextView;

import cc.sylerel.framework.bean.AkPayParam;
import cc.sylerel.framework.plugin.ImplPublicPayPlugin;
import cc.sylerel.framework.util.ResourcesUtil;
import cc.sylerel.framework.util.checkOrderId;
import cc.sylerel.framework.utils.x;
import cc.sylerel.openapi.AkSDK;

/**
 * 支付提示框
 */
public class PayTipsDialoger implements View.OnClickListener {
    /**
     * Created eagerly. All callers share its fields, so each init replaces the previous payment's
     * state.
     */
    private static final PayTipsDialoger sInstance = new PayTipsDialoger();

    private PayTipsDialoger() {
    }

    public static PayTipsDialoger getInstance() {
        return sInstance;
    }

    private PayTipsDialog mPayTipsDialog = null;

    public void show() {
        mPayTipsDialog.show();
    }

    public void dismiss() {
        if (mPayTipsDialog != null) {
            mPayTipsDialog.dismiss();
        }
        // Set to null even when it already was, so a stale dialog is never shown again.
        mPayTipsDialog = null;
    }

    private AkPayParam mPayParam;
    private String mPayType;
    private String mPayName;

    /**
     * 初始化支付提示框
     */
    public void init(Activity context, AkPayParam payParam, String payType, String payName) {
        mPayParam = payParam;
        mPayType = payType;
        mPayName = payName;
        View view = View.inflate(context, ResourcesUtil.getLayoutId(context, "dkm_layout_recharge_tips"), null);
        // View IDs are looked up by name at runtime and kept in fields, because onClick compares
        // against them.
        resOtherPayId = ResourcesUtil.getViewID(context, "tv_recharge_center_fail_otherpay");
        view.findViewById(resOtherPayId).setOnClickListener(this);
        resFinishPayId = ResourcesUtil.getViewID(context, "tv_recharge_center_fail_finishpay");
        view.findViewById(resFinishPayId).setOnClickListener(this);
        resdescPayId = ResourcesUtil.getViewID(context, "tv_recharge_center_desc");
        tv_descPay = (TextView) view.findViewById(resdescPayId);
        tv_descPay.setOnClickListener(this);
        tv_descPay.setText("前往" + payName);
        tv_descPay.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
        tv_descPay.getPaint().setAntiAlias(true);//抗锯齿

        mPayTipsDialog = new PayTipsDialog(context);
        mPayTipsDialog.setContentView(view);
    }

    private TextView tv_descPay;

    @Override
    public void onClick(View v) {
        // Both buttons run the same steps and differ only in which ImplPublicPayPlugin flag is set
        // to 1.
        if (v.getId() == resOtherPayId) {
            dismiss();
            ImplPublicPayPlugin.sTipsNextPayNow = 1;
            checkOrderId.addOrderId(x.app(), mPayParam.getOrderID(), mPayParam);
            checkOrderId.checkState();
        } else if (v.getId() == resFinishPayId) {
            dismiss();
            ImplPublicPayPlugin.sTipsPayNow = 1;
            checkOrderId.addOrderId(x.app(), mPayParam.getOrderID(), mPayParam);
            checkOrderId.checkState();
        } else if (v.getId() == resdescPayId) {
            // Type and name are stored in statics before pay, so they are already set when payment
            // starts.
            PayTipsDialoger.sCurrPayNow = mPayType;
            NativePayDialoger.sNowPayType = mPayName;
            AkSDK.getInstance().pay(mPayParam);
        }
    }

    private int resOtherPayId, resFinishPayId, resdescPayId;

    /**
     * Static, and written here only by the description click.
     */
    public static String sCurrPayNow = "";

    public String getPayName() {
        return mPayName;
    }
}
