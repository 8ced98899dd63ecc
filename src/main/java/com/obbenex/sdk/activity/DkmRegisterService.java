/*
 * Singleton dialog that loads a page into a WebView and, when closed, returns to the dialog the
 * caller came from. Callers set the url and the form code before the first show, because onCreate
 * builds the WebView and loads the url only then. Closing by the back icon or the back key reopens
 * a dialog chosen by form, dismisses dialog 17, destroys the WebView and clears the singleton, so
 * the next getInstance builds a fresh one.
 */
package com.obbenex.sdk.activity;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import cc.sylerel.framework.recharge.AppProgressDialog;
import cc.sylerel.framework.util.ResourcesUtil;
import cc.sylerel.framework.util.StringUtil;
import cc.sylerel.framework.util.ToastUtil;

public class DkmRegisterService extends DkmBaseDialogAct{

	public int getForm() {
		return form;
	}

	public void setForm(int form) {
		this.form = form;
	}
	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	private static DkmRegisterService sDialog = null;
	/**
	 * Origin code read on close: 1 reopens dialog 6, 2 reopens 16, 3 reopens 2, and any other
	 * value reopens none.
	 */
	private int form;
	private ImageView iv_callback;
	private WebView sylerel_register_service_webview;
	/**
	 * Page to load; it is read only once in initView, so changing it after the dialog was created
	 * does not change the shown page.
	 */
	private String url;
	public DkmRegisterService(Context context) {
		super(context);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourcesUtil.getLayoutId(mContext, "dkmnew_register_service"));
		initView();
	}
	 /**
     * 获取单一实例对象
     *
     * @param context
     * @return 单一实例
     */
    public static DkmRegisterService getInstance(Context context) {
        // Double-checked creation; a null context returns the existing instance, or null if none
        // exists yet.
        if (sDialog == null && context != null) {
            synchronized (DkmBaseDialog.class) {
                if (sDialog == null) {
                    sDialog = new DkmRegisterService(context);
                }
            }
        }
        return sDialog;
    }
    /**
     * Hides the dialog but keeps the instance, so the same WebView and state come back on the next
     * show.
     */
    public static void DismissInstance() {
        if (sDialog != null) {
            sDialog.dismiss();
        }
    }
    /**
     * Clearing the reference after dismiss lets getInstance build a new dialog, which loads the
     * url again from scratch.
     */
    public static void DestoryInstance() {
        if (sDialog != null) {
            sDialog.dismiss();
            sDialog = null;
        }
    }


	private void initView() {
		iv_callback = (ImageView) findViewById(ResourcesUtil.getViewID(mContext,"iv_callback"));

		sylerel_register_service_webview = (WebView) findViewById(ResourcesUtil.getViewID(mContext,"sylerel_register_service_webview"));
		
		sylerel_register_service_webview.getSettings().setJavaScriptEnabled(true);
		sylerel_register_service_webview = (WebView) findViewById(ResourcesUtil.getViewID(mContext,"sylerel_register_service_webview"));

        // 设置
        WebSettings settings = sylerel_register_service_webview.getSettings();
        settings.setSupportMultipleWindows(true);
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setAllowFileAccess(true);
        settings.setAppCacheEnabled(true);
        // Cached pages are served even when stale, and the network is used only when no cache
        // entry exists.
        settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        settings.setBuiltInZoomControls(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            settings.setAllowContentAccess(true);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            settings.setAllowFileAccessFromFileURLs(true);
        }

        // 开启 Application Caches 功能
        settings.setAppCacheEnabled(true);
        // 低版本不自动加载图片
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            settings.setLoadsImagesAutomatically(true);
        } else {
            settings.setLoadsImagesAutomatically(false);
        }
        sylerel_register_service_webview.setWebViewClient(new WebViewClient(){

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// The progress dialog opened when loading starts is closed on either finish or
				// error.
				AppProgressDialog.closeSecDialog();
				
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				AppProgressDialog.closeSecDialog();
				ToastUtil.showToast(mContext, ResourcesUtil.getStringFormResouse(mContext, "dkm_neterror"));
			}
        });
        
        // An empty url skips both loading and the progress dialog, leaving a blank page.
        if(!StringUtil.isEmpty(url)){
        	sylerel_register_service_webview.loadUrl(url);
            AppProgressDialog.showSecDialog(mContext);
        }

		setListener();
	}

    protected void setListener() {
		iv_callback
		.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Same close sequence as the back key in onKeyDown; once the WebView is destroyed
				// this instance cannot show pages again, so DestoryInstance drops it.
				if(1==getForm()){
					DkmDialogManager.show(mContext,6);
				}else if(2==getForm()){
					DkmDialogManager.show(mContext,16);
				}else if(3==getForm()){
					DkmDialogManager.show(mContext,2);
				}
				DkmDialogManager.dismiss(17);
				sylerel_register_service_webview.removeAllViews();
				sylerel_register_service_webview.destroy();
				DestoryInstance();
			}
		});
	}
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
         boolean isBack = true;

         // Back is consumed by returning true and runs the close sequence; other keys fall through
         // to the default handling.
         if (keyCode == KeyEvent.KEYCODE_BACK) {
        	 if(1==getForm()){
					DkmDialogManager.show(mContext,6);
				}else if(2==getForm()){
					DkmDialogManager.show(mContext,16);
				}else if(3==getForm()){
					DkmDialogManager.show(mContext,2);
				}
				DkmDialogManager.dismiss(17);
				sylerel_register_service_webview.removeAllViews();
				sylerel_register_service_webview.destroy();
				DestoryInstance();
         }else{
             isBack = super.onKeyDown(keyCode, event);
         }

         return isBack;
    }
}
