/*
 * Runs one payment for a caller whose ResultListener start() stores in a static field. On its
 * first resume the activity either loads the PayBean's web address into a JavaScript-enabled
 * WebView or passes the order parameters to an external app's activity; on later resumes in the
 * second mode it queries the result. In web mode the WebViewClient sends non-http schemes to other
 * activities, records http(s) pages in webHistoryPath and injects a stylesheet after each page.
 * Two JavaScript interfaces let the page report status, request app or location data and open
 * other apps. Back presses walk WebView history until a final status is set, otherwise a confirm
 * dialog leads to queryPayResult, which reports and finishes.
 */
package com.bellanix.pay;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bellanix.tools.JoyLog;
import com.bellanix.tools.JoyToast;
import com.bellanix.ui.AdvancedWebView;
import com.bellanix.ui.IdUtil;
import com.bellanix.ui.JoyLoadding;
import com.bellanix.utils.JoyDevices;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PayActivity extends Activity {
	/**
	 * Static, so it is shared by every instance; each start() call replaces it, and results go to
	 * whichever listener was stored last. Null is allowed and every caller checks for it.
	 */
	static ResultListener listener = null;
	Activity activity;
	JoyLoadding loadding;
	PayBean mPayBean;
	private View payBack;
	private View payBar;
	private View payContent;
	private TextView payDone;
	TextView payTitle;
	AdvancedWebView payWebView;
	ProgressBar progressBar;
	private String backUrl = "";
	/**
	 * Stays empty until updatePay sets it; onBackPressed finishes at once when it is "success",
	 * "failed" or "processing".
	 */
	String payCompleteStatus = "";
	/**
	 * Holds http(s) pages seen by the WebViewClient, plus an empty entry after each load error;
	 * updatePay clears it.
	 */
	List<String> webHistoryPath = new ArrayList<String>();

	/**
	 * Addresses containing JoyPay.getUrl() are always appended, while any other address replaces
	 * the last entry if that entry is also outside the base, so a run of outside pages keeps only
	 * its newest entry. Example: [A, X] plus outside Y gives [A, Y], then base page B gives [A, Y,
	 * B]. url must be non-null, because contains is called on it.
	 */
	final void addHistoryUrl(String url) {
		if (url.contains(JoyPay.getUrl())) {
			webHistoryPath.add(url);
		} else {
			if (webHistoryPath.size() > 0
					&& !webHistoryPath.get(webHistoryPath.size() - 1)
							.contains(JoyPay.getUrl())) {
				webHistoryPath.remove(webHistoryPath.size() - 1);
				webHistoryPath.add(url);
			} else {
				webHistoryPath.add(url);
			}

		}
	}

	/**
	 * The same instance is registered with the page and called from Java, by
	 * shouldOverrideUrlLoading and by startYyb's cancel branch.
	 */
	PayActivity.JsBrige jsBrige = new PayActivity.JsBrige();
	/**
	 * While true, onPageFinished wipes the WebView's back history; returnCredit sets it around
	 * loading backUrl.
	 */
	boolean clear = false;

	/**
	 * Only the positive button (code 0) goes on to query and finish; cancelling leaves the page
	 * open.
	 */
	private void close() {
		showDialogConfirm(new DialogResult() {
			@Override
			public void result(int result) {
				if (result == 0) {
					queryPayResult();
				}
			}
		}, "退出支付？", "确定", "取消");
	}

	// reads the status bar height from the internal dimen resource
	private int getStatusBarHeight() {
		Class<?> c = null;
		Object obj = null;
		Field field = null;
		int x = 0;
		int statusBarHeight = 0;
		try {
			c = Class.forName("com.android.internal.R$dimen");
			obj = c.newInstance();
			field = c.getField("status_bar_height");
			x = Integer.parseInt(field.get(obj).toString());
			statusBarHeight = getResources().getDimensionPixelSize(x);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return statusBarHeight;
	}

	/**
	 * Built when the instance is created, so JoyPay.getUrl() is read once per activity.
	 */
	private String cssUrl = JoyPay.getUrl()
			+ "/resource/youleb/css/mypay.css";

	final void hideTitle(WebView view, String url) {

		String tempUrl = cssUrl;
		// The function must be defined by this first load before the second load can call it; it
		// appends a stylesheet link for cssUrl to the document's first child element.
		view.loadUrl("javascript:function hideOther() {"
				+ "var tagHead =document.documentElement.firstChild;"
				+ "var tagStyle = document.createElement(\"link\");"
				+ "tagStyle.setAttribute(\"type\", \"text/css\");"
				+ "tagStyle.setAttribute(\"href\", \"" + tempUrl + "\");"
				+ "tagStyle.setAttribute(\"rel\", \"stylesheet\");"
				+ "var tagHeadAdd = tagHead.appendChild(tagStyle);"
				+ "}");
		view.loadUrl("javascript:hideOther();");
	}

	private void initView() {
		// One listener serves both buttons: back goes through onBackPressed and its history and
		// status rules, and done finishes at once.
		OnClickListener clickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v.getId() == IdUtil.getId(activity, "pay_back")) {
					onBackPressed();
				} else {
					finish();
				}
			}
		};
		payWebView = (AdvancedWebView) findViewById(IdUtil.getId(activity, "pay_webview"));
		payTitle = (TextView) findViewById(IdUtil.getId(activity, "pay_title"));
		payBack = findViewById(IdUtil.getId(activity, "pay_back"));
		payDone = (TextView) findViewById(IdUtil.getId(activity, "pay_done"));
		payContent = findViewById(IdUtil.getId(activity, "pay_content"));
		payBar = findViewById(IdUtil.getId(activity, "pay_bar"));
		progressBar = (ProgressBar) findViewById(IdUtil.getId(activity,
				"pay_webProgress"));
		payDone.setOnClickListener(clickListener);
		payBack.setOnClickListener(clickListener);
		// Starts with the done button hidden and the web content gone until startPayWithWeb shows
		// it.
		setPayDoneText("");
		payContent.setVisibility(View.GONE);
	}

	/**
	 * Called only from startPayWithWeb, so in the external-app mode the WebView gets no client,
	 * settings or JavaScript interfaces.
	 */
	private void initWebView() {
		WebSettings webSettings = payWebView.getSettings();
		webSettings.setDefaultTextEncodingName("UTF-8");
		webSettings.setSaveFormData(false);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);

		String deviceId = JoyDevices
				.getDeviceId((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE));
		String tag = " yybpaysdk " + " deviceId:" + deviceId
				+ " versionNam:" + "1.0.0";
		String userAgent = webSettings.getUserAgentString();

		// The contains check keeps the tag from being appended twice; an empty agent string is
		// replaced by the tag alone.
		if (!TextUtils.isEmpty(userAgent)) {
			if (!userAgent.contains("yybpaysdk")) {
				userAgent = userAgent + tag;
			}
		} else {
			userAgent = tag;
		}
		webSettings.setUserAgentString(userAgent);

		// The page sees two objects: "lajiaomoney" maps to the inner JsBrige, and "joypay" to a
		// separate bridge built with this activity.
		payWebView.addJavascriptInterface(jsBrige, "lajiaomoney");
		payWebView.addJavascriptInterface(new com.bellanix.pay.JsBrige(this), "joypay");
		payWebView.setWebChromeClient(new LjWebChromeClient());
		payWebView.setWebViewClient(new WebViewClient() {

			public void onLoadResource(WebView webView, String url) {
				super.onLoadResource(webView, url);
			}

			public void onPageFinished(WebView webView, String url) {
				super.onPageFinished(webView, url);
				hideTitle(webView, url);
				if (clear) {
					payWebView.clearHistory();
				}
				// For the one auth page matched here, after 100 ms it scrolls down by the full
				// content height so the bottom of the page is in view.
				if (url
						.contains("https://zmcustprod.zmxy.com.cn/auth/index.htm")) {
					payWebView.postDelayed(new Runnable() {
						@Override
						public void run() {
							int range = payWebView.computeVerticalScrollRange();
							payWebView.scrollBy(0, range);
						}
					}, 100);
				}
			}

			public void onPageStarted(WebView webView, String url,
					Bitmap favicon) {
				super.onPageStarted(webView, url, favicon);
				JoyLog.e(url);
			}

			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				JoyToast.showToast(activity, "支付出错，请稍后再试");
				// Drops the failing address if it is the newest entry, shows an inline error page,
				// then pushes an empty entry that stands for that error page.
				if (!webHistoryPath.isEmpty() && webHistoryPath.get(webHistoryPath.size() - 1)
						.equalsIgnoreCase(failingUrl)) {
					webHistoryPath.remove(failingUrl);
				}
				payWebView
						.loadData(
								"<html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" /><title>支付错误</title></head><body><h2>支付错误</h2><p>请检查网络或重试！</p></body></html>",
								"text/html; charset=UTF-8", null);
				webHistoryPath.add("");
			}

			public boolean shouldOverrideUrlLoading(WebView webView,
					String url) {
				// Returning true stops the WebView from loading the address itself; http(s)
				// addresses are recorded and return false, so the WebView loads them.
				boolean handled = true;
				if ((!url.startsWith("http://"))
						&& (!url.startsWith("https://"))) {
					// If no activity accepts the joypay address, control falls through to startYyb
					// with the bean's download address, and the method still returns true.
					if (url.startsWith("joypay://")) {
						try {
							Intent intent = new Intent();
							intent.setAction("android.intent.action.VIEW");
							Uri uri = Uri.parse(url);
							intent.setData(uri);

							startActivity(intent);
							return handled;
						} catch (ActivityNotFoundException e) {
							e.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
						}
						jsBrige.startYyb(mPayBean.downUrl);

					} else if (url.startsWith("weixin://wap/pay")) {
						try {
							Intent intent = new Intent();
							intent.setAction("android.intent.action.VIEW");
							Uri uri = Uri.parse(url);
							intent.setData(uri);
							startActivity(intent);
						} catch (ActivityNotFoundException e) {
							e.printStackTrace();
							JoyToast.showToast(activity, "微信支付失败，请检查是否安装微信");
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else if (url.toLowerCase().startsWith(
							"alipays://")) {
						try {
							Intent intent = new Intent();
							intent.setAction("android.intent.action.VIEW");
							Uri uri = Uri.parse(url);
							intent.setData(uri);
							startActivity(intent);
						} catch (ActivityNotFoundException e) {
							e.printStackTrace();
							JoyToast.showToast(activity, "未检测到支付宝");
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else if (url.startsWith("intent://")) {

						try {
							// Adding BROWSABLE and clearing the component and selector leaves only
							// activities that accept browser links able to receive the parsed
							// intent.
							Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
							intent.addCategory("android.intent.category.BROWSABLE");
							intent.setComponent(null);
							intent.setSelector(null);
							startActivity(intent);
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						try {
							Intent intent = new Intent();
							intent.setAction("android.intent.action.VIEW");
							Uri uri = Uri.parse(url);
							intent.setData(uri);
							startActivity(intent);
							return handled;
						} catch (ActivityNotFoundException e) {
							e.printStackTrace();
							JoyToast.showToast(activity, "错了");
						} catch (Exception e) {
							e.printStackTrace();
						}
						// Any other scheme that no activity accepts returns false, so the WebView
						// tries to load it itself.
						handled = false;
					}
				} else {
					addHistoryUrl(url);
					handled = false;
				}
				return handled;
			}
		});
	}

	/**
	 * Without a bean nothing happens; an empty param reports -1 and finishes. Otherwise the query
	 * runs and its callback dismisses the loader and maps the reply: {"paystatus":"processing"}
	 * gives (-2, cancel text), while {"retCode":3} gives (3, raw reply), with retCode defaulting
	 * to 0. The activity finishes even when the reply isn't JSON, in which case the listener is
	 * not called.
	 */
	final void queryPayResult() {
		if (mPayBean == null) {
			return;
		}
		if (TextUtils.isEmpty(mPayBean.param)) {
			JoyLog.e("支付结果查询错误");
			if (listener != null)
				listener.result(-1, "支付结果查询错误");
			finish();
			return;
		}
		JoyLog.e("支付结果查询");
		JoyPay.query(activity, mPayBean.param, new ResultListener() {
			@Override
			public void result(int code, String result) {
				if (loadding != null) {
					loadding.dismiss();
				}
				if (listener != null) {
					try {
						JSONObject jsonObject = new JSONObject(result);
						String paystatus = jsonObject.optString("paystatus");
						if ("processing".equals(paystatus)) {
							listener.result(-2, "取消支付");
						} else {
							int tempcode = jsonObject.optInt("retCode", 0);
							listener.result(tempcode, result);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					JoyLog.e("支付结果," + "code:" + code + " result:"
							+ result);
				} else {
					JoyLog.e("支付结果回调出错," + "code:" + code + " result:"
							+ result);
				}
				finish();
			}

		});
	}

	/**
	 * Empty text hides done and shows back, non-empty text does the reverse. Both checks use
	 * isShown, which is false while any ancestor is hidden, so the swap depends on the view tree's
	 * visibility at call time.
	 */
	final void setPayDoneText(String text) {
		if (TextUtils.isEmpty(text)) {
			payDone.setText("");
			if (payDone.isShown()) {
				payDone.setVisibility(View.GONE);
				payBack.setVisibility(View.VISIBLE);
			}
			return;
		} else {
			payDone.setText(text);
			if (payDone.isShown()) {
				return;
			} else {
				payDone.setVisibility(View.VISIBLE);
				payBack.setVisibility(View.GONE);
			}
		}
	}

	private void setTransparentStatusBar() {
		// The translucent flags are added on every version, and the coloured strip only on API 19
		// and up, sized by getStatusBarHeight and added to the content root.
		setTransparentStatusBarForKitkat();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			View view = new View(PayActivity.this);
			view.setBackgroundColor(Color.parseColor("#f07650"));
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getStatusBarHeight());
			ViewGroup decorView = (ViewGroup) findViewById(android.R.id.content);
			decorView.addView(view, params);
		}
	}

	@TargetApi(19)
	private void setTransparentStatusBarForKitkat() {
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
	}

	@TargetApi(21)
	private void setTransparentStatusBarForLollipop() {
		setTransparentStatusBarForKitkat();
		getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		getWindow().setStatusBarColor(
				getResources().getColor(android.R.color.transparent));
	}

	void showJsPopWindow(JsResult result, String message, String yes, String no) {
		showDialogConfirm(result, message, yes, no);
	}

	/**
	 * Maps dialog code 0 to confirm and -1 to cancel; a null JsResult is ignored.
	 */
	private void showDialogConfirm(final JsResult result, String message,
			String yes, String no) {
		showDialogConfirm(new DialogResult() {
			@Override
			public void result(int tag) {
				if (null != result) {
					if (tag == 0) {
						result.confirm();
					} else {
						result.cancel();
					}
				}
			}
		}, message, yes, no);
	}

	/**
	 * The positive button always reports 0; the negative button, reporting -1, is added only when
	 * no is non-empty.
	 */
	private void showDialogConfirm(final DialogResult result, String message,
			String yes, String no) {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
		dialogBuilder.setTitle("提示");
		dialogBuilder.setMessage(message);
		dialogBuilder.setPositiveButton(yes,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						result.result(0);
					}
				});
		if (!TextUtils.isEmpty(no)) {
			dialogBuilder.setNegativeButton(no,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							result.result(-1);
						}
					});
		}
		dialogBuilder.create().show();
	}

	/**
	 * With SINGLE_TOP, an instance already on top gets onNewIntent instead of a new activity. The
	 * listener is stored after startActivity returns.
	 */
	protected static void start(Activity activity, PayBean payBean,
			ResultListener listener) {

		Intent it = new Intent(activity, PayActivity.class);
		it.putExtra("PAY_BEAN", payBean);
		it.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		activity.startActivity(it);
		PayActivity.listener = listener;
	}

	private void startPayWithWeb(PayBean payBean) {

		// The WebView is set up before the first load so its clients and bridges are in place;
		// goUrl seeds the history list.
		initWebView();
		payContent.setVisibility(View.VISIBLE);
		payWebView.loadUrl(payBean.goUrl);
		webHistoryPath.add(payBean.goUrl);
	}

	/**
	 * Opens a fixed activity in an external package, passing the bean's param as sdkParameters and
	 * the current date text as PAY_ORDER. A missing package or activity reports -1 and finishes;
	 * other failures finish without calling the listener.
	 */
	private void startPayWithYyb(PayBean payBean, String msgTips) {
		try {
			PackageInfo packageInfo = activity.getPackageManager()
					.getPackageInfo("com.lajiaolc.joy", 0);
			if (packageInfo != null) {
				ComponentName cn = new ComponentName(
						"com.lajiaolc.joy",
						"com.lajiaolc.joy.pay.SDKPayActivity");
				Intent intent = new Intent(Intent.ACTION_MAIN);
				intent.addCategory(Intent.CATEGORY_LAUNCHER);
				intent.setComponent(cn);
				Bundle extras = new Bundle();
				extras.putString("PAY_ORDER", new Date().toString());
				extras.putString("sdkParameters", payBean.param);
				intent.putExtras(extras);
				startActivity(intent);
				JoyToast.showToast(activity, msgTips);
			} else {
				JoyToast.showToast(activity, msgTips + "错误");
			}
		} catch (ActivityNotFoundException | PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			JoyToast.showToast(activity, "请前往游娱宝官网下载最新版APP");
			if (listener != null)
				listener.result(-1, "请前往游娱宝官网下载最新版APP");
			finish();
		} catch (Exception e) {
			e.printStackTrace();
			finish();
		}
	}

	/**
	 * On confirm, opens a fixed activity of the external app with WHERE_TO set. If that fails, a
	 * download prompt is shown whose text is the bean's downtip when JoyPay.isAppInstalled is
	 * true, or a fixed upgrade notice otherwise.
	 */
	final void startToAppCredit(final String url, String message) {
		showDialogConfirm(new DialogResult() {
			@Override
			public void result(int tag) {
				if (tag == 0) {
					try {
						ComponentName cn = new ComponentName("com.lajiaolc.joy", "com.lajiaolc.joy.home.activity.NaviActivity");
						Intent intent = new Intent(Intent.ACTION_MAIN);
						intent.addCategory(Intent.CATEGORY_LAUNCHER);
						intent.setComponent(cn);
						intent.putExtra("WHERE_TO", "TAB_CREDIT");
						startActivity(intent);
					}catch(Exception e){
						e.printStackTrace();
						if (JoyPay.isAppInstalled(activity)) {
							Downloader.showDownloadTips(activity, url,mPayBean.downtip);
						}else {
							Downloader.showDownloadTips(activity, url, "游娱宝APP版本过低，请下载最新的APP");
						}
					}
				}
			}
		}, message, "确定", "取消");
	}

	/**
	 * The page calls these methods on a WebView background thread, so each one that touches views
	 * posts its work to payWebView or runs it with runOnUiThread.
	 */
	public class JsBrige {
		@JavascriptInterface
		public void getAppInfo() {
			final String json = AppInfo.createInfo(activity);
			if (json != null) {
				payWebView.post(new Runnable() {
					@Override
					public void run() {

						// The JSON goes to agentGetAppInfoResult inside single quotes. Below API
						// 19, or on an http page, it is sent with a javascript: load; otherwise
						// the JSON is loaded as page content first and then the callback runs.
						if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {

							payWebView.loadUrl("javascript:agentGetAppInfoResult('"
									+ json + "')");
						} else {
							if (payWebView.getUrl().startsWith("http")) {
								payWebView
										.loadUrl("javascript:agentGetAppInfoResult('"
												+ json + "')");

							} else {
								payWebView.loadDataWithBaseURL(null, json, "text/html",
										"utf-8", null);
								payWebView
										.loadUrl("javascript:agentGetAppInfoResult('"
												+ json + "')");
							}
						}
					}
				});

			}
		}

		@JavascriptInterface
		public void getLocationInfo() {
			// Does nothing until the bean's location is loaded. The data is wrapped as {"userLoc":
			// ...} and passed as an object literal, using evaluateJavascript on non-http pages
			// from API 19 up.
			if (mPayBean.location != null && mPayBean.location.isLoaded()) {

				try {
					final JSONObject e = new JSONObject();
					JSONObject json = mPayBean.location.toJSONObject();
					e.put("userLoc", json);

					payWebView.post(new Runnable() {
						@Override
						public void run() {

							if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {

								payWebView
										.loadUrl("javascript:agentGetLocationInfoResult("
												+ e.toString() + ")");
							} else {
								if (payWebView.getUrl().startsWith("http")) {
									payWebView
											.loadUrl("javascript:agentGetLocationInfoResult("
													+ e.toString() + ")");

								} else {
									payWebView.evaluateJavascript(
											"agentGetLocationInfoResult("
													+ e.toString() + ")", null);
								}
							}
						}
					});

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		@JavascriptInterface
		public void returnCredit() {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
			clear = true;
			try {
				addHistoryUrl(mPayBean.backUrl);

				Map<String, String> extraHeaders = new HashMap<String, String>();
				extraHeaders.put("Referer", "https://www.credit-portal.example/");

				payWebView.stopLoading();
				payWebView.loadUrl(mPayBean.backUrl, extraHeaders);
				clear = false;
			} catch (Exception e) {
				e.printStackTrace();
			}
				}
			});
		}

		@JavascriptInterface
		public void startYyb(final String url) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
			if (TextUtils.isEmpty(url)) {
				showDialogConfirm(new DialogResult() {

					@Override
					public void result(int result) {
						if (result == 0) {
							startToMarket();

						} else {
							if (JoyPay.isSupportWX) {
								jsBrige.startWx();
								finish();
							}
						}
					}
				}, "您尚未安装游乐宝官方APP，是否进入应用商店？", "确定", "取消");
			} else {
				payWebView.destroy();
				Downloader.showDownloadTips(activity, url,mPayBean.downtip);
			}
				}
			});
		}

		/**
		 * Opens the store page for JoyPay.getAppPackageName(); any failure is logged and nothing
		 * else happens.
		 */
		private void startToMarket() {
			try {
				Intent marketIntent = new Intent(Intent.ACTION_VIEW);
				marketIntent.setData(Uri.parse("market://details?id="
						+ JoyPay.getAppPackageName()));
				startActivity(marketIntent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@JavascriptInterface
		public void startWx() {
			Intent newIntent = new Intent(activity, WxPayEntryActivity.class);
			newIntent.putExtra("WX_PAY_ORDER", mPayBean);
			startActivity(newIntent);
		}

		@JavascriptInterface
		public void updatePay(final String json) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					int retCode = 0;
					webHistoryPath.clear();
					String retDesc;
					try {
						JSONObject jsonObject = new JSONObject(json);
						payCompleteStatus = jsonObject.optString("paystatus");
						retCode = jsonObject.optInt("retCode", 0);
						retDesc = jsonObject.optString("retMsg");
					} catch (JSONException e) {
						e.printStackTrace();
						retDesc = "";
					}

					if (retCode == 0) {
						setPayDoneText("完成");
						payCompleteStatus = "".equals(payCompleteStatus) ? "success"
								: payCompleteStatus;
					} else {
						payCompleteStatus = "failed";
					}

					if (listener != null)
						listener.result(retCode, "".equals(retDesc) ? json
								: retDesc);
				}
			});
		}

		@JavascriptInterface
		public void updateVersion() {
			payWebView.post(new Runnable() {
				@Override
				public void run() {
					String json = AppInfo.createInfo(activity);
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
						payWebView.loadUrl("javascript:agentInfoResult('"
								+ json + "')");
					} else {
						String url = payWebView.getUrl();
						if (url.startsWith("http")) {
							payWebView.loadUrl("javascript:agentInfoResult('"
									+ json + "')");
						} else {
							payWebView
									.loadUrl("javascript:agentGetAppInfoResult('"
											+ json + "')");
						}
					}
				}
			});
		}
	}

	class LjWebChromeClient extends WebChromeClient {
		public boolean onJsAlert(WebView view, String url,
				String message, final JsResult jsResult) {
			boolean result = true;
			// The exact shareCredit message returns true; other messages starting with "lajiao"
			// return false with no dialog; any other message opens the confirm dialog tied to
			// jsResult and returns false.
			if ("lajiao://app/shareCredit".equals(message)) {
			} else if (message.startsWith("lajiao")) {
				result = false;
			} else {
				showDialogConfirm(jsResult, message, "确定", "取消");
				result = false;
			}
			return result;
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
			progressBar.setProgress(newProgress);
			// At 100 the bar is hidden; any lower value shows it again if it was gone.
			if (newProgress == 100) {
				progressBar.setVisibility(View.GONE);
			} else {
				if (progressBar.getVisibility() == View.GONE)
					progressBar.setVisibility(View.VISIBLE);
			}
			super.onProgressChanged(view, newProgress);
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			// The page's title becomes the header text.
			payTitle.setText(title);
			super.onReceivedTitle(view, title);
		}
	}

	/**
	 * Callers receive 0 for the positive button and -1 for the negative one.
	 */
	public interface DialogResult {
		public abstract void result(int result);
	}

	@Override
	public void finish() {
		super.finish();
	}

	@Override
	public void onBackPressed() {
		// payWebView is null only before initView runs. After a final status, back finishes at
		// once; otherwise it goes back in WebView history or asks to exit.
		if (payWebView == null) {
			close();
			return;
		}
		if ("success".equals(payCompleteStatus)
				|| "failed".equals(payCompleteStatus)
				|| "processing".equals(payCompleteStatus)) {
			finish();
		} else {
			if (payWebView.canGoBack()) {
				payWebView.goBack();
			} else {
				close();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Called before setContentView, as window features must be requested before content is
		// added. The near-transparent background follows.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		activity = this;

		View view = View.inflate(this,
				IdUtil.getLayout(activity, "jpay_activity"), null);
		view.setBackgroundColor(Color.parseColor("#01000000"));
		setContentView(view);
		initView();
		// The bean is read only here; later intents delivered through onNewIntent do not replace
		// it.
		mPayBean = (PayBean) getIntent().getSerializableExtra("PAY_BEAN");
		JoyLog.e("onCreate");
		setTransparentStatusBar();
		Log.i("TAG", "URL:" + JoyPay.getUrl());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (intent != null) {

			// Replacing the stored intent lets onResume read the new intent's rePaymentUrl extra
			// or data.
			setIntent(intent);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Keeps the query loader from staying on screen while the activity is paused.
		if (loadding != null) {
			loadding.dismiss();
		}
	}

	@Override
	protected void onResume() {
		// Forces portrait on each resume. A rePaymentUrl extra takes priority over everything
		// else.
		if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		super.onResume();

		Intent intent = getIntent();
		String url = intent.getStringExtra("rePaymentUrl");
		if (url == null || "".equals(url)) {
			String scheme = intent.getScheme();
			Uri resolvedUri = intent.getData();
			// The length check leaves at least one character after the cut; a 20-character uri
			// gives "http:" followed by its last 9 characters.
			if (null != resolvedUri && resolvedUri.toString().length() > 11) {
				// drops the first 11 characters of the incoming uri and loads the rest over http
				url = "http:" + resolvedUri.toString().substring(11);

				payWebView.loadUrl(url);
				webHistoryPath.add(url);
				intent.setData(null);//只加载一次，再次onResume时不重复加载
			}
			if (mPayBean != null) {
				// isStartedPay makes only the first resume start the payment; a later resume in
				// external-app mode, such as returning from that app, shows the loader and queries
				// the result instead.
				if (!mPayBean.isStartedPay) {
					mPayBean.isStartedPay = true;
					if (PayBean.SDK_TRADE_TYPE
							.equalsIgnoreCase(mPayBean.tradeType)) {
						startPayWithWeb(mPayBean);
					} else {
						startPayWithYyb(mPayBean, "跳转游娱宝支付");
					}
				} else {
					if (!PayBean.SDK_TRADE_TYPE
							.equalsIgnoreCase(mPayBean.tradeType)) {
						if (loadding == null) {
							loadding = new JoyLoadding(activity);
							loadding.setMessage("查询支付结果");
						}
						loadding.show();
						queryPayResult();
					}
				}
			}
		} else {
			payWebView.loadUrl(url);
			webHistoryPath.add(url);
			intent.removeExtra("rePaymentUrl");//只加载一次，再次onResume时不重复加载
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
}
