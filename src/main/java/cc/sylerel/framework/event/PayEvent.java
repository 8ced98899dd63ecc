/*
 * Reports analytics events through DkmUpdataEventCls, either bare or tagged with the current order
 * ID and pay type read from the NativePayDialoger singleton. payUpdata falls back to the bare form
 * whenever either value is missing, so the tagged form needs the dialog to hold a pay param and
 * pay type first.
 */
package cc.sylerel.framework.event;

import cc.sylerel.framework.bean.AkPayParam;
import cc.sylerel.framework.dialog.NativePayDialoger;
import cc.sylerel.publicclass.dkm.event.DkmUpdataEventCls;

import java.util.SortedMap;
import java.util.TreeMap;

public class PayEvent {

	/**
	 * [updata 更新目标事件]
	 * 
	 * @param eventName
	 *            [eventName 目标事件名]
	 */
	public static void updata(String eventName) {
		DkmUpdataEventCls.trackEvent(eventName, null);
	}

	/**
	 * [payUpdata 更新目标事件，附带订单号和支付类型]
	 * 
	 * @param eventName
	 *            [eventName 目标事件名]
	 */
	public static void payUpdata(String eventName) {
		AkPayParam akPayParam = NativePayDialoger.getInstance().getPayParam();
		String payType = NativePayDialoger.getInstance().getPayType();
		// Both values must be present; one missing value drops both tags.
		if (akPayParam == null || payType == null) {
			PayEvent.updata(eventName);
		} else {
			String akOrderId = akPayParam.getOrderID();
			// A TreeMap keeps the keys sorted, so ext1 (order ID) precedes ext2 (pay type).
			SortedMap<String, String> sdkParam = new TreeMap<String, String>();
			sdkParam.put("ext1", akOrderId);
			sdkParam.put("ext2", payType);
			DkmUpdataEventCls.trackEventForParam(eventName, sdkParam);
		}
	}

}
