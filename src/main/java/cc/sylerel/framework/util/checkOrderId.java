/*
 * Keeps payment orders in a private SharedPreferences file keyed by order id, and re-asks the
 * server about them. addOrderId records an id. checkState collects the pay dialog's current order
 * plus every stored id, queries each through dkmHttp.SdkPayState, drops paid ones from storage,
 * and forwards each answer, tagged with orderNo, to AkPublicPlugin. Payment statistics are sent
 * only when the paid order is the dialog's current one.
 */
package cc.sylerel.framework.util;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONObject;

import java.util.LinkedHashSet;
import java.util.Set;

import cc.sylerel.framework.AkSDKConfig;
import cc.sylerel.framework.bean.AkPayParam;
import cc.sylerel.framework.dialog.NativePayDialoger;
import cc.sylerel.framework.plugin.AKStatistics;
import cc.sylerel.framework.plugin.AkPublicPlugin;
import cc.sylerel.framework.utils.x;

/**
 * 订单查询：记下发起过的订单，向 SDK 服务器查询状态，结果（带 orderNo）交给公共插件的 PaySuccess/PayFail
 */
public class checkOrderId {
	private static final String ORDERS = "dkm_pay_orders";

	private static SharedPreferences orders(Context context) {
		return context.getSharedPreferences(ORDERS, Context.MODE_PRIVATE);
	}

	public static void addOrderId(Context context, String orderId, AkPayParam payParam) {
		if (!StringUtil.isEmpty(orderId)) {
			// Empty ids are skipped. Only the key is read back by checkState, so re-adding an id
			// just overwrites its product-name value; commit() writes synchronously.
			orders(context).edit().putString(orderId, payParam.getProductName()).commit();
		}
	}

	/**
	 * 查询当前订单与记下的未完成订单
	 */
	public static void checkState() {
		// LinkedHashSet keeps the current order first and drops it if it is also stored, so each
		// id is queried once.
		Set<String> orderIds = new LinkedHashSet<String>();
		final AkPayParam current = NativePayDialoger.getInstance().getPayParam();
		if (current != null) {
			orderIds.add(current.getOrderID());
		}
		// Relies on x.app() having been set, which AkSDK.init does through x.Ext.init.
		orderIds.addAll(orders(x.app()).getAll().keySet());
		for (final String orderId : orderIds) {
			dkmHttp.SdkPayState(orderId, new dkmHttp.HttpCallback() {
				@Override
				public void onSuccess(JSONObject data) {
					JSONObject result = new JSONObject();
					try {
						// Copies the data and adds orderNo; if that throws, result stays an empty
						// object without orderNo.
						result = new JSONObject(data.toString()).put("orderNo", orderId);
					} catch (Exception e) {
						AKLogUtil.e("checkOrderId", e.toString());
					}
					// Only pay_state 1 counts as paid. Unpaid orders stay stored, so each later
					// check queries them again and reaches PayFail again.
					if (data.optInt("pay_state") == 1) {
						orders(x.app()).edit().remove(orderId).commit();
						// Only the dialog's current order has its price and product name at hand
						// for statistics.
						if (current != null && orderId.equals(current.getOrderID())) {
							AKStatistics.getInstance().setGamePayment(AkSDKConfig.onEnterRoleInfo, current, orderId,
									data.optString("pay_type"), "CNY", current.getPrice(), 0, current.getProductName(), 1);
							AKStatistics.getInstance().setPayment(orderId, data.optString("pay_type"), "CNY", current.getPrice());
						}
						AkPublicPlugin.getInstance().PaySuccess(result);
					} else {
						AkPublicPlugin.getInstance().PayFail(result);
					}
				}

				@Override
				public void onFail(JSONObject response) {
					JSONObject result = new JSONObject();
					try {
						result.put("orderNo", orderId).put("message", response == null ? "" : response.optString("message"));
					} catch (Exception e) {
						AKLogUtil.e("checkOrderId", e.toString());
					}
					AkPublicPlugin.getInstance().PayFail(result);
				}

				@Override
				public void onMessage(String info) {
				}

				@Override
				public void onComplete() {
				}
			});
		}
	}
}
