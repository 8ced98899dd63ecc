/*
 * Shows a phone-number and SMS-code login dialog, kept as one shared instance that callers create,
 * dismiss or destroy through static helpers. onCreate picks a layout from platform config and then
 * calls initView, which restores the last phone number, wires the listeners and builds a drop-down
 * of saved accounts filtered to user type "2". The send-code button requests an SMS and starts a
 * countdown on itself. The login button checks the input, calls the login endpoint under a
 * progress dialog, and on success stores the phone and token and clears the shared
 * DkmDialogManager flags.
 */
package com.obbenex.sdk.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cc.sylerel.framework.AkSDKConfig;
import cc.sylerel.framework.util.AKLogUtil;
import cc.sylerel.framework.util.AppUtil;
import cc.sylerel.framework.util.PlatformConfig;
import cc.sylerel.framework.util.ResourcesUtil;
import cc.sylerel.framework.util.SharePreferencesHelper;
import cc.sylerel.framework.util.StringUtil;
import cc.sylerel.framework.util.ToastUtil;
import cc.sylerel.framework.util.UserData;
import cc.sylerel.framework.util.VerifyUtil;
import cc.sylerel.framework.util.dkmHttp;
import cc.sylerel.framework.utils.x;
import cc.sylerel.openapi.AkSDK;
import cc.sylerel.publicclass.dkm.event.DkmUpdataEventCls;
import cc.sylerel.publicclass.publicutils.Utils;

import com.obbenex.sdk.DKMPlatform;
import com.obbenex.sdk.adapter.MobileLoginAdapter;
import com.obbenex.sdk.model.DkmCommonModel;
import com.obbenex.sdk.model.DkmUserModel;
import com.obbenex.sdk.view.ProgressDialog;

import java.util.ArrayList;

import org.json.JSONObject;

public class DkmMobileLogin extends DkmBaseDialogAct {

	/**
	 * Single shared dialog: getInstance fills it, and DestoryInstance clears it so the next
	 * getInstance builds a fresh one.
	 */
	private static DkmMobileLogin sDialog = null;
	private ImageView iv_account_delete,iv_more;
	private Button mMobileLoginBtn,mSendCodeBtn;
	private ImageView mCallbackAllow;
	private EditText mPhoneEdit,mVerificationCodeEdit;
	private LinearLayout m_ll_userName,m_ll_veficode;

	private TextView mLoginTitle,tv_fastlogin,tv_account_login;
	/**
	 * Saved accounts of every type; getFilterUserData narrows them to type "2" for the drop-down.
	 */
	private ArrayList<UserData> mAllUsers;
	private MobileLoginAdapter dropDownAdapter;
	/**
	 * Stays null when there are no type "2" accounts, since initPopView only runs when the
	 * filtered list is non-empty.
	 */
	private PopupWindow popView;
	private long mTimeOut = 2000, mMoretime = 0, mLastivmoreTime = 0;
	private String mPhonenum;
	private LinearLayout dkm_mobile_login_ll_username_out,dkm_mobile_login_ll_veficode_out;

	private ImageView iv_logo;

	public String getmPhonenum() {
		return mPhonenum;
	}

	public DkmMobileLogin(Context context) {
		super(context);
	}

	public DkmMobileLogin(Context context, int Style) {
		super(context, Style);
	}

	public void setmPhonenum(String mPhonenum) {
		this.mPhonenum = mPhonenum;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The "jimi" value selects the alternate layout with its own logo; an empty value, "0" or
		// any other value falls through to the default layout.
		String platform=PlatformConfig.getInstance().getData("AK_NOMARKED", "");
		switch (platform) {
			case "jimi":
				setContentView(ResourcesUtil.getLayoutId(mContext, "dkmnew_mobile_login_2"));
				iv_logo=(ImageView)findViewById(ResourcesUtil.getViewID(mContext, "iv_logo"));
				if (PlatformConfig.getInstance().getData("orientation", "0").equals("0")) {
					int imageId=ResourcesUtil.getDrawableId(AkSDK.getInstance().getActivity(),"dkm_small_logo_2");
					iv_logo.setImageResource(imageId);
				} else {
					int imageId=ResourcesUtil.getDrawableId(AkSDK.getInstance().getActivity(),"dkm_small_logo_2");
					iv_logo.setImageResource(imageId);
				}
				break;
			case "":
			case "0":
			default:
				setContentView(ResourcesUtil.getLayoutId(mContext, "dkmnew_mobile_login"));
				break;
		}


		initView();

	}

