/*
 * Platform WebView for an H5 game with JavaScript, DOM storage and database storage enabled. A
 * default WebViewClient loads navigated pages inside the view instead of passing them to a
 * browser.
 */
package com.quanenex.web;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * H5 游戏的系统 WebView
 */
public class DkmGameSystemWebView extends WebView {

	@SuppressLint("SetJavaScriptEnabled")
	public DkmGameSystemWebView(Activity activity, AttributeSet attrs) {
		super(activity, attrs);
		WebSettings settings = getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setDatabaseEnabled(true);
		setWebViewClient(new WebViewClient());
	}
}
