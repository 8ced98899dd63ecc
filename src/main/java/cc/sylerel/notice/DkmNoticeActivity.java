/*
 * Shows one web page, set through setWebUrl, inside a view that is shown and dismissed like a
 * dialog, and lets that page's script call back into native code. setWebUrl must come before show,
 * because onCreate loads noticeUrl as soon as the view is created. MyWebViewClient records each
 * page's URL in mPageUrl as it starts loading, and the forward bridge call acts only while that
 * page's host matches noticeUrl's host. openScheme can open a nested instance kept in noticeDlg,
 * and every closing path dismisses that nested instance and clears the reference.
 */
package cc.sylerel.notice;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebSettings.RenderPriority;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cc.sylerel.framework.util.AKLogUtil;
import cc.sylerel.framework.util.ProgressBarUtil;
import cc.sylerel.framework.util.ResourcesUtil;
import cc.sylerel.framework.util.StringUtil;
import cc.sylerel.framework.util.ToastUtil;
import cc.sylerel.framework.utils.ComUtil;
import cc.sylerel.openapi.AkSDK;
import cc.sylerel.publicclass.download.DownloadManagerProxy;
import com.sylerel.push.AkBaseActivity;

/**
 * 内部通用h5网页
 */
public class DkmNoticeActivity extends AkBaseActivity {

	private WebView mWebView;
	/**
	 * This is the page loaded in onCreate, and its host is the one forward() requires of the
	 * current page. It is empty until setWebUrl is called.
	 */
	private String noticeUrl = "";
	/**
	 * Written in onPageStarted and read by bridge calls, which the WebView runs on a separate
	 * thread, so volatile keeps the latest value visible to them.
	 */
	private volatile String mPageUrl = "";//当前页面地址，只有公告自己的页面可调用js接口
	/**
	 * The SDK's current activity, taken in onCreate; it starts every outgoing intent and supplies
	 * the PackageManager.
	 */
	private Activity mAct = null;
	private PackageManager pm;
	/**
	 * The nested instance opened by openScheme "openwin". The closing paths dismiss it and then
	 * set it to null.
	 */
	DkmNoticeActivity noticeDlg = null;
	public DkmNoticeActivity(Context context) {
		super(context);
	}
	public DkmNoticeActivity(Context context, int Style) {
		super(context, Style);
	}
	@SuppressLint({ "SetJavaScriptEnabled", "NewApi" }) @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout and WebView are looked up by resource name through ResourcesUtil, not through
		// R ids.
		setContentView(ResourcesUtil.getLayoutId(mContext, "dkmnew_notice_h5"));
		mAct = AkSDK.getInstance().getActivity();
		pm = mAct.getPackageManager();
		mWebView = (WebView) findViewById(ResourcesUtil.getViewID(mContext, "sylerel_notice_webview"));
		WebSettings webSetting = mWebView.getSettings();
		webSetting.setSupportMultipleWindows(true);
		// JavaScript must be on for the page to reach the bridge object registered below.
		webSetting.setJavaScriptEnabled(true);
		webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
		webSetting.setAllowFileAccess(true);
		webSetting.setAppCacheEnabled(false);
		webSetting.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webSetting.setDomStorageEnabled(true);
		webSetting.setDatabaseEnabled(true);
		webSetting.setUseWideViewPort(false);
		webSetting.setLoadWithOverviewMode(false);
		webSetting.setRenderPriority(RenderPriority.HIGH);
		DisplayMetrics metrics = mAct.getResources().getDisplayMetrics();
		int mDensity = metrics.densityDpi;
		// The default zoom follows screen density. For example, 120 dpi (LOW) gives CLOSE, 160 dpi
		// (MEDIUM) gives MEDIUM, and any other value, such as 240 or 480, gives FAR.
		switch (mDensity) {
			case DisplayMetrics.DENSITY_LOW:
				webSetting.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
				break;
			case DisplayMetrics.DENSITY_MEDIUM:
				webSetting.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
				break;
			default:
				webSetting.setDefaultZoom(WebSettings.ZoomDensity.FAR);
				break;
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			webSetting.setAllowContentAccess(true);
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			webSetting.setAllowFileAccessFromFileURLs(true);
		}
		webSetting.setAppCacheEnabled(false);

