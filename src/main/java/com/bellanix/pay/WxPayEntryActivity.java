package com.bellanix.pay;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

/**
 * 微信支付的替身（stand-in）。微信的 SDK 不在本工程中，这里不付款、订单保持未支付（JoyPay.isSupportWX 为 false，页面不会走到这里）：提示后返回支付页
 */
public class WxPayEntryActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Toast.makeText(this, "暂不支持微信支付", Toast.LENGTH_SHORT).show();
		finish();
	}
}
