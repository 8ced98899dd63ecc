/*
 * Shows a payment-success dialog whose body is a WebView loading an SDK page URL built from the
 * stored uid and token. It falls back to a default image when that URL is empty or the page
 * reports an error. Page starts and finishes toggle a loading image, and each page start records
 * its URL in mPageUrl. A JavaScript bridge lets the page ask the app to open a web screen or a
 * browser, or to launch or download an app, but only while the current page is on the same host as
 * the loaded URL. Showing the dialog reports RESULT_PAY_SUCCESS to the SDK result callback, and
 * dismissing it clears the shared pay type.
 */
package cc.sylerel.framework.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebSettings.RenderPriority;
import android.webkit.WebSettings.ZoomDensity;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import cc.sylerel.framework.AkSDKConfig;
import cc.sylerel.framework.updateplugin.entity.ExportDownloadEntity;
import cc.sylerel.framework.util.AKLogUtil;
import cc.sylerel.framework.util.ResourcesUtil;
import cc.sylerel.framework.util.StringUtil;
import cc.sylerel.framework.util.ToastUtil;
import cc.sylerel.framework.util.dkmHttp;
import cc.sylerel.framework.utils.ComUtil;
import cc.sylerel.openapi.AkSDK;
import cc.sylerel.publicclass.download.DownloadManagerProxy;

import org.json.JSONObject;

public class PaySuccessDialog extends BaseDialog {
    private ImageView raltato_recharge_success_loading;
    private ImageView sylerel_recharge_success_default_iv;
    private WebView mWebView;
    private String loadUrl = "";
    /**
     * Written in onPageStarted on the UI thread and read in forward, which the WebView calls on
     * its own bridge thread, hence volatile. It stays empty until the first page starts, so
     * forward ignores any call made before then.
     */
    private volatile String mPageUrl = "";//当前页面地址，只有SDK自己的页面可调用js接口

    private JSONObject mJsonObj = null;

