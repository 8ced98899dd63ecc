/*
 * Handles payment success and failure callbacks for the pending order and chooses which dialog,
 * event or retry follows. Three static flags, set elsewhere, say how the payment was started. Each
 * callback first matches the response's orderNo against the order ID held by NativePayDialoger. A
 * mismatch returns before any flag changes; otherwise all three flags are reset to 0 after
 * handling. The success and fail dialogs are held in fields, and each closes the other before it
 * is shown.
 */
package cc.sylerel.framework.plugin;

import android.app.Activity;
import android.content.Context;

import cc.sylerel.framework.bean.AkPayParam;
import cc.sylerel.framework.dialog.NativePayDialoger;
import cc.sylerel.framework.dialog.PayFailDialog;
import cc.sylerel.framework.dialog.PaySuccessDialog;
import cc.sylerel.framework.dialog.PayTipsDialoger;
import cc.sylerel.framework.event.PayEvent;
import cc.sylerel.framework.util.AKLogUtil;
import cc.sylerel.openapi.AkSDK;

import org.json.JSONObject;

public class ImplPublicPayPlugin extends IPublicPlugin {
	private PaySuccessDialog paySuccessDialog;
	private PayFailDialog payFailDialog;
	private Context mContext;
	/**
	 * PaySuccess and PayFail read these flags; only the value 1 counts, and both reset all three
	 * to 0.
	 */
	public static int sPayNow=0;
	public static int sTipsPayNow=0;
	public static int sTipsNextPayNow=0;
	static {
		AKLogUtil.d("ImplPublicPayPlugin static init~");
	}

	public ImplPublicPayPlugin(Activity context) {
		super();
		this.mContext = context;
	}

	// 支付成功回调
	@Override
	public synchronized void PaySuccess(JSONObject obj) {
		super.PaySuccess(obj);
		AKLogUtil.i("ImplPublicPayPlugin.PaySuccess");
		String orderId="";
		try {
			// A missing or unreadable orderNo leaves the empty default, which checkOrderId still
			// compares.
			if(obj.has("orderNo")) orderId = obj.getString("orderNo");
		}catch(Exception e) {e.printStackTrace();}
		if(!checkOrderId(orderId))return;
		if(sPayNow==1||sTipsPayNow==1||sTipsNextPayNow==1){
			NativePayDialoger.getInstance().dismiss();
			PayTipsDialoger.getInstance().dismiss();
			// The success dialog gets showTips true only on the sTipsNextPayNow path.
			if(sTipsNextPayNow==1) {
				showSuccDialog(obj, true);
				PayEvent.payUpdata("pay_close_by_success");
			}
			else {
				showSuccDialog(obj,false);
			}
			AKLogUtil.i("ImplPublicPayPlugin.showSuccDialog");
			// sTipsPayNow is checked before sPayNow, so when both are 1 only pay_close_by_success
			// is sent here.
			if(sTipsPayNow==1) PayEvent.payUpdata("pay_close_by_success");
			else if(sPayNow==1) PayEvent.payUpdata("pay_close_by_auto_success");
		}
		sPayNow=0;
		sTipsPayNow=0;
		sTipsNextPayNow=0;
	}


	// 支付失败回调
	@Override
	public synchronized void PayFail(JSONObject obj) {
		super.PayFail(obj);
		AKLogUtil.i("ImplPublicPayPlugin.PayFail");
		String orderId="";
		try {
			if(obj.has("orderNo")) orderId = obj.getString("orderNo");
		}catch(Exception e) {e.printStackTrace();}
		if(!checkOrderId(orderId))return;
		// Only the first flag set, in the order sPayNow, sTipsPayNow, sTipsNextPayNow, is acted
		// on.
		if(sPayNow==1){
			PayTipsDialoger.getInstance().dismiss();
			if(payFailDialog != null && payFailDialog.isShowing()){payFailDialog.dismiss();payFailDialog = null;}
			NativePayDialoger.getInstance().showTipsDialog();
			AKLogUtil.i("ImplPublicPayPlugin.showTipsDialog");
		}else if(sTipsPayNow==1){
			PayTipsDialoger.getInstance().dismiss();
			showFailDialog(obj);
			AKLogUtil.i("ImplPublicPayPlugin.showFailDialog");
		}else if(sTipsNextPayNow==1) {
			// Retries with the same pay parameters that checkOrderId just matched against.
			AkSDK.getInstance().pay(NativePayDialoger.getInstance().getPayParam());
			PayEvent.payUpdata("pay_change_payment");
			AKLogUtil.i("ImplPublicPayPlugin -> AkSDK.getInstance().pay");
		}
		sPayNow=0;
		sTipsPayNow=0;
		sTipsNextPayNow=0;
	}

	@Override
	public void pay(AkPayParam param) {
		super.pay(param);
		AKLogUtil.i("ImplPublicPayPlugin.pay");
	}

	private void showFailDialog(JSONObject jsonObj){
		if(paySuccessDialog != null && paySuccessDialog.isShowing()){paySuccessDialog.dismiss();paySuccessDialog = null;}
		// A fail dialog that is already showing is kept and the new response is not applied to it;
		// otherwise a fresh dialog replaces any closed one.
		if(payFailDialog != null) {
			if (!payFailDialog.isShowing()) {
				payFailDialog = null;
				payFailDialog = new PayFailDialog(mContext);
				payFailDialog.setFailJsonObj(jsonObj);
				payFailDialog.show();
			}
		}else {
			payFailDialog = null;
			payFailDialog = new PayFailDialog(mContext);
			payFailDialog.setFailJsonObj(jsonObj);
			payFailDialog.show();
		}
	}

	private void showSuccDialog(JSONObject obj,boolean showTips){
		if(payFailDialog != null && payFailDialog.isShowing()){payFailDialog.dismiss();payFailDialog = null;}
		// Same rule as showFailDialog: a success dialog that is already showing keeps its old
		// content and showTips value.
		if(paySuccessDialog != null) {
			if (!paySuccessDialog.isShowing()) {
				paySuccessDialog = null;
				paySuccessDialog = new PaySuccessDialog(mContext,showTips);
				paySuccessDialog.setSuccessJsonObj(obj);
				paySuccessDialog.show();
			}
		}else {
			paySuccessDialog = null;
			paySuccessDialog = new PaySuccessDialog(mContext,showTips);
			paySuccessDialog.setSuccessJsonObj(obj);
			paySuccessDialog.show();
		}
	}
	
	/**
	 * True only when a pay parameter exists and its order ID equals orderId: stored A1 with
	 * callback A1 passes, while B2 or no stored parameter fails.
	 */
	public boolean checkOrderId(String orderId) {
		boolean suc=false;
		AkPayParam payParam = NativePayDialoger.getInstance().getPayParam();
		if(payParam!=null) {
			String payOrderId = payParam.getOrderID();
			if(payOrderId.equals(orderId)) suc=true;
		}
		return suc;
	}
}
