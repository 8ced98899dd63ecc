/*
 * Shows a customer-service dialog reached from the forgot-password flow, with an online-chat
 * button and a phone-hotline button. onCreate picks a layout from the AK_NOMARKED setting, binds
 * the views and listeners, then reads the service phone number from the SDK init data. Online chat
 * opens DkmGoWebsiteActivity with a URL built from the logged-in user's uid and token. The hotline
 * button opens the system dialer. The back arrow and the back key both show dialog 1 and close
 * this dialog, id 15.
 */
package com.obbenex.sdk.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.sylerel.framework.AkSDKConfig;
import cc.sylerel.framework.util.AKLogUtil;
import cc.sylerel.framework.util.PlatformConfig;
import cc.sylerel.framework.util.ResourcesUtil;
import cc.sylerel.framework.util.StringUtil;
import cc.sylerel.framework.util.dkmHttp;
import cc.sylerel.openapi.AkSDK;
import cc.sylerel.publicclass.dkm.bean.DkmUserInfo;
import cc.sylerel.publicclass.dkm.event.DkmUpdataEventCls;

import com.obbenex.sdk.model.DkmUserModel;

import org.json.JSONObject;

/**
 * 
 * @ClassName DkmForgetPwdCustom
 * @Description
 * 				忘记密码客服界面（在线客服、客服电话）
 */


public class DkmForgetPwdCustom extends DkmBaseDialogAct {
	
	/**
	 * Shared instance. getInstance creates it, DismissInstance hides it and DestoryInstance also
	 * clears it.
	 */
	private static DkmForgetPwdCustom sDialog = null;

	// 在线客服
	private  LinearLayout btn_online;
	// 拨打客服电话
	private LinearLayout btn_phone;
	private  TextView mLoginTitle;
	//返回
	private ImageView mCallbackAllow;
	private ImageView iv_logo;
	
	/**
	 * Used as is when AK_INITDATA is null.
	 */
	private String phoneNum="02012345678";

	public DkmForgetPwdCustom(Context pContext) {
		super(pContext);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String type = PlatformConfig.getInstance().getData("AK_NOMARKED","");
		switch (type){
			case "jimi":
				setContentView(ResourcesUtil.getLayoutId(mContext,
						"dkmnew_forgetpwd_custom_2"));
				iv_logo = (ImageView) findViewById(ResourcesUtil.getViewID(
						mContext, "iv_logo"));
				if (PlatformConfig.getInstance().getData("orientation","0").equals("0")) {
					int drawId = ResourcesUtil.getDrawableId(
							AkSDK.getInstance().getActivity(), "dkm_small_logo_2");
					iv_logo.setImageResource(drawId);
				} else {
					int drawId = ResourcesUtil.getDrawableId(
							AkSDK.getInstance().getActivity(), "dkm_small_logo_2");
					iv_logo.setImageResource(drawId);
				}
				break;
			case "0":
			case "":
			default:
				setContentView(ResourcesUtil.getLayoutId(mContext,
						"dkmnew_forgetpwd_custom"));
				break;
		}

		initView();
		//系统变量
		JSONObject jsonObject = AkSDKConfig.AK_INITDATA;
		if( jsonObject != null){
			// optString falls back to the default when service_phone is missing. Dashes are
			// removed, so "400-000-0000" becomes "4000000000". An empty value stays empty and
			// yields a bare "tel:" URI.
			phoneNum = jsonObject.optString("service_phone","02012345678");
			//非空时去掉号码中的分隔符
			if(!StringUtil.isEmpty(phoneNum)){
				phoneNum=phoneNum.replaceAll("-","");
				AKLogUtil.d(phoneNum);
			}
		}
	}
	
	public static DkmForgetPwdCustom getInstance(Context pContext) {
		if (sDialog == null && pContext != null) {
			synchronized (DkmBaseDialog.class) {
				if (sDialog == null) {
					sDialog = new DkmForgetPwdCustom(pContext);
				}
			}
		}
		return sDialog;
	}

	public static void DismissInstance() {
		if (sDialog != null) {
			sDialog.dismiss();
		}
	}

	public static void DestoryInstance() {
		if (sDialog != null) {
			sDialog.dismiss();
			sDialog = null;
		}
	}

	private void initView() {
		iv_logo = (ImageView) findViewById(ResourcesUtil.getViewID(
				mContext, "iv_logo"));

		// 在线客服
		btn_online = (LinearLayout) findViewById(ResourcesUtil.getViewID(mContext,
				"btn_online"));

		// 电话客服
		btn_phone =  (LinearLayout) findViewById(ResourcesUtil.getViewID(mContext,
				"btn_phone"));

		mCallbackAllow = (ImageView) findViewById(ResourcesUtil.getViewID(mContext,
		"iv_callback"));

		// The back arrow is always shown here because it is the only on-screen way back to dialog
		// 1.
		mCallbackAllow.setVisibility(View.VISIBLE);
		
		mLoginTitle = (TextView) findViewById(ResourcesUtil.getViewID(mContext,
				"login_title_tv"));
		
		mLoginTitle.getPaint().setFakeBoldText(true);
		
		mLoginTitle.setText(ResourcesUtil.getStringId(mContext,
				"dkm_customerservce"));
		
		setListener();
		
		
	}

	/**
	 * 设置按钮监听逻辑
	 */
	protected void setListener() {
		// 在线客服
		btn_online.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DkmUpdataEventCls.trackEvent("forgetpwd_custom_online_btn_click", null);
				DkmUserInfo userinfo = DkmUserModel.getLoginUserInfo();
				// With no logged-in user, the URL is built with empty uid and token.
				String uid = "";
				String token = "";
				if (userinfo != null) {
					uid = userinfo.getUserId();
					token = userinfo.getSdkToken();
				}
				// 打开客服
				String url = dkmHttp.SdkOpenUrl(uid, token, "kefuonline");

				DkmUpdataEventCls.trackEvent("open_kfonline_success",
						null);

				Intent intent = new Intent();
				intent.setClass(mContext, DkmGoWebsiteActivity.class);
				intent.putExtra("url", url);
				mContext.startActivity(intent);
			}
		});

		// 拨打电话
		btn_phone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DkmUpdataEventCls.trackEvent("forgetpwd_custom_hotline_btn_click", null);
				// If no app can handle the dial intent, the exception is caught and only printed;
				// the success event is tracked only after startActivity returns.
				try {
					// 打开系统拨号软件
					Intent intent = new Intent(Intent.ACTION_DIAL,Uri.parse("tel:" +phoneNum));
					// NEW_TASK lets the dialer start even when mContext is not an Activity.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mContext.startActivity(intent);
					DkmUpdataEventCls.trackEvent("open_phone_success",
							null);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		
		//返回
		mCallbackAllow.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opens dialog 1 before closing this dialog (15), the same order the back key
				// uses.
				DkmDialogManager.show(mContext, 1);
				DkmDialogManager.dismiss(15);
				DkmUpdataEventCls.trackEvent("forgetpwd_custom_callbackallow_click", null);
				
			}
		});
		
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed (true) and does the same as the back arrow; other keys go to
		// the base class.
		boolean result = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			DkmDialogManager.show(mContext, 1);
			DkmDialogManager.dismiss(15);
			DkmUpdataEventCls.trackEvent("forgetpwd_custom_keycode_back", null);
		}else{
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

}
