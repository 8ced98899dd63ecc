/*
 * Shows a dialog where a guest account picks a username and password to bind, checks them and
 * sends them through dkmHttp.SdkGuestBindUserName. getInstance creates one shared instance, and
 * DestoryInstance clears it. onCreate picks a layout from the AK_NOMARKED config value, then
 * initView finds the views and setListener wires the handlers. The bind button and the keyboard
 * Done action both go through userNameBind. Other dialogs are reached through DkmDialogManager by
 * number, and DkmDialogManager.birdForPay selects the analytics labels and whether the bind
 * listener is told of success.
 */
package com.obbenex.sdk.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.sylerel.framework.util.AppInfo;
import cc.sylerel.framework.util.PlatformConfig;
import cc.sylerel.framework.util.ResourcesUtil;
import cc.sylerel.framework.util.StringUtil;
import cc.sylerel.framework.util.ToastUtil;
import cc.sylerel.framework.util.VerifyUtil;
import cc.sylerel.framework.util.dkmHttp;
import cc.sylerel.openapi.AkSDK;
import cc.sylerel.publicclass.dkm.event.DkmUpdataEventCls;

import com.obbenex.sdk.DKMPlatform;
import com.obbenex.sdk.model.DkmUserModel;
import com.obbenex.sdk.view.DkmTipDailog;

import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONObject;

public class DkmAccountSaftbind extends DkmBaseDialogAct {

    /**
     * Shared instance used by getInstance, DismissInstance and DestoryInstance; it keeps the
     * Context it was built with until DestoryInstance sets it to null.
     */
    private static DkmAccountSaftbind sDialog = null;
    private Button mAccountBindBtn;
    private ImageView mCallbackAllow;
    private TextView mLoginTitle;
    private EditText mPhoneEdit, mPwdEdit;
    private String uId="";
    private  String uName="";
    private ImageView iv_account_delete;
    private ImageView dkm_iv_pwd_see;
    private ImageView iv_password_delete;
    private TextView licese;
    private String licenceUrl="";
    private LinearLayout dkm_account_bind_ll_username_out;
    private LinearLayout dkm_account_bind_ll_username;
    private LinearLayout dkm_account_bind_ll_password_out;
    private LinearLayout dkm_account_bind_ll_password;
    private ImageView iv_logo;
    private TextView dkm_tv_mobile_bird; //手机号绑定
    private CheckBox dkm_select_service;
    private String bindPageType;


    public DkmAccountSaftbind(Context context) {
        super(context);
    }

    public String getuName() {
		return uName;
	}

	public String getBindPageType() {
		return bindPageType;
	}

	public void setBindPageType(String bindPageType) {
		this.bindPageType = bindPageType;
	}

	public void setuName(String uName) {
		this.uName = uName;
	}

	public String getuId() {
		return uId;
	}

	public void setuId(String uId) {
		this.uId = uId;
	}

	public DkmAccountSaftbind(Context context, int Style) {
        super(context, Style);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only "jimi" selects the alternate layout and logo; an empty, "0" or any other value
        // falls through to the default layout.
        String type = PlatformConfig.getInstance().getData(
                "AK_NOMARKED", "");
        switch (type){
            case "jimi":
                setContentView(ResourcesUtil.getLayoutId(mContext,
                        "dkmnew_account_saftbind_2"));
                iv_logo = (ImageView) findViewById(ResourcesUtil.getViewID(mContext, "iv_logo"));
                int drawId ;
                if(PlatformConfig.getInstance().getData("orientation", "0").equals("0")) {
                    drawId = ResourcesUtil.getDrawableId(AkSDK.getInstance().getActivity(),"dkm_small_logo_2");
                    iv_logo.setImageResource(drawId);
                }else {
                    drawId = ResourcesUtil.getDrawableId(AkSDK.getInstance().getActivity(),"dkm_small_logo_2");
                    iv_logo.setImageResource(drawId);
                }
                break;
            case "":
            case "0":
            default:
                setContentView(ResourcesUtil.getLayoutId(mContext,
                        "dkmnew_account_saftbind"));
                break;
        }
        // Stored for the licence link; its click handler reads this field at click time.
        licenceUrl=dkmHttp.SdkOpenUrl(null, null, "agreement");
        initView();
    }

    /**
     * Double-checked creation of the shared dialog. A null context returns whatever already
     * exists, which may be null. Later calls with a different context still return the first
     * instance.
     */
    public static DkmAccountSaftbind getInstance(Context context) {
        if (sDialog == null && context != null) {
            synchronized (DkmBaseDialog.class) {
                if (sDialog == null) {
                    sDialog = new DkmAccountSaftbind(context);
                }
            }
        }
        return sDialog;
    }

