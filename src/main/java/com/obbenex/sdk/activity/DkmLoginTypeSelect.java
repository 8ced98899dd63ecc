/*
 * Shows a login-method picker dialog with three choices (guest, mobile and account), inflated from
 * a layout chosen by the AK_NOMARKED platform setting. One shared instance is built lazily by
 * getInstance; DismissInstance only hides it, while DestoryInstance also drops it so the next
 * getInstance builds a new one. onCreate inflates the layout, binds the rows and the guest label,
 * records the open event and may relabel the guest row from the SDK init data. Each row's click
 * hands off to DkmDialogManager or DkmUserModel, calls the manager's dismiss and records a click
 * event.
 */
package com.obbenex.sdk.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.sylerel.framework.AkSDKConfig;
import cc.sylerel.framework.util.AKLogUtil;
import cc.sylerel.framework.util.PlatformConfig;
import cc.sylerel.framework.util.ResourcesUtil;
import cc.sylerel.framework.util.StringUtil;
import cc.sylerel.openapi.AkSDK;
import cc.sylerel.publicclass.dkm.crash.DkmBuriedPointConstant;
import cc.sylerel.publicclass.dkm.event.DkmUpdataEventCls;

import com.obbenex.sdk.DKMPlatform;
import com.obbenex.sdk.model.DkmUserModel;

import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONObject;

public class DkmLoginTypeSelect extends DkmBaseDialogAct {
	/**
	 * Shared instance; stays set until DestoryInstance clears it.
	 */
	private static DkmLoginTypeSelect sDialog = null;
	private LinearLayout m_ll_fastlogin;
	private LinearLayout m_ll_mobilelogin;
	private LinearLayout m_ll_accountlogin;


	private ImageView iv_logo;

	private TextView dkm_login_type_fast_login_tv;

	public DkmLoginTypeSelect(Context context) {
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// An empty string, "0" or any value other than "jimi" falls to the default layout.
		String platform=PlatformConfig.getInstance().getData("AK_NOMARKED", "");
		switch (platform) {
			case "jimi":
				setContentView(ResourcesUtil.getLayoutId(mContext, "dkmnew_login_type_select_2"));
				iv_logo=(ImageView)findViewById(ResourcesUtil.getViewID(mContext, "iv_logo"));
				// Both orientation branches load the same dkm_jimi drawable into the logo.
				if (PlatformConfig.getInstance().getData("orientation", "0").equals("0")) {
					int imageId=ResourcesUtil.getDrawableId(AkSDK.getInstance().getActivity(),"dkm_jimi");
					iv_logo.setImageResource(imageId);
				} else {
					int imageId=ResourcesUtil.getDrawableId(AkSDK.getInstance().getActivity(),"dkm_jimi");
					iv_logo.setImageResource(imageId);
				}
				break;
			case "":
			case "0":
			default:
				setContentView(ResourcesUtil.getLayoutId(mContext, "dkmnew_login_type_select"));
				break;
		}

		// Must follow setContentView, because initView looks its views up in the inflated layout.
		initView();
		DkmUpdataEventCls.trackEvent("open_user_win_success", null);
		// Global flag noting that this picker has been opened.
		DkmBuriedPointConstant.DKM_OPEN_REGISTER_UI=true;
		AKLogUtil.d("DKM_OPEN_REGISTER_UI");
		JSONObject jsonObjectInit= AkSDKConfig.AK_INITDATA;
		// The guest label keeps its layout text unless init data exists and carries a non-empty
		// guest_login_title.
		if(jsonObjectInit!=null){
			//一键登录文本
			String dkm_login_title = jsonObjectInit.optString("guest_login_title", "");
			if(!StringUtil.isEmpty(dkm_login_title)){
				dkm_login_type_fast_login_tv.setText(dkm_login_title);
			}
		}
	}

	/**
	 * Context is used only on first creation; later calls return the existing dialog whatever
	 * context they pass. Returns null if no dialog exists yet and context is null.
	 */
	public static DkmLoginTypeSelect getInstance(Context context) {
		if (sDialog == null && context != null) {
			// Double-checked creation so concurrent first calls build at most one dialog; the lock
			// is the base dialog class, not this class.
			synchronized (DkmBaseDialog.class) {
				if (sDialog == null) {
					sDialog = new DkmLoginTypeSelect(context);
				}
			}
		}
		return sDialog;
	}

	/**
	 * Hides the dialog but keeps the instance, so getInstance later returns the same object.
	 */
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


		m_ll_fastlogin = (LinearLayout) findViewById(ResourcesUtil.getViewID(mContext, "dkm_login_type_ll_fast_login"));
		m_ll_mobilelogin = (LinearLayout) findViewById(ResourcesUtil.getViewID(mContext, "dkm_login_type_ll_mobile_login"));
		m_ll_accountlogin = (LinearLayout) findViewById(ResourcesUtil.getViewID(mContext, "dkm_login_type_ll_account_login"));
		dkm_login_type_fast_login_tv = (TextView) findViewById(ResourcesUtil.getViewID(mContext, "dkm_login_type_fast_login_tv"));
		setListener();
		
	}

	protected void setListener() {

		// Guest login starts at once through DkmUserModel; the other two rows open further dialogs
		// instead.
		m_ll_fastlogin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DkmUserModel.SdkGuestlogin((Activity) mContext);
				DkmDialogManager.dismiss(9);
				DkmUpdataEventCls.trackEvent("type_select_guest_login_click",null);
				// Reports a pending follow-up attempt once: for example, with dkmLoginTypeFlag at
				// 3, ext1 is "3", then the type flag resets to 0 and the follow-up flag to false
				// so a later tap does not report again.
				if (DkmDialogManager.twiceOperationFlag) {
					SortedMap<String, String> sdkParam = new TreeMap<String, String>();
					sdkParam.put("ext1",DkmDialogManager.dkmLoginTypeFlag+"");
					sdkParam.put("ext2", "1");
					DkmUpdataEventCls.trackEventForParam("twice_operation",sdkParam);
					DkmDialogManager.dkmLoginTypeFlag=0;
					DkmDialogManager.twiceOperationFlag = false;
					DkmUpdataEventCls.trackEvent("twice_operation_login_success",null);
				}
				// Same one-shot pattern for a login that follows an SDK logout: report, then clear
				// the flag.
				if(DKMPlatform.sdkLogoutFlag){
					DkmUpdataEventCls.trackEventForParam("logout_twice_operation","ext1","1");
					DKMPlatform.sdkLogoutFlag = false;
				}

			}
		});

		m_ll_mobilelogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Asks the manager for dialog 11 before the dismiss(9) call; the account row does
				// the same with dialog 1.
				DkmDialogManager.show(mContext, 11);
				DkmDialogManager.dismiss(9);
				DkmUpdataEventCls.trackEvent("type_select_mobile_login_click",null);
			}
		});

		m_ll_accountlogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DkmDialogManager.show(mContext, 1);
				DkmDialogManager.dismiss(9);
				DkmUpdataEventCls.trackEvent("type_select_account_login_click",null);
			}
		});

	}


}
