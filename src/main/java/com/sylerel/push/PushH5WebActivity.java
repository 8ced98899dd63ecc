/*
 * Shows a pushed H5 page full-screen: the orientation config picks a landscape or portrait layout,
 * and the WebView in it loads the pushh5weburl extra with JavaScript and DOM storage enabled.
 */
package com.sylerel.push;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cc.sylerel.framework.util.PlatformConfig;
import cc.sylerel.framework.util.ResourcesUtil;

/**
 * 推送的 H5 游戏页：全屏 WebView 打开 pushh5weburl，横竖屏按 orientation 设置
 */
public class PushH5WebActivity extends Activity {

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The default is "0", so a missing orientation entry also selects the landscape layout;
		// any other value gives portrait.
		boolean land = "0".equals(PlatformConfig.getInstance().getData("orientation", "0"));
		setContentView(ResourcesUtil.getLayoutId(this, land ? "raltato_push_webview_h5_land" : "raltato_push_webview_h5"));
		WebView web = (WebView) findViewById(ResourcesUtil.getViewID(this, "raltato_push_webview"));
		web.getSettings().setJavaScriptEnabled(true);
		web.getSettings().setDomStorageEnabled(true);
		// A plain WebViewClient keeps link navigation inside this WebView.
		web.setWebViewClient(new WebViewClient());
		web.loadUrl(getIntent().getStringExtra("pushh5weburl"));
	}
}