    /**
     * Hides the shared dialog but keeps the instance, so the next getInstance returns the same
     * object with its field values intact.
     */
    public static void DismissInstance() {
        if (sDialog != null) {
            sDialog.dismiss();
        }
    }

    /**
     * Hides the dialog and drops the instance, so the next getInstance builds a fresh dialog with
     * the context it is given.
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
        ResourcesUtil.getStringFormResouse(
                mContext, "dkm_reglicensetip");
    	mPhoneEdit = (EditText) findViewById(ResourcesUtil.getViewID(
    			mContext, "et_account"));
        // The cursor stays hidden until the account field is tapped, and the field's click
        // listener turns it back on.
        mPhoneEdit.setCursorVisible(false);
        mPwdEdit = (EditText) findViewById(ResourcesUtil.getViewID(
        		mContext, "et_pwd"));
        mAccountBindBtn = (Button) findViewById(ResourcesUtil.getViewID(
        		mContext, "btn_account_bind"));
        mAccountBindBtn.getPaint().setFakeBoldText(true);
        mLoginTitle = (TextView) findViewById(ResourcesUtil.getViewID(
        		mContext, "login_title_tv"));
        mLoginTitle.setText(ResourcesUtil.getStringId(mContext, "dkm_account_bind_tip"));
        mLoginTitle.getPaint().setFakeBoldText(true);
        this.dkm_account_bind_ll_username_out=(LinearLayout) findViewById(ResourcesUtil.getViewID(
        		mContext, "dkm_account_bind_ll_username_out"));
        this.dkm_account_bind_ll_username=(LinearLayout) findViewById(ResourcesUtil.getViewID(
        		mContext, "dkm_account_bind_ll_username"));
        this.dkm_account_bind_ll_password_out=(LinearLayout) findViewById(ResourcesUtil.getViewID(
        		mContext, "dkm_account_bind_ll_password_out"));
        this.dkm_account_bind_ll_password=(LinearLayout) findViewById(ResourcesUtil.getViewID(
        		mContext, "dkm_account_bind_ll_password"));
        mCallbackAllow = (ImageView) findViewById(ResourcesUtil.getViewID(
                mContext, "iv_callback"));
        licese=(TextView) findViewById(ResourcesUtil.getViewID(
        		mContext, "licese"));
        iv_account_delete=(ImageView) findViewById(ResourcesUtil.getViewID(
        		mContext, "dkm_iv_account_delete"));
        iv_password_delete=(ImageView) findViewById(ResourcesUtil.getViewID(
        		mContext, "dkm_iv_password_delete"));
        iv_logo = (ImageView) findViewById(ResourcesUtil.getViewID(
                mContext, "iv_logo"));
        dkm_iv_pwd_see=(ImageView) findViewById(ResourcesUtil.getViewID(
        		mContext, "dkm_iv_pwd_see"));
        iv_password_delete.setVisibility(View.GONE);
        dkm_select_service=(CheckBox) findViewById(ResourcesUtil.getViewID(
        		mContext, "dkm_select_service"));
        dkm_tv_mobile_bird=(TextView) findViewById(ResourcesUtil.getViewID(
        		mContext, "dkm_tv_mobile_bird"));
        // Falls back to the platform's stored user name when setuName was not called with a
        // non-empty value.
        if(StringUtil.isEmpty(uName)){
        	uName=DKMPlatform.getInstance().getUserData().getUserName();
        }
        mCallbackAllow.setVisibility(View.VISIBLE);
        this.setEditTextWithDelete(mPhoneEdit, iv_account_delete);
        this.setEditTextWithDelete(mPwdEdit, iv_password_delete);
        setListener();
        // With this transformation the password is shown as typed; the eye icon changes it later
        // through setPasswordTransformat.
        mPwdEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        setEditTextWithShadow(mPhoneEdit, null,
                null,
        		dkm_account_bind_ll_username,
                null,
                iv_account_delete,dkm_account_bind_ll_username_out);
        setEditTextWithShadow(mPwdEdit, null,
                null,
        		dkm_account_bind_ll_password,
                null,
                iv_password_delete,dkm_account_bind_ll_password_out);
    }

    public void setListener() {
        licese.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The agreement URL and a form value of 2 are set on the shared service dialog
                // before the manager shows dialog 17 and closes dialog 6.
                DkmRegisterService.getInstance(mContext).setUrl(
                		licenceUrl);
                DkmRegisterService.getInstance(mContext).setForm(2);
                DkmDialogManager.show(mContext,
                        17);
                DkmDialogManager.dismiss(
                		6);
            }
        });
        // The bind button is enabled only while the service checkbox is checked, and its
        // background is swapped to match. This runs only when the state changes, so the starting
        // state comes from the layout.
        dkm_select_service.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					mAccountBindBtn.setEnabled(true);
					mAccountBindBtn.setBackgroundResource(ResourcesUtil.getDrawableId(
		        			mContext, "dkm_rect_orange_shadow_bg"));
				}else{
					mAccountBindBtn.setEnabled(false);
					mAccountBindBtn.setBackgroundResource(ResourcesUtil.getDrawableId(
		        			mContext, "raltato_btn_light_gray_selector"));
				}
			}
		});
    	mCallbackAllow.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The back arrow only closes this dialog; unlike the back key, it does not open
				// dialog 6.
				DkmDialogManager.dismiss(16);
			}
		});
    	iv_account_delete.setOnClickListener(new View.OnClickListener() {
			 
				@Override
				public void onClick(View v) {
					// Clearing the field also re-enables it, so the user can type again even if it
					// had been disabled.
					mPhoneEdit.setText(null);
					mPhoneEdit.setEnabled(true);
				}
			});
    	iv_password_delete.setOnClickListener(new View.OnClickListener() {
			
				@Override
				public void onClick(View v) {
					mPwdEdit.setText(null);
					mPwdEdit.setEnabled(true);
				}
			});
    	mPwdEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
 
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean b=false;
				// Done on the password keyboard hides the keyboard and binds with the same trimmed
				// inputs as the bind button; other actions are left to the default handling by
				// returning false.
				if(actionId==EditorInfo.IME_ACTION_DONE){
					InputMethodManager imm = (InputMethodManager) mPwdEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		           
		            String phone=mPhoneEdit.getText().toString().trim();
		    		String nomalPwd=mPwdEdit.getText().toString().trim();
		    		 userNameBind(phone, nomalPwd);
		            b=true;
				}
				return b;
			}
		});
    	mPhoneEdit.setOnClickListener(new View.OnClickListener() {

            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void onClick(View v) {
                // Tapping shows the cursor, and the delete icon is shown only when the field has
                // text. Where AppInfo.SupportAndroidVersion is false, the icon keeps its current
                // visibility.
                mPhoneEdit.setCursorVisible(true);
                String userName = mPhoneEdit.getText().toString().trim();
                if (AppInfo.SupportAndroidVersion()) {
                    if (!userName.equals("") && mPhoneEdit.isCursorVisible()) {
                        iv_account_delete.setVisibility(View.VISIBLE);
                    } else {
                        iv_account_delete.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });
    	 dkm_iv_pwd_see.setOnClickListener(new View.OnClickListener() {

	            @Override
	            public void onClick(View v) {
	                setPasswordTransformat(mPwdEdit,
	                		dkm_iv_pwd_see, "raltato_see",
	                        "raltato_nosee");
	            }
	        });
        mAccountBindBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	String phone=mPhoneEdit.getText().toString().trim();
        		String nomalPwd=mPwdEdit.getText().toString().trim();
        		userNameBind(phone, nomalPwd);
            	
            }
        });
        dkm_tv_mobile_bird.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
        		// Switches to dialog 6 and closes this one. The open event is then logged as
        		// pay_phone or login_phone, depending on whether the bind began from payment.
        		DkmDialogManager.show(mContext, 6);
        		DkmDialogManager.dismiss(16);
        		if(DkmDialogManager.birdForPay){
        			SortedMap<String, String> sdkParam=new TreeMap<String, String>();
            		sdkParam.put("ext1", "guest");
            		sdkParam.put("ext2", "pay_phone");
            		DkmUpdataEventCls.trackEventForParam("open_phonebind_success_new", sdkParam);
        		}else{
        			SortedMap<String, String> sdkParam=new TreeMap<String, String>();
            		sdkParam.put("ext1", "guest");
            		sdkParam.put("ext2", "login_phone");
            		DkmUpdataEventCls.trackEventForParam("open_phonebind_success_new", sdkParam);
        		}
            	
            }
        });
    }
    /**
     * Checks run in order and stop at the first failure with a toast. They are: empty username, a
     * username VerifyUtil accepts as a phone number, empty password, username length outside 6 to
     * 12, and password length outside 6 to 12. Lengths count characters after trimming. For
     * example, "abc12" fails at length 5, while "abcdef" with "123456" passes. Only then is the
     * click tracked and the request sent.
     */
    private void userNameBind(String phone,final String nomalPwd){
    	if(TextUtils.isEmpty(phone)){
			ToastUtil.showToast(mContext, "请输入用户名");
		}else{
			if(VerifyUtil.isPhone(phone)){
				ToastUtil.showToast(mContext, "请使用手机注册");
				return ;
			}
			if(TextUtils.isEmpty(nomalPwd)){
				ToastUtil.showToast(mContext, "请输入密码");
			}else{
				if(phone.length()<6 || phone.length()>12){
					ToastUtil.showToast(mContext, "用户名过短,用户名为6-12个字母或数字");
					return ;
				}
				if(nomalPwd.length()<6 || nomalPwd.length()>12){
					ToastUtil.showToast(mContext, "密码过短,密码为6-12个字母或数字");
					return ;
				}else{
					if(DkmDialogManager.birdForPay){
						SortedMap<String, String> sdkParam=new TreeMap<String, String>();
						sdkParam.put("ext1", "guest");
						sdkParam.put("ext2", "pay_account");
						DkmUpdataEventCls.trackEventForParam("phonebind_click", sdkParam);
					}else{
						SortedMap<String, String> sdkParam=new TreeMap<String, String>();
						sdkParam.put("ext1", "guest");
						sdkParam.put("ext2", "login_account");
						DkmUpdataEventCls.trackEventForParam("phonebind_click", sdkParam);
					}
					// The success and failure callbacks log their events under the same
					// pay_account or login_account label as the click event, chosen by birdForPay.
					dkmHttp.SdkGuestBindUserName(phone,nomalPwd, new dkmHttp.HttpCallback() {

						@Override
						public void onSuccess(JSONObject data) {
							if(DkmDialogManager.birdForPay){
								SortedMap<String, String> sdkParam=new TreeMap<String, String>();
								sdkParam.put("ext1", "guest");
								sdkParam.put("ext2", "pay_account");
								DkmUpdataEventCls.trackEventForParam("phonebind_success_sdk", sdkParam);
							}else{
								SortedMap<String, String> sdkParam=new TreeMap<String, String>();
								sdkParam.put("ext1", "guest");
								sdkParam.put("ext2", "login_account");
								DkmUpdataEventCls.trackEventForParam("phonebind_success_sdk", sdkParam);
							}
							// The saved login and the image use the username the server returns,
							// not the typed one; optString gives an empty string if the field is
							// absent.
							String username=data.optString("username");
							DkmUserModel.parseSuccessLogin(mContext, data, username, nomalPwd, false);
							new DkmTipDailog(mContext).setMessage("绑定成功");
							dismiss();
							// Showing the page triggers its onCreate, which renders the username
							// and password into a JPEG. The page is dismissed right away, so it is
							// used only to produce that file.
							final DkmAccountInfoPage page=new DkmAccountInfoPage(AkSDK.getInstance().getActivity(), username, nomalPwd);
							page.show();
							page.dismiss();
							// A bind that began from payment clears the flag before reporting
							// success to the listener. A later bind from login is then tracked and
							// handled as a login bind.
							if(DkmDialogManager.birdForPay){
								DkmDialogManager.birdForPay=false;
								if(DkmDialogManager.mListener!=null){
									DkmDialogManager.mListener.onBindSuccessListener(true);
								}
							}
						}

						@Override
						public void onFail(JSONObject response) {
							if(DkmDialogManager.birdForPay){
								SortedMap<String, String> sdkParam=new TreeMap<String, String>();
								sdkParam.put("ext1", "guest");
								sdkParam.put("ext2", "pay_account");
								DkmUpdataEventCls.trackEventForParam("phonebind_fail_sdk", sdkParam);
							}else{
								SortedMap<String, String> sdkParam=new TreeMap<String, String>();
								sdkParam.put("ext1", "guest");
								sdkParam.put("ext2", "login_account");
								DkmUpdataEventCls.trackEventForParam("phonebind_fail_sdk", sdkParam);
							}
							
						}

						@Override
						public void onMessage(String info) {
							// Messages from the request are shown to the user as toasts; onFail
							// itself only logs the failure event.
							ToastUtil.showToast(mContext, info);
						}

						@Override
						public void onComplete() {
						}
					});
				}
			}
		}
		
    }
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean b=false;
		// Back opens dialog 6 and closes this one instead of the default cancel, and returning
		// true consumes the key event; other keys get the default handling.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			DkmDialogManager.show(mContext, 6);
    		DkmDialogManager.dismiss(16);
    		b=true;
		}else{
			b=super.onKeyDown(keyCode, event);
		}
		return b;
	}
}