    /**
     * isShareAllow only picks the title image: true keeps "dkm_recharge_title_bg", and false swaps
     * in "dkm_recharge_title_bg_successed".
     */
    public PaySuccessDialog(Context context, boolean isShareAllow) {
        super(context);

        // If this comes back empty, the end of the constructor skips loading and shows the default
        // image instead of the WebView.
        loadUrl = dkmHttp.SdkOpenUrl(AkSDKConfig.sUid, AkSDKConfig.sToken, "paysuccess");

        View view = View.inflate(context, ResourcesUtil.getLayoutId(context, "dkm_layout_recharge_success"), null);

        // Kept for case 3 of forward, which builds launch intents from it.
        pm = context.getPackageManager();
        ImageView iv_dkm_recharge_title = (ImageView) view.findViewById(ResourcesUtil.getViewID(context, "iv_dkm_recharge_title"));
        Activity act = AkSDK.getInstance().getActivity();
        // Decoded with the resources of the SDK's current activity, while the id is looked up
        // through the dialog's context.
        Bitmap bitmap = BitmapFactory.decodeResource(act.getResources(), ResourcesUtil.getDrawableId(context, "dkm_recharge_title_bg"));
        if (!isShareAllow) {
            bitmap = BitmapFactory.decodeResource(act.getResources(), ResourcesUtil.getDrawableId(context, "dkm_recharge_title_bg_successed"));
        }
        iv_dkm_recharge_title.setImageBitmap(bitmap);

        raltato_recharge_success_loading = (ImageView) view.findViewById(ResourcesUtil.getViewID(context, "raltato_recharge_success_loading"));
        sylerel_recharge_success_default_iv = (ImageView) view.findViewById(ResourcesUtil.getViewID(context, "sylerel_recharge_success_default_iv"));
        mWebView = (WebView) view.findViewById(ResourcesUtil.getViewID(context, "sylerel_recharge_success_webview"));

        // Any failure while setting the loading animation drawable is only printed, and the dialog
        // is still built.
        try {
            raltato_recharge_success_loading.setImageResource(context.getResources().getIdentifier("dkm_menu_web_ani_list_loading", "drawable", context.getPackageName()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        view.findViewById(ResourcesUtil.getViewID(context, "rl_recharge_center_sure")).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });
        setContentView(view);
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setSupportMultipleWindows(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setAppCacheEnabled(false);
        // Caching is turned off here and again further down, so each show fetches the page from
        // the network.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setUseWideViewPort(false);
        webSettings.setLoadWithOverviewMode(false);
        webSettings.setRenderPriority(RenderPriority.HIGH);
        //设置webview的缩放级别
        int dens = context.getResources().getDisplayMetrics().densityDpi;
        ZoomDensity mDensity = ZoomDensity.MEDIUM;
        // Maps screen density to a zoom level: 120 dpi (low) gives CLOSE, 160 dpi (medium) gives
        // MEDIUM, and any other value, such as 480 dpi, gives FAR. The initial MEDIUM is therefore
        // always overwritten.
        switch (dens) {
            case DisplayMetrics.DENSITY_LOW:
                mDensity = ZoomDensity.CLOSE;
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                mDensity = ZoomDensity.MEDIUM;
                break;
            default:
                mDensity = ZoomDensity.FAR;
                break;
        }
        webSettings.setDefaultZoom(mDensity);
        // These version checks guard settings that only exist from the named API levels onward.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            webSettings.setAllowContentAccess(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            webSettings.setAllowFileAccessFromFileURLs(true);
        webSettings.setAppCacheEnabled(false);
        // Images load automatically only on KitKat and above; older versions start with image
        // loading off.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webSettings.setLoadsImagesAutomatically(true);
        } else {
            webSettings.setLoadsImagesAutomatically(false);
        }

        // The client below records the current page URL, drives the loading image and routes link
        // clicks.
        mWebView.setWebViewClient(new WebViewClientImpl());
        // 建立js插口以及打开其他页面的方法实现类
        mWebView.addJavascriptInterface(
                new DkmSdkPaySuccessJsplugin() {

                    // The anonymous subclass supplies the working forward, which page scripts
                    // reach under the name "webpaysuccessplugin".
                    @JavascriptInterface
                    public void forward(String url, int type, String packageName) {
                        // If mPageUrl is still empty, getHost returns null and the call is
                        // ignored, as it is for an empty url. Otherwise the current page must
                        // share its host with loadUrl, so a page from another site reached through
                        // a link cannot use the bridge.
                        String host = Uri.parse(mPageUrl).getHost();
                        if (StringUtil.isEmpty(url) || host == null || !host.equals(Uri.parse(loadUrl).getHost()))
                            return;
                        // Type 1 opens an in-SDK web activity found by class name, type 3 launches
                        // or downloads an app, and type 2 or any unknown value opens url in an
                        // external viewer.
                        switch (type) {
                            // 打开SDK的web窗口
                            case 1:
                                try {
                                    // The class is loaded by name, so if it is absent the
                                    // exception is printed and nothing opens.
                                    Class web = Class.forName("com.obbenex.sdk.activity.DkmGoWebsiteActivity");
                                    Intent intent = new Intent();
                                    intent.setClass(mContext, web);
                                    intent.putExtra("url", url);
                                    mContext.startActivity(intent);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                break;

                            //跳第三方浏览器
                            case 2:
                                try {
                                    Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                                    // NEW_TASK lets the dialog's context start the activity even
                                    // when that context is not an Activity.
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    mContext.startActivity(intent);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                break;

                            //启动已安装的应用，未安装则下载
                            case 3:
                                try {
                                    // With no package name there is nothing to check, so url is
                                    // downloaded at once. With a name, an installed app is
                                    // launched and a missing one is downloaded from url.
                                    if (!StringUtil.isEmpty(packageName)) {
                                        boolean isInstall = ComUtil.isAppInstalled(mContext, packageName);
                                        if (isInstall) {
                                            // Any exception here, such as when the package has no
                                            // launch intent, is caught below and only printed.
                                            Intent intent = pm.getLaunchIntentForPackage(packageName);
                                            intent.addCategory(Intent.CATEGORY_LAUNCHER);
                                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                                            mContext.startActivity(intent);
                                        } else {
                                            ToastUtil.showToast(AkSDK.getInstance().getActivity(), "开始下载.....");
                                            DownloadManagerProxy.startDownload(url, true, ExportDownloadEntity.TYPE_ALL, 0L, "", "");
                                        }
                                    } else {
                                        ToastUtil.showToast(AkSDK.getInstance().getActivity(), "开始下载.....");
                                        DownloadManagerProxy.startDownload(url, true, ExportDownloadEntity.TYPE_ALL, 0L, "", "");
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                break;
                            default:
                                try {
                                    Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    mContext.startActivity(intent);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                break;
                        }
                    }
                }, DkmSdkPaySuccessJsplugin.ANDROIDJSPLUG);

        // An empty loadUrl leaves nothing to load, so the default image takes the WebView's place,
        // just as it does on a load error.
        if (!StringUtil.isEmpty(loadUrl)) {
            mWebView.loadUrl(loadUrl);
        } else {
            mWebView.setVisibility(View.GONE);
            sylerel_recharge_success_default_iv.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Set this before show(), which hands it, or null, to the success callback.
     */
    public void setSuccessJsonObj(JSONObject obj) {
        mJsonObj = obj;
    }

    @Override
    public void show() {
        super.show();
        // Reported on every show, so showing the same dialog twice reports success twice.
        AkSDK.getInstance().getResultCallback().onResult(AkSDK.RESULT_PAY_SUCCESS, mJsonObj);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Same reset as the failure dialog performs, so no stale pay type remains once the dialog
        // closes.
        NativePayDialoger.sNowPayType = "";
    }

    /**
     * 禁用back键
     */
    @Override
    public void onBackPressed() {

    }

    /**
     * Assigned in the constructor, before the page can call the bridge.
     */
    private PackageManager pm;

    /**
     * 网页与app交互的js接口方法类
     *
     */
    class DkmSdkPaySuccessJsplugin {
        /**
         * Name under which page scripts see the object, for example
         * window.webpaysuccessplugin.forward(url, 2, "").
         */
        public static final String ANDROIDJSPLUG = "webpaysuccessplugin";

        /**
         * Empty base method; the constructor registers an anonymous subclass whose forward does
         * the work.
         */
        @JavascriptInterface
        public void forward(String url, int type, String packageName) {
        }

    }

    /**
     * the main web client of H5
     */
    final class WebViewClientImpl extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            AKLogUtil.d("shouldOverrideUrlLoading : " + url);

            // Returning true keeps the WebView from loading the url itself. Only http(s) links
            // that do not end in .apk defer to the base client and load in place.
            boolean ret = true;
            if (url.startsWith("http") || url.startsWith("https")) {
                // 如果最后是个apk，那么就下载，不用打开了
                if (url.endsWith(".apk")) {
                    closeLoadingDialog();
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent("android.intent.action.VIEW", uri);
                    view.getContext().startActivity(intent);
                } else {
                    ret = super.shouldOverrideUrlLoading(view, url);
                }
            } else {
                // Any other scheme, such as a custom app link, goes to the system through a VIEW
                // intent. If nothing handles it, the exception is printed and the WebView stays on
                // its current page.
                try {
                    Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    view.getContext().startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return ret;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            closeLoadingDialog();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Recorded before the bridge's host check reads it, so navigating to another host
            // disables forward from that point on.
            mPageUrl = url;
            showLoadingDialog();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description,
                                    String failingUrl) {

            // Replaces the whole WebView with the default image, and the page is not retried.
            showErrorPage();
        }
    }

    /**
     * Wrapped in a try so that a failure while toggling the views is only printed.
     */
    protected void showErrorPage() {
        try {
            mWebView.setVisibility(View.GONE);
            sylerel_recharge_success_default_iv.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showLoadingDialog() {
        // The null check covers a layout that lacks the loading view; closeLoadingDialog checks
        // the same way.
        if (raltato_recharge_success_loading != null) {
            raltato_recharge_success_loading.setVisibility(View.VISIBLE);
        }
    }

    private void closeLoadingDialog() {
        if (raltato_recharge_success_loading != null) {
            raltato_recharge_success_loading.setVisibility(View.GONE);
        }
    }
}
