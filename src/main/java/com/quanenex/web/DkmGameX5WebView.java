/*
 * Same setup as the system variant, but on Tencent's X5 WebView classes: JavaScript, DOM and
 * database storage enabled, plus a default WebViewClient so pages load in the view.
 */
package com.quanenex.web;

import android.app.Activity;
import android.util.AttributeSet;

import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * H5 游戏的腾讯 X5 WebView
 */
public class DkmGameX5WebView extends WebView {

	public DkmGameX5WebView(Activity activity, AttributeSet attrs) {
		super(activity, attrs);
		WebSettings settings = getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setDatabaseEnabled(true);
		setWebViewClient(new WebViewClient());
	}
}
