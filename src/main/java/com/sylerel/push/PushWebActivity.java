/*
 * Shows the pushweburl extra either through an external ACTION_VIEW handler or in a WebView with
 * JavaScript enabled, plus a close view that finishes the activity.
 */
package com.sylerel.push;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cc.sylerel.framework.util.ResourcesUtil;

/**
 * 推送的公告页：在 WebView 中打开 pushweburl，isBrowser 为 1 时用浏览器打开
 */
public class PushWebActivity extends Activity {

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String url = getIntent().getStringExtra("pushweburl");
		// Only an isBrowser value of exactly 1 hands the URL off; a missing extra defaults to 0
		// and stays in-app.
		if (getIntent().getIntExtra("isBrowser", 0) == 1) {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			// Finishing and returning here skips inflating the layout, so this activity leaves no
			// screen behind the opened viewer.
			finish();
			return;
		}
		setContentView(ResourcesUtil.getLayoutId(this, "raltato_push_webview"));
		WebView web = (WebView) findViewById(ResourcesUtil.getViewID(this, "raltato_push_webview"));
		web.getSettings().setJavaScriptEnabled(true);
		web.setWebViewClient(new WebViewClient());
		web.loadUrl(url);
		findViewById(ResourcesUtil.getViewID(this, "raltato_notice_iv_close")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
