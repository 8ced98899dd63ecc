/*
 * Routes the WebView's JavaScript alert, confirm and prompt dialogs to the owning PayActivity's
 * popup. It also mirrors page load progress and the page title into that activity's progress bar
 * and title view. Every callback works on the one PayActivity given at construction and reads its
 * progressBar and payTitle fields directly.
 */
package com.bellanix.pay;

import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * H5的一些支持方法放在这里
 */
class LjWebChromeClient extends WebChromeClient {
    final PayActivity payActivity;
    LjWebChromeClient(PayActivity p){
        payActivity=p;
    }
    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult myres) {
        // Returning true tells the WebView that the dialog is handled here, so the popup must
        // confirm or cancel myres. If showing the popup throws, the default WebView alert runs
        // instead.
        try {
            payActivity.showJsPopWindow(myres, message, "确定", "");
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return super.onJsAlert(view, url, message, myres);
    }

    @Override
    public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
        try {
            // Unlike the alert, this passes a second text, and it falls back to the default dialog
            // if the popup fails.
            payActivity.showJsPopWindow(result, message, "确定", "取消");
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return super.onJsConfirm(view, url, message, result);
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        try {
            payActivity.showJsPopWindow(result, message, "确定", "取消");
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return super.onJsPrompt(view, url, message, defaultValue, result);
    }

    /**
     * WebView 进度变化时回调
     */
    @Override
    public void onProgressChanged(WebView webView, int i) {
        super.onProgressChanged(webView, i);
        payActivity.progressBar.setProgress(i);

        // Progress 99 already counts as loaded: at 99 or 100 the bar is hidden, and at 98 it is
        // shown again.
        if (i >= 99) {
            payActivity.progressBar.setVisibility(View.GONE);
        } else {
            payActivity.progressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 获取H5页面的标题
     *
     * @param view  WebView控件
     * @param title 标题
     */
    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        String newTitle = title;
        // Titles that contain "http", such as a bare page URL, are replaced by a fixed title.
        if (title.contains("http")) {
            newTitle = "游娱玩后付";
        }
        payActivity.payTitle.setText(newTitle);
    }

}