	/**
	 * The context is used only when no instance exists yet; later calls return the existing dialog
	 * whatever context they pass. With a null context and no instance, it returns null.
	 */
	public static DkmMobileLogin getInstance(Context context) {
		if (sDialog == null && context != null) {
			synchronized (DkmBaseDialog.class) {
				if (sDialog == null) {
					sDialog = new DkmMobileLogin(context);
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

	/**
	 * Unlike DismissInstance, this also drops the reference, so the views and context of this
	 * dialog are not reused next time.
	 */
	public static void DestoryInstance() {
		if (sDialog != null) {
			sDialog.dismiss();
			sDialog = null;
		}
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}

	protected void initView() {
		// Prefers the platform's in-memory account list and reads the saved accounts through
		// AppUtil only when that list is null.
		mAllUsers = DKMPlatform.getInstance().getmAllUsers();
		if (mAllUsers == null) {
			mAllUsers = AppUtil.getAllUserData(mContext);
		}
		mPhoneEdit = (EditText) findViewById(ResourcesUtil.getViewID(mContext, "et_account"));
		// Restores the phone number that a successful login saved under
		// "dkm_mobile_login_username".
		String username = SharePreferencesHelper.getInstance().getCommonPreferences(x.app(), Context.MODE_PRIVATE, "data", "dkm_mobile_login_username", "");
		if (!StringUtil.isEmpty(username)) {
			mPhoneEdit.setText(username);
		}
		// The cursor stays hidden until the field is tapped, as the click listener in setListener
		// shows it.
		mPhoneEdit.setCursorVisible(false);
		mPhoneEdit.getPaint().setFakeBoldText(true);

		m_ll_userName = (LinearLayout) findViewById(ResourcesUtil.getViewID(mContext, "dkm_mobile_login_ll_username"));
		m_ll_veficode = (LinearLayout) findViewById(ResourcesUtil.getViewID(mContext, "dkm_mobile_login_ll_veficode"));
		dkm_mobile_login_ll_username_out = (LinearLayout) findViewById(ResourcesUtil.getViewID(mContext, "dkm_mobile_login_ll_username_out"));
		dkm_mobile_login_ll_veficode_out = (LinearLayout) findViewById(ResourcesUtil.getViewID(mContext, "dkm_mobile_login_ll_veficode_out"));
		mMobileLoginBtn = (Button) findViewById(ResourcesUtil.getViewID(mContext, "btn_mobile_login"));
		mMobileLoginBtn.getPaint().setFakeBoldText(true);
		iv_account_delete = (ImageView) findViewById(ResourcesUtil.getViewID(mContext, "dkm_iv_account_delete"));

		mVerificationCodeEdit = (EditText) findViewById(ResourcesUtil.getViewID(mContext, "dkm_edt_veficode"));

		iv_logo=(ImageView)findViewById(ResourcesUtil.getViewID(mContext, "iv_logo"));

		mSendCodeBtn = (Button) findViewById(ResourcesUtil.getViewID(mContext, "dkm_get_veticode"));
		mLoginTitle = (TextView) findViewById(ResourcesUtil.getViewID(mContext, "login_title_tv"));
		mLoginTitle.getPaint().setFakeBoldText(true);
		tv_fastlogin = (TextView) findViewById(ResourcesUtil.getViewID(mContext, "tv_fastlogin"));
		iv_more = (ImageView) findViewById(ResourcesUtil.getViewID(mContext, "dkm_login_iv_more"));

		tv_account_login = (TextView) findViewById(ResourcesUtil.getViewID(mContext, "tv_account_login"));

		mLoginTitle.setText(ResourcesUtil.getStringId(mContext, "dkm_mobile_login_type_title"));
		mCallbackAllow = (ImageView) findViewById(ResourcesUtil.getViewID(mContext, "iv_callback"));
		mCallbackAllow.setVisibility(View.VISIBLE);

		// setListener and processLogic need every view above to be looked up first, or they would
		// dereference null fields.
		setEditTextWithDelete(mPhoneEdit, iv_account_delete);
		setListener();
		processLogic();

		JSONObject jsonObjectInit= AkSDKConfig.AK_INITDATA;
		if(jsonObjectInit!=null){
			//一键登录文本
			String dkm_login_title = jsonObjectInit.optString("guest_login_title", "");
			if(!StringUtil.isEmpty(dkm_login_title)){
				tv_fastlogin.setText(dkm_login_title);
			}
		}

		// Each call of getFilterUserData builds a new list, so the adapter and the shadow helpers
		// each receive their own copy.
		if(getFilterUserData()!=null && getFilterUserData().size()>0){
			initPopView();
		}
		// popView may still be null here when no type "2" account exists; the code field gets no
		// drop-down and no popup.
		setEditTextWithShadow(mPhoneEdit, iv_more, popView, m_ll_userName, getFilterUserData(), iv_account_delete,dkm_mobile_login_ll_username_out);
		setEditTextWithShadow(mVerificationCodeEdit, null, null, m_ll_veficode, getFilterUserData(), iv_account_delete,dkm_mobile_login_ll_veficode_out);

	}

	private void initPopView() {
		ArrayList<UserData> filterUsers=getFilterUserData();
		// popView is still null when the adapter is built; setPopView below hands over the real
		// window once it exists.
		dropDownAdapter = new MobileLoginAdapter(null, "DkmMobileLoginActivity", mContext, filterUsers, mPhoneEdit, null, m_ll_userName, m_ll_veficode,null,
				null, iv_more, popView);

		ListView listView = new ListView(mContext);

		listView.setCacheColorHint(0xf3f3f3);
		listView.setDivider(new ColorDrawable(ResourcesUtil.getColorId(mContext, "sdk_line3")));
		listView.setDividerHeight(1);
		listView.setFocusable(false);
		listView.setAdapter(dropDownAdapter);
		// The width is that of the username row and the height is 100 dp converted to pixels; the
		// final true makes the popup focusable.
		popView = new PopupWindow(listView, m_ll_userName.getWidth(), (int) Utils.dpToPx(mContext, 100), true);
		popView.setFocusable(true);
		popView.setOutsideTouchable(true);
		int popImg = ResourcesUtil.getDrawableId(mContext, "dkmnew_gray_bg");
		Drawable popDraw = mContext.getResources().getDrawable(popImg);
		popView.setBackgroundDrawable(popDraw);
		dropDownAdapter.setPopView(popView);
		dropDownAdapter.notifyDataSetChanged();
	}


	public void setListener() {

		mCallbackAllow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Shows dialog 9 and closes dialog 11; the back key does the same, and both set
				// twiceOperationFlag so a later successful login logs
				// "twice_operation_login_success".
				DkmDialogManager.show(mContext, 9);
				DkmDialogManager.dismiss(11);
				DkmUpdataEventCls.trackEvent("mobile_login_callbackallow_click", null);
				DkmDialogManager.twiceOperationFlag = true;
			}
		});

		tv_fastlogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DkmUserModel.SdkGuestlogin((Activity) mContext);
				DkmDialogManager.dismiss(11);
				DkmUpdataEventCls.trackEvent("mobile_login_guest_login_btn_click", null);
			}
		});

		tv_account_login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DkmDialogManager.show(mContext, 1);
				DkmDialogManager.dismiss(11);
				DkmUpdataEventCls.trackEvent("mobile_login_account_login_btn_click", null);
			}
		});

		iv_account_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing the field also enables it again, in case the drop-down adapter disabled
				// it after an account was picked.
				mPhoneEdit.setText("");
				mPhoneEdit.setEnabled(true);
			}
		});

		mPhoneEdit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPhoneEdit.setCursorVisible(true);
			}
		});

		mMobileLoginBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String phone = mPhoneEdit.getText().toString().trim();
				String code = mVerificationCodeEdit.getText().toString().trim();
				MobileLogin(phone, code);
			}
		});

		mSendCodeBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String phone = mPhoneEdit.getText().toString().trim();
				String code = mVerificationCodeEdit.getText().toString().trim();
				// Runs the same empty and format checks as MobileLogin, but not its length limit,
				// before any request is sent.
				if (TextUtils.isEmpty(phone)) {
					ToastUtil.showToast(mContext, "手机号码不能为空");
					return;
				}

				if (!VerifyUtil.isPhone(phone)) {
					ToastUtil.showToast(mContext, "手机号码格式不正确");
					return;
				}

				dkmHttp.SdkSmsCode(phone, "general", new dkmHttp.HttpCallback() {
					@Override
					public void onSuccess(JSONObject data) {
						// The countdown starts only after the server accepts the request; on
						// failure the button stays usable and onMessage shows the server's text.
						DkmCommonModel.beginTimeTask((Activity) mContext, mSendCodeBtn);
						DkmUpdataEventCls.trackEvent("mobile_login_get_veticode_click", null);
					}

					@Override
					public void onFail(JSONObject response) {
					}

					@Override
					public void onMessage(String info) {
						ToastUtil.showToast((Activity) mContext, info);
					}

					@Override
					public void onComplete() {
					}
				});
			}
		});
	}

	private void MobileLogin(String phone, String code) {
		// Tracked before validation, so every tap is counted, including taps rejected by the
		// checks below.
		DkmUpdataEventCls.trackEvent("mobile_login_btn_click", null);
		if (TextUtils.isEmpty(phone)) {
			ToastUtil.showToast(mContext, "手机号码不能为空");
			return;
		}

		if (!VerifyUtil.isPhone(phone)) {
			ToastUtil.showToast(mContext, "手机号码格式不正确");
			return;
		}

		// Only reached after VerifyUtil.isPhone passes; a 13-character input such as
		// "1380000000000" is rejected here even if that check accepted it.
		if (phone.length() > 12) {
			ToastUtil.showToast(mContext, "请输入正确格式的手机号码");
			return;
		}

		if (TextUtils.isEmpty(code)) {
			ToastUtil.showToast(mContext, "验证码不能为空");
			return;
		}
		// Shown only after all checks pass and dismissed in onComplete, so an early return never
		// leaves it open.
		final ProgressDialog dialog = ProgressDialog.createDialog(mContext);
		dialog.setMessage("加载中...");
		dialog.show();

		dkmHttp.SdkLoginV4(phone, code, new dkmHttp.HttpCallback() {
			@Override
			public void onSuccess(JSONObject data) {
				// Consumes the flag set by the callback icon or the back key: the event is logged
				// once and the flag is reset below.
				if (DkmDialogManager.twiceOperationFlag) {
					DkmUpdataEventCls.trackEvent("twice_operation_login_success", null);
				}
				DkmDialogManager.dkmLoginTypeFlag=0;
				DkmDialogManager.twiceOperationFlag = false;

				// Saving the phone lets initView fill the field on the next showing of this
				// dialog.
				SharePreferencesHelper.getInstance().setCommonPreferences(x.app(), Context.MODE_PRIVATE, "data", "dkm_mobile_login_username", phone);

				// optString returns an empty string when "sdk_token" is missing, so
				// saveTokenSuccessLoginInfo never receives null from this line.
				String sdk_token = data.optString("sdk_token");

				DkmUserModel.saveTokenSuccessLoginInfo(mContext, data,phone, sdk_token, true);
				// When the login follows an SDK logout, logs the event with ext1 set to "2" and
				// then clears the global logout flag.
				if (DKMPlatform.sdkLogoutFlag) {
					DkmUpdataEventCls.trackEventForParam("logout_twice_operation","ext1","2");
					DKMPlatform.sdkLogoutFlag = false;
				}
			}

			@Override
			public void onFail(JSONObject response) {
				// Failures are only logged; the user-facing text comes through onMessage.
				if (response != null) {
					AKLogUtil.d("SdkMobileLogin" + " response = " + response.toString());
				}
			}

			@Override
			public void onMessage(String info) {
				ToastUtil.showToast(mContext, info);
			}

			@Override
			public void onComplete() {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
			}
		});
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Consumes the back key by returning true, so the dialog is not closed the default way; it
		// runs the same steps as the callback icon instead.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			DkmDialogManager.show(mContext, 9);
			DkmDialogManager.dismiss(11);
			DkmUpdataEventCls.trackEvent("mobile_login_keycode_back", null);
			DkmDialogManager.twiceOperationFlag = true;
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Keeps only accounts whose type is exactly "2"; for accounts typed "1", "2" and empty the
	 * result holds just the second. The result is a new list and is never null.
	 */
	private ArrayList<UserData> getFilterUserData() {

		ArrayList<UserData> userList = new ArrayList<>();
		for (UserData user : mAllUsers) {
			String userType = user.getUsertype();
			if (!StringUtil.isEmpty(userType) && "2".equals(userType)) {
				userList.add(user);
			}
		}
		return userList;
	}

	public void processLogic() {
		ArrayList<UserData> userList = getFilterUserData();
		// With no type "2" account, the drop-down arrow is removed from the layout (GONE) while
		// the delete icon keeps its space (INVISIBLE).
		if (userList==null || (userList!=null && userList.size() < 1)) {
			iv_more.setVisibility(View.GONE);
			iv_account_delete.setVisibility(View.INVISIBLE);
		}
	}

}
