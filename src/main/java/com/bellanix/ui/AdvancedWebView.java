/*
 * WebView subclass that makes the protected computeVerticalScrollRange public, so outside code can
 * read the content height.
 */
package com.bellanix.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * 支付页面的 WebView，开放滚动范围供页面加载完后滚动
 */
public class AdvancedWebView extends WebView {
	public AdvancedWebView(Context context) {
		super(context);
	}

	public AdvancedWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public int computeVerticalScrollRange() {
		return super.computeVerticalScrollRange();
	}
}
