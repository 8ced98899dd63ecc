/*
 * Exposes methods that script in an embedded web page can call through the WebView JavaScript
 * bridge; errorBackGame is the one that acts, hiding the progress bar on the SDK's current
 * activity.
 */
package cc.sylerel.notice;

import android.webkit.JavascriptInterface;

import cc.sylerel.framework.util.ProgressBarUtil;
import cc.sylerel.openapi.AkSDK;

/**
 * 通用h5页面里包含的插件
 */
public class NoticeJsplugin {

    public static final String ANDROIDJSPLUG = "androidNoticeJSPlug";
    private static final String TAG = NoticeJsplugin.class.getSimpleName();

    /**
     * 网页跳转
     * @param forwardUrl 跳转的链接
     * @param openType 跳转方式，1表示网游内置打开，2表示手机系统内置打开,3下载
     */
    @JavascriptInterface
    public void forward(String forwardUrl, int openType ,String pkg) {

    }

    /**
     * 继续游戏
     */
    @JavascriptInterface
    public void backGame() {

    }
    /**
     * 错误继续游戏
     */
    @JavascriptInterface
    public void errorBackGame() {
        // Called from page script on the WebView's bridge thread, not the main thread.
        ProgressBarUtil.hideProgressBar(AkSDK.getInstance().getActivity());

    }
}
