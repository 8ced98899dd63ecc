/*
 * Shows a prompt about an unfinished recharge with four buttons. Each click dismisses the prompt
 * and reports a close code through PayEvent. Some buttons also clear the shared
 * NativePayDialoger.sNowPayType, and one reopens the payment dialog with the values given to the
 * constructor. The back key is ignored.
 */
package cc.sylerel.framework.dialog;

import android.app.Activity;
import android.view.View;

import cc.sylerel.framework.bean.AkPayParam;
import cc.sylerel.framework.bean.PayEntity;
import cc.sylerel.framework.event.PayEvent;
import cc.sylerel.framework.util.ResourcesUtil;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;

public class PayBackDialog extends BaseDialog implements View.OnClickListener {
    private Activity mActivity;
    private AkPayParam mPayParam;
    private JSONArray mPayChannels;
    private List<PayEntity> mPayEntities;
    /**
     * The empty map set here is replaced by the constructor's hashMap argument, which is later
     * handed on to initDialoger.
     */
    private HashMap<String, String> mHashMap = new HashMap<String, String>();

    private View rootView;
    /**
     * Resolved by name in the constructor so that onClick can match v.getId() against them.
     */
    private int resNoId;
    private int resGoId;
    private int resRepayId;
    private int resUnpayId;

    public PayBackDialog(Activity context, AkPayParam payParam,
                         JSONArray payChannels,HashMap<String, String> hashMap,List<PayEntity> payEntities) {
        super(context);
        this.mActivity = context;
        this.mPayParam = payParam;
        this.mPayEntities = payEntities;
        this.mPayChannels = payChannels;
        this.mHashMap=hashMap;
        this.rootView = View.inflate(context, ResourcesUtil.getLayoutId(context,"dkm_layout_recharge_unfinish"), null);
        resNoId = ResourcesUtil.getViewID(context, "tv_recharge_center_no");
        rootView.findViewById(resNoId).setOnClickListener(this);
        resGoId = ResourcesUtil.getViewID(context, "tv_recharge_center_go");
        rootView.findViewById(resGoId).setOnClickListener(this);
        resRepayId = ResourcesUtil.getViewID(context, "tv_recharge_center_repay");
        rootView.findViewById(resRepayId).setOnClickListener(this);
        resUnpayId = ResourcesUtil.getViewID(context, "tv_recharge_center_unpay");
        rootView.findViewById(resUnpayId).setOnClickListener(this);

        setContentView(rootView);
    }

    @Override
    public void onClick(View v) {
        // Runs before any branch, so every click closes this prompt, even one whose ID matches no
        // branch.
        dismiss();
        int id = v.getId();
        if(id == resNoId){
            NativePayDialoger.sNowPayType="";
            PayEvent.payUpdata("pay_close_by_btn_1");
        }
        else if (id == resGoId) {

            PayEvent.payUpdata("pay_close_by_btn_0");
            // Reuses the shared instance and re-initialises it with the stored activity, param,
            // channels and map before showing it.
            NativePayDialoger dialoger = NativePayDialoger.getInstance();
            dialoger.initDialoger(mActivity, mPayParam, mPayChannels,mHashMap);
            dialoger.show();

        } else if (id == resRepayId) {
            // Only reports the close; unlike the no and unpay buttons, sNowPayType is left
            // unchanged.
            PayEvent.payUpdata("pay_close_by_btn_2");

        } else if (id == resUnpayId) {
            PayEvent.payUpdata("pay_close_by_btn_3");
            NativePayDialoger.sNowPayType="";
        }
    }

    /**
     * The empty override ignores the back key, so the prompt closes only through its buttons.
     */
    @Override
    public void onBackPressed() {
    }

}
