/*
 * Wraps a single game web view, either a DkmGameX5WebView or a DkmGameSystemWebView, behind one
 * shared instance, and also manages a loading spinner dialog. getWebView must run first: it builds
 * the view, stores it in mWebView and records which kind was chosen. Each later lifecycle, cache,
 * history or loading call checks the stored view's concrete type and forwards to it. Before any
 * view exists those forwarding calls do nothing, because an instanceof test on null is false. The
 * dialog is created and shown separately, and is kept for reuse across calls.
 */
package com.quanenex.web;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import cc.sylerel.framework.util.AKLogUtil;

/***
 * 管理封装一套webView，兼容X5和系统WebView
 *
 *
 */
public class DkmGameWebViewManager {
    /**
     * Created lazily by getInstance, so all callers share one manager and therefore the same view
     * and dialog.
     */
    private static DkmGameWebViewManager instance;
    private ProgressDialog mLoadingDLg;
    private boolean isX5Init=false;
    /**
     * Holds the view most recently returned by getWebView; a later call replaces it, so the
     * forwarding methods act only on the newest view.
     */
    private ViewGroup mWebView;
    private Activity mActivity;
    public static int DKM_WEB_HIDE_BG_DELAY_TIME = 3;

    public static DkmGameWebViewManager getInstance() {
        if (instance == null) {
            instance = new DkmGameWebViewManager();
        }
        return instance;
    }


    public void clearCache(boolean clearCache) {
        if (mWebView instanceof DkmGameX5WebView) {
            ((DkmGameX5WebView) mWebView).clearCache(clearCache);
        } else if (mWebView instanceof DkmGameSystemWebView) {
            ((DkmGameSystemWebView) mWebView).clearCache(clearCache);
        }
    }

    public void clearHistory() {
        if (mWebView instanceof DkmGameX5WebView) {
            ((DkmGameX5WebView) mWebView).clearHistory();
        } else if (mWebView instanceof DkmGameSystemWebView) {
            ((DkmGameSystemWebView) mWebView).clearHistory();
        }
    }


    /**
     * Builds or reuses the spinner on the UI thread and shows it only if it is not already
     * visible, so two calls in a row show one dialog.
     */
    public void createDialog(final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A dialog belongs to its owner activity, so a new one is built when none exists
                // or when a different activity asks; the same activity reuses the old one.
                if (mLoadingDLg == null || mLoadingDLg.getOwnerActivity() != activity) {
                    mLoadingDLg = new ProgressDialog(activity, AlertDialog.THEME_DEVICE_DEFAULT_DARK);
                    mLoadingDLg.setOwnerActivity(activity);
                    mLoadingDLg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    // The window or its attributes may be absent; the 0.9 alpha is applied only
                    // when both exist, which leaves the dialog slightly see-through.
                    Window dialogWindow = mLoadingDLg.getWindow();
                    WindowManager.LayoutParams lp;
                    if (dialogWindow != null) {
                        lp = dialogWindow.getAttributes();
                    } else {
                        lp = null;
                    }
                    if (lp != null) {
                        lp.alpha = 0.9f;
                    }
                    if (dialogWindow != null) {
                        dialogWindow.setAttributes(lp);
                    }
                    mLoadingDLg.setMessage("加载中，请等待...");
                    // The back key can dismiss the spinner, but a tap outside it cannot.
                    mLoadingDLg.setCancelable(true);
                    mLoadingDLg.setCanceledOnTouchOutside(false);
                }
                if (!mLoadingDLg.isShowing()) {
                    mLoadingDLg.show();
                }
            }
        });
    }

    public void destroy() {
        if (mWebView instanceof DkmGameX5WebView) {
            ((DkmGameX5WebView) mWebView).destroy();
        } else if (mWebView instanceof DkmGameSystemWebView) {
            ((DkmGameSystemWebView) mWebView).destroy();

        }
    }

    public void onPause() {
        if (mWebView instanceof DkmGameX5WebView) {
            ((DkmGameX5WebView) mWebView).onPause();
        } else if (mWebView instanceof DkmGameSystemWebView) {
            ((DkmGameSystemWebView) mWebView).onPause();

        }
    }

    public void onResume() {
        if (mWebView instanceof DkmGameX5WebView) {
            ((DkmGameX5WebView) mWebView).onResume();
        } else if (mWebView instanceof DkmGameSystemWebView) {
            ((DkmGameSystemWebView) mWebView).onResume();

        }
    }

    public void dismissDlg() {
        if (mLoadingDLg != null) {
            mLoadingDLg.dismiss();
        }
    }

    /**
     * isInit picks the engine: true builds the X5 view and false builds the system view. Either
     * way the flag is stored for isX5Init, and the new view replaces any earlier one in mWebView.
     */
    public ViewGroup getWebView(Activity activity, boolean isInit) {
        this.isX5Init=isInit;
        mActivity=activity;
        AKLogUtil.i("start getWebView, isX5Init:" + isX5Init);
        if (isInit) {
            mWebView = new DkmGameX5WebView(mActivity, null);
            AKLogUtil.i("getWebView => GameX5WebView");

        } else {
            mWebView = new DkmGameSystemWebView(mActivity, null);
            AKLogUtil.i("getWebView => GameSystemWebView");
        }
        return mWebView;
    }
    public boolean isX5Init(){
        return isX5Init;
    }
    public void loadDataWithBaseURL(Object baseUrl, String data, String mimeType, String encoding, Object historyUrl) {
        if (mWebView instanceof DkmGameX5WebView) {
            ((DkmGameX5WebView) mWebView).loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
        } else if (mWebView instanceof DkmGameSystemWebView) {
            ((DkmGameSystemWebView) mWebView).loadDataWithBaseURL(null, "", "text/html", "utf-8", null);

        }
    }

    /**
     * Unlike the other forwarding methods, this one logs an error instead of silently skipping
     * when no view has been created yet.
     */
    public void loadUrl(String url) {
        if(mWebView==null){
            AKLogUtil.e("mWebView is NULL , load url failed!");
        }else {
            AKLogUtil.i("gameView will load url: " + url);
            if (mWebView instanceof DkmGameX5WebView) {
                AKLogUtil.i("getWebView => GameX5WebView,start loadUrl");
                ((DkmGameX5WebView) mWebView).loadUrl(url);
            } else if (mWebView instanceof DkmGameSystemWebView) {
                AKLogUtil.i("getWebView => GameSystemWebView,start loadUrl");
                ((DkmGameSystemWebView) mWebView).loadUrl(url);
            }
        }

    }

    public void reload() {
        if (mWebView instanceof DkmGameX5WebView) {
            ((DkmGameX5WebView) mWebView).reload();
        } else if (mWebView instanceof DkmGameSystemWebView) {
            ((DkmGameSystemWebView) mWebView).reload();
        }
    }

    public void stopLoading() {
        if (mWebView instanceof DkmGameX5WebView) {
            ((DkmGameX5WebView) mWebView).stopLoading();
        } else if (mWebView instanceof DkmGameSystemWebView) {
            ((DkmGameSystemWebView) mWebView).stopLoading();
        }
    }
    /**
     * Returns the stored view without creating one, so it is null until getWebView has run.
     */
    public ViewGroup getWebview(){
        return mWebView;
    }
}
