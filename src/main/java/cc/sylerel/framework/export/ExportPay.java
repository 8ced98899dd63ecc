/*
 * Public entry point for payment. A static initializer registers a pay plugin with the shared
 * AkPublicPlugin registry when the class is first loaded. pay() does one of two things: if
 * PayTipsDialoger.sCurrPayNow holds a pending pay value, it reports the event and hands that value
 * straight to startPay. Otherwise it gathers the logged-in user's details and opens the
 * payment-channel dialog.
 */
package cc.sylerel.framework.export;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.Toast;

import cc.sylerel.framework.bean.AkPayParam;
import cc.sylerel.framework.dialog.NativePayDialoger;
import cc.sylerel.framework.dialog.PayTipsDialoger;
import cc.sylerel.framework.event.PayEvent;
import cc.sylerel.framework.plugin.AkPublicPlugin;
import cc.sylerel.framework.plugin.ImplPublicPayPlugin;
import cc.sylerel.openapi.AkSDK;
import cc.sylerel.publicclass.dkm.DkmPluginProxy;
import cc.sylerel.publicclass.dkm.bean.DkmUserInfo;

import java.util.HashMap;

import org.json.JSONArray;

/**
 * 向外暴露 支付相关 接口
 */
public class ExportPay {

	static {
		// Runs once, on first use of ExportPay, using whatever activity AkSDK holds at that
		// moment.
		AkPublicPlugin.getInstance().addPlugin(
				new ImplPublicPayPlugin(AkSDK.getInstance().getActivity()));
	}

	/**
	 * 显示支付选择界面
	 * 
	 * @param context
	 * @param akPayParam
	 * @param payChannels 支付渠道JSON数组
	 */
	public static void pay(final Activity context, AkPayParam akPayParam, JSONArray payChannels) {
		NativePayDialoger mNativePayDialoger = NativePayDialoger.getInstance();
		// A non-empty sCurrPayNow skips the dialog; it is cleared afterwards so the next call
		// opens the dialog again.
		if (!TextUtils.isEmpty(PayTipsDialoger.sCurrPayNow)) {
			// Set before payUpdata so the event carries this order's ID in ext1.
			mNativePayDialoger.setPayParam(akPayParam);

			// 要上报支付者无支付该上报支付类型
			PayEvent.payUpdata("pay_continue_pay");

			PayTipsDialoger payTipD = PayTipsDialoger.getInstance();
			String payName = payTipD.getPayName();
			mNativePayDialoger.getPayUpdataName(payName);
			mNativePayDialoger.startPay(PayTipsDialoger.sCurrPayNow, akPayParam);
			PayTipsDialoger.sCurrPayNow = "";
		} else {
			Activity currAct = context;
			// A null context falls back to the SDK's current activity.
			if (currAct == null) {
				currAct = AkSDK.getInstance().getActivity();
			}

			HashMap<String, String> userInfo = new HashMap<String, String>();
			// A failure here is only logged; the dialog still opens with any entries put before
			// the exception.
			try {
				DkmUserInfo loginUserInfo = DkmPluginProxy.getLoginUserInfo();
				userInfo.put("userName", loginUserInfo.getUserName());
				userInfo.put("sdkToken", loginUserInfo.getSdkToken());
				userInfo.put("userId", loginUserInfo.getUserId());
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				mNativePayDialoger.initDialoger(currAct, akPayParam, payChannels, userInfo);
				mNativePayDialoger.show();
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(currAct, "支付失败", Toast.LENGTH_SHORT).show();
				mNativePayDialoger.dismiss();
			}
		}
	}

}
