/*
 * H5 checkout shown as a dialog; the caller sets the pay parameters and the page URL before it is
 * shown. onCreate inflates the layout by resource name, enables JavaScript and DOM storage, and
 * loads the URL once. Any dismissal, by the user or by code, then makes the shared
 * NativePayDialoger check the order state for WeiXin, Alipay, Unpay and other methods in turn.
 */
package cc.sylerel.framework.recharge.wap;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cc.sylerel.framework.bean.AkPayParam;
import cc.sylerel.framework.dialog.BaseDialog;
import cc.sylerel.framework.dialog.NativePayDialoger;
import cc.sylerel.framework.util.ResourcesUtil;

/**
 * H5 收银台：打开订单的支付页面，关闭后按所选支付方式查询订单状态
 */
public class wapPaymentActivity extends BaseDialog {
	private WebView mWebView;
	private String mWebUrl = "";
	private AkPayParam mPayParam;

	public wapPaymentActivity(Activity activity) {
		super(activity);
		setCancelable(true);
	}

	public void setAkPayParam(AkPayParam payParam) {
		mPayParam = payParam;
	}

	public AkPayParam getAkPayParam() {
		return mPayParam;
	}

	public void setWebUrl(String url) {
		mWebUrl = url;
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Layout and view ids are looked up by name through ResourcesUtil, so the names must match
		// resources in the host package.
		setContentView(ResourcesUtil.getLayoutId(mContext, "sylerel_pay_website"));
		mWebView = (WebView) findViewById(ResourcesUtil.getViewID(mContext, "sylerel_pay_webview"));
		WebSettings settings = mWebView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		// A plain WebViewClient keeps page navigation inside this WebView instead of handing links
		// to an external browser.
		mWebView.setWebViewClient(new WebViewClient());
		// Only the URL set before onCreate is loaded; calling setWebUrl after the dialog is
		// created has no effect on the page.
		mWebView.loadUrl(mWebUrl);
	}

	@Override
	public void dismiss() {
		// The dialog is closed first; only then do the four state checks run, whether the user
		// paid or not.
		super.dismiss();
		NativePayDialoger dialoger = NativePayDialoger.getInstance();
		dialoger.checkStateForWeiXin();
		dialoger.checkStateForAlipay();
		dialoger.checkStateForUnpay();
		dialoger.checkStateForOther();
	}
}