		// Images load automatically only on API 19 and up; on older versions they are turned off.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// 设置加载与Web融合并优先加载的图像
			webSetting.setLoadsImagesAutomatically(true);
		} else {
			// 设置不加载图像图像
			webSetting.setLoadsImagesAutomatically(false);
		}
		mWebView.setWebViewClient(new MyWebViewClient());
		// A fully transparent background lets the dialog's own layout show behind the page.
		mWebView.setBackgroundColor(0x00000000);
		// The bridge is exposed to page script under the name NoticeJsplugin.ANDROIDJSPLUG.
		mWebView.addJavascriptInterface(new NoticeJsplugin() {
			@Override @JavascriptInterface
			public void backGame() {
				DkmNoticeActivity.this.dismiss();
				if(noticeDlg != null){
					noticeDlg.dismiss();
				}
				noticeDlg = null;
			}
			@Override @JavascriptInterface
			public void errorBackGame() {
				// Unlike backGame, this first hides the SDK progress bar, then closes this view
				// and any nested one.
				ProgressBarUtil.hideProgressBar(AkSDK.getInstance().getActivity());
				DkmNoticeActivity.this.dismiss();
				if(noticeDlg != null){
					noticeDlg.dismiss();
				}
				noticeDlg = null;
			}
			@Override @JavascriptInterface
			public void forward(final String forwardUrl, final int openType, final String pkg) {
				// If noticeUrl's host is A and the page has since moved to host B, the call is
				// silently ignored. An empty forwardUrl or an unparsable current page (null host)
				// is ignored as well.
				String host = Uri.parse(mPageUrl).getHost();
				if(!StringUtil.isEmpty(forwardUrl) && host != null && host.equals(Uri.parse(noticeUrl).getHost())){
					// openType 1 opens the in-game web activity, 2 opens the system viewer, and 3
					// launches or downloads an app. Any other value behaves like 2.
					switch(openType){
						//默认游戏内置打开
						case 1:
							try{
								// The target activity is loaded by class name at runtime. If it
								// cannot be found, the exception is logged and nothing opens.
								Class<?> clazz = Class.forName("com.obbenex.sdk.activity.DkmGoWebsiteActivity");
								Intent intent = new Intent();
								intent.setClass(mAct, clazz);
								intent.putExtra("url", forwardUrl);
								mAct.startActivity(intent);
							}catch(Exception e){
								e.printStackTrace();
							}
							break;
						//手机系统内打开
						case 2:
							try{
								Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(forwardUrl));
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								mAct.startActivity(intent);
							}catch(Exception e){
								e.printStackTrace();
							}
							break;
						case 3:
							try{
								// With a package name, an installed app is launched and a missing
								// one is downloaded from forwardUrl over mobile or Wi-Fi. With no
								// package name, the file is always downloaded.
								if(!StringUtil.isEmpty(pkg)){
									if(ComUtil.isAppInstalled(mAct, pkg) == false){
										ToastUtil.showToast(AkSDK.getInstance().getActivity(), "开始下载.....");
										DownloadManagerProxy.startDownload(forwardUrl, true, DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI, 0, "", "");
									}else{
										// getLaunchIntentForPackage returns null for a package
										// without a launcher entry. The exception that follows is
										// caught below and only logged.
										Intent mAsd = pm.getLaunchIntentForPackage(pkg);
										mAsd.addCategory(Intent.CATEGORY_LAUNCHER);
										mAsd.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
										mAct.startActivity(mAsd);
									}
								}else{
									ToastUtil.showToast(AkSDK.getInstance().getActivity(), "开始下载.....");
									DownloadManagerProxy.startDownload(forwardUrl, true, DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI, 0, "", "");
								}
							}catch(Exception e){
								e.printStackTrace();
							}
							break;
						default:
							try{
								Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(forwardUrl));
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								mAct.startActivity(intent);
							}catch(Exception e){
								e.printStackTrace();
							}
							break;
					}
				}
			}
		}, NoticeJsplugin.ANDROIDJSPLUG);
		mWebView.setWebChromeClient(new WebChromeClient());
		showLoadingDialog();
		mWebView.loadUrl(noticeUrl);
	}
	/**
	 * Must be called before show, since onCreate reads noticeUrl once.
	 */
	public void setWebUrl(String url){
		noticeUrl = url;
	}
	public String getWebUrl(){
		return noticeUrl;
	}
	/**
	 * Dispatches on the host part of a custom URL. "openwin" opens a nested instance on the "url"
	 * query parameter, and "closewin" closes only the nested one. "back", "successBack",
	 * "errorBack" and "cancelBack" close both, "redo" closes only this one, and any other host
	 * does nothing.
	 */
	public void openScheme(final WebView web, String urlstr) {
		Uri url = Uri.parse(urlstr);
		if (url != null) {
			String TAG = "wapPaymentActivity";
			Log.e(TAG, "url: " + url.toString());
			String scheme = url.getScheme();
			Log.e(TAG, "scheme: " + scheme);
			String host = url.getHost();
			Log.e(TAG, "host: " + host);
			switch (host) {
				case "openwin":
					noticeDlg = new DkmNoticeActivity(mContext);
					String opeurl = url.getQueryParameter("url");
					noticeDlg.setWebUrl(opeurl);
					noticeDlg.show();
					break;
				case "closewin":
					if(noticeDlg != null){
						noticeDlg.dismiss();
					}
					noticeDlg = null;
					break;
				case "back":
					DkmNoticeActivity.this.dismiss();
					if(noticeDlg != null){
						noticeDlg.dismiss();
					}
					noticeDlg = null;
					break;
				case "successBack":
					DkmNoticeActivity.this.dismiss();
					if(noticeDlg != null){
						noticeDlg.dismiss();
					}
					noticeDlg = null;
					break;
				case "errorBack":
					DkmNoticeActivity.this.dismiss();
					if(noticeDlg != null){
						noticeDlg.dismiss();
					}
					noticeDlg = null;
					break;
				case "cancelBack":
					DkmNoticeActivity.this.dismiss();
					if(noticeDlg != null){
						noticeDlg.dismiss();
					}
					noticeDlg = null;
					break;
				case "redo":
					DkmNoticeActivity.this.dismiss();
					break;
			}
		}
	}
	private void showLoadingDialog() {
		
	}
	private void closeLoadingDialog() {
		
	}
	final class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			AKLogUtil.d("shouldOverrideUrlLoading : " + url);
			// Any URL not starting with "http", which also covers "https", such as a "tel:" link,
			// goes to the system as a VIEW intent. Returning true stops the WebView from loading
			// it, and if no app handles it the exception is only logged.
			if (!url.startsWith("http") && !url.startsWith("https")) {
				try {
					Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					view.getContext().startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return true;
			}
			// URLs of .apk files are handed to the system viewer instead of being loaded in the
			// page.
			if (url.endsWith(".apk")) {
				closeLoadingDialog();
				Uri uri = Uri.parse(url);
				Intent intent = new Intent("android.intent.action.VIEW", uri);
				view.getContext().startActivity(intent);
				return true;
			}
			// Any URL containing "type=none" closes this view through onBackPressed instead of
			// loading.
			if (url.contains("type=none")) {
				onBackPressed();
				return true;
			}
			// Other http(s) URLs load normally in the WebView.
			return super.shouldOverrideUrlLoading(view, url);
		}
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			closeLoadingDialog();
		}
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			// Recording the URL at page start means forward() checks the page actually being
			// shown, including after a redirect or link.
			mPageUrl = url;
		}
	}
	/**
	 * Back closes the whole view rather than stepping back through the WebView's history.
	 */
	@Override public void onBackPressed() {
		closeLoadingDialog();
		DkmNoticeActivity.this.dismiss();
	}
	@Override public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed here so that only onBackPressed handles it.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBackPressed();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	@Override protected void onStop() {
		super.onStop();
	}
	/**
	 * Logs each JavaScript alert, confirm and prompt message, then leaves the default handling
	 * unchanged.
	 */
	class MyWebChromeClient extends WebChromeClient {
		@Override public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
			AKLogUtil.d("onJsAlert message = " + message);
			return super.onJsAlert(view, url, message, result);
		}
		@Override public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
			AKLogUtil.d("onJsConfirm message = " + message);
			return super.onJsConfirm(view, url, message, result);
		}
		@Override public boolean onJsPrompt(WebView view, String url, String message,String defaultValue, JsPromptResult result) {
			AKLogUtil.d("onJsPrompt message = " + message);
			return super.onJsPrompt(view, url, message, defaultValue, result);
		}
	}
}
