/*
 * Backs the saved-account dropdown on a login screen, with one row per stored UserData. Tapping a
 * row's name loads that account into the platform and the login fields, then closes the dropdown.
 * The row's side button acts on the shared preference "partner_out": when it is "1", pressing
 * shows a role-info popup over the username area and releasing hides it. Otherwise a click deletes
 * the account's file and list entry, and an empty list hides the selector. Widgets come through
 * constructors; any not passed stay null, and llUserName, mPassword, activityName and the logo
 * view are checked before use.
 */
package com.obbenex.sdk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cc.sylerel.framework.util.AppUtil;
import cc.sylerel.framework.util.ResourcesUtil;
import cc.sylerel.framework.util.SharePreferencesHelper;
import cc.sylerel.framework.util.StringUtil;
import cc.sylerel.framework.util.UserData;
import cc.sylerel.openapi.AkSDK;

import com.obbenex.sdk.DKMPlatform;
import com.obbenex.sdk.activity.DkmDialogManager;

import java.util.ArrayList;

/**
 * 登陆界面的适配器
 * 
 */
public class LoginAdapter extends BaseAdapter {

	private static final String TAG = "LoginAdapter";

	/**
	 * Constructors assign the caller's list by reference, so removals in the delete handler also
	 * change the caller's list.
	 */
	private ArrayList<UserData> mUsers = new ArrayList<>();
	private TextView mUserName, mPassword, mBind;
	private LinearLayout llUserName, llPassword;
	private Context context;
	private CheckBox cb_mindPassword;
	private PopupWindow popView;
	private ImageView mAccountSelect, iv_password_delete, dkm_small_login_type_logo_iv;

	/**
	 * Compared with "DkmLoginActivity" when the last account is deleted, to choose between opening
	 * a dialog and clearing the name field.
	 */
	private String activityName;

	/**
	 * Leaves llUserName, activityName and the logo view null. The role popup then uses
	 * WRAP_CONTENT and anchors on the pressed button, and deleting the last account clears the
	 * name field.
	 */
	public LoginAdapter(Context context, ArrayList<UserData> users,
			TextView mUserName, TextView mPassword, CheckBox cb_mindPassword,
			ImageView mAccountSelect, PopupWindow popView) {

		this.mUsers = users;
		this.context = context;
		this.mUserName = mUserName;
		this.mPassword = mPassword;
		this.cb_mindPassword = cb_mindPassword;
		this.popView = popView;
		this.mAccountSelect = mAccountSelect;
	}

	public LoginAdapter(TextView mBind, String activityName, Context context,
			ArrayList<UserData> users, TextView mUserName, TextView mPassword, 
			LinearLayout llUserName, LinearLayout llPassword, ImageView iv_password_delete, 
			CheckBox cb_mindPassword, ImageView mAccountSelect, PopupWindow popView){

		this.mBind = mBind;
		this.mUsers = users;
		this.activityName = activityName;
		this.context = context;
		this.mUserName = mUserName;
		this.mPassword = mPassword;
		this.llUserName = llUserName;
		this.llPassword = llPassword;
		this.iv_password_delete = iv_password_delete;
		this.cb_mindPassword = cb_mindPassword;
		this.popView = popView;
		this.mAccountSelect = mAccountSelect;
	}

	/**
	 * The only constructor that sets dkm_small_login_type_logo_iv, so only adapters built here
	 * update the login-type icon on selection.
	 */
	public LoginAdapter(TextView mBind, String activityName, Context context,
			ArrayList<UserData> users, TextView mUserName, TextView mPassword,
			LinearLayout llUserName, LinearLayout llPassword, ImageView iv_password_delete,
			CheckBox cb_mindPassword, ImageView mAccountSelect, PopupWindow popView, ImageView dkm_small_login_type_logo_iv) {
		this.mBind = mBind;
		this.mUsers = users;
		this.activityName = activityName;
		this.context = context;
		this.mUserName = mUserName;
		this.mPassword = mPassword;
		this.llUserName = llUserName;
		this.llPassword = llPassword;
		this.iv_password_delete = iv_password_delete;
		this.cb_mindPassword = cb_mindPassword;
		this.popView = popView;
		this.mAccountSelect = mAccountSelect;
		this.dkm_small_login_type_logo_iv = dkm_small_login_type_logo_iv;
	}

	/**
	 * Like the constructor below but without the two row layouts, so the role popup falls back to
	 * WRAP_CONTENT and the button anchor.
	 */
	public LoginAdapter(String activityName, Context context,
			ArrayList<UserData> users, TextView mUserName, TextView mPassword,
			ImageView iv_password_delete, 
			CheckBox cb_mindPassword, ImageView mAccountSelect, PopupWindow popView){

		this.mUsers = users;
		this.activityName = activityName;
		this.context = context;
		this.mUserName = mUserName;
		this.mPassword = mPassword;
		this.iv_password_delete = iv_password_delete;
		this.cb_mindPassword = cb_mindPassword;
		this.popView = popView;
		this.mAccountSelect = mAccountSelect;
	}
	public LoginAdapter(String activityName, Context context,
			ArrayList<UserData> users, TextView mUserName, TextView mPassword,
			LinearLayout llUserName, LinearLayout llPassword, ImageView iv_password_delete, 
			CheckBox cb_mindPassword, ImageView mAccountSelect, PopupWindow popView){

		this.mUsers = users;
		this.activityName = activityName;
		this.context = context;
		this.mUserName = mUserName;
		this.mPassword = mPassword;
		this.llUserName = llUserName;
		this.llPassword = llPassword;
		this.iv_password_delete = iv_password_delete;
		this.cb_mindPassword = cb_mindPassword;
		this.popView = popView;
		this.mAccountSelect = mAccountSelect;
	}

	/**
	 * The window set here is dismissed when a name is chosen and when the last account is deleted,
	 * so it must be set before those clicks.
	 */
	public void setPopView(PopupWindow popView){
		this.popView = popView;
	}

	@Override
	public int getCount() {
		return mUsers.size();
	}

	@Override
	public Object getItem(int position) {
		return mUsers.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are list positions, so they shift for every later row after a removal.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder vh;
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					ResourcesUtil.getLayoutId(context, "dkm_login_dropdown_item"), null);

			// Read only when a row is inflated, so a recycled row keeps the button icon chosen
			// then.
			String partner_out = SharePreferencesHelper.getInstance()
					.getCommonPreferences(AkSDK.getInstance().getActivity(),
							Context.MODE_PRIVATE, "data",
							"partner_out",
							"");
			vh.btn = (ImageView) convertView.findViewById(ResourcesUtil.getViewID(context, "dkm_login_dropdown_delete"));
			vh.logo = (ImageView) convertView.findViewById(ResourcesUtil.getViewID(context, "dkm_login_dropdown_logo"));
			dkm_role_info_layout = (LinearLayout) convertView.findViewById(ResourcesUtil.getViewID(context, "dkm_role_info_layout"));
			if(!StringUtil.isEmpty(partner_out) && partner_out.equals("1")){
				vh.btn.setImageResource(ResourcesUtil.getDrawableId(context, "dkm_login_dropdown_iv_roleinfo"));
			}
			vh.tv = (TextView) convertView .findViewById(ResourcesUtil.getViewID(context, "dkm_login_dropdown_text"));
			//角色信息布局
			View loginRoleInfoPopWindowView = LayoutInflater.from(context).inflate(ResourcesUtil.getLayoutId(context, "dkm_login_role_info_popwindow"), null);
			dkm_service_name_tv = (TextView) loginRoleInfoPopWindowView.findViewById(ResourcesUtil.getViewID(context, "dkm_service_name_tv"));
			dkm_role_name_tv = (TextView) loginRoleInfoPopWindowView.findViewById(ResourcesUtil.getViewID(context, "dkm_role_name_tv"));
			dkm_role_level_tv = (TextView) loginRoleInfoPopWindowView.findViewById(ResourcesUtil.getViewID(context, "dkm_role_level_tv"));
			// Sized to the username row's current width and height so it can cover that row;
			// WRAP_CONTENT when no row was passed.
			loginRoleInfoPopView = new PopupWindow(loginRoleInfoPopWindowView, llUserName != null ? llUserName.getWidth() : ViewGroup.LayoutParams.WRAP_CONTENT,
					llUserName != null ? llUserName.getHeight() : ViewGroup.LayoutParams.WRAP_CONTENT, true);
			loginRoleInfoPopView.setFocusable(true);
			loginRoleInfoPopView.setOutsideTouchable(true);
			// The popup and its three text views are adapter fields, so each new inflation
			// replaces the ones that earlier rows' listeners use.
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		// Listeners are set on every bind so they capture the current position and account, even
		// on recycled views.
		final UserData userData = mUsers.get(position);

		vh.tv.setText(userData.getUserName());
		vh.tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Platform data is set first, then the fields are filled, then the dropdown
				// closes.
				DKMPlatform.getInstance().setUserData(userData);
				checkGusetname(userData);
				popView.dismiss();
			}
		});
		// Returning true consumes the touch so the click listener below never fires; with
		// partner_out other than "1" it returns false and the click goes through to deletion.
		vh.btn.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean flag = false;
				String partner_out = SharePreferencesHelper
						.getInstance()
						.getCommonPreferences(AkSDK.getInstance().getActivity(),
								Context.MODE_PRIVATE, "data",
								"partner_out",
								"");
					// Re-read on each touch event, so a changed preference applies without
					// re-inflating the row.
					if(!StringUtil.isEmpty(partner_out) && partner_out.equals("1")){
						flag = true;
						String serviceName = userData.getServerName();
						String roleName = userData.getRoleName();
						String roleLevel = userData.getRoleLevel();
						if(StringUtil.isEmpty(serviceName)){
							serviceName = "获取失败";
						}
						if(StringUtil.isEmpty(roleName)){
							roleName = "获取失败";
						}
						// Any missing value shows "获取失败"; a level such as "35" shows as "35级".
						if(StringUtil.isEmpty(roleLevel)){
							roleLevel = "获取失败";
						}else{
							roleLevel = roleLevel + "级";
						}
						switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							dkm_service_name_tv.setText(serviceName);
							dkm_role_name_tv.setText(roleName);
							dkm_role_level_tv.setText(roleLevel);
							View anchor = llUserName != null ? llUserName : v;
							// The negative y offset of the anchor's height moves the popup from
							// below the anchor up to its top, so it overlays the username row.
							loginRoleInfoPopView.showAsDropDown(anchor, 0, 0 - anchor.getHeight());
							break;
						case MotionEvent.ACTION_UP:
						case MotionEvent.ACTION_CANCEL://弹窗获得焦点后按钮收到的是取消
							if(loginRoleInfoPopView.isShowing()){
								loginRoleInfoPopView.dismiss();
							}
							break;
						default:
							break;
						}
					}
				return flag;
			}
		});
		vh.btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				String partner_out = SharePreferencesHelper
						.getInstance()
						.getCommonPreferences(AkSDK.getInstance().getActivity(),
								Context.MODE_PRIVATE, "data",
								"partner_out",
								"");
				// Deletion runs only when the role-info mode is off, the same condition under
				// which the touch listener returns false.
				if(StringUtil.isEmpty(partner_out) || !partner_out.equals("1")){
					if (mUsers != null && mUsers.size() >= 1) {
						// The stored file is deleted before the entry leaves the list, while
						// mUsers.get(position) still names it.
						AppUtil.deleteDataFile(mUsers.get(position));
						if(mPassword != null){
							// Checked only when a password field was passed; compares the deleted
							// name with the one shown in the name field.
							if (mUsers.get(position).getUserName()
									.equals(mUserName.getText().toString())) {
								AppUtil.getUserData();
							}
						}
						// Removes by index, because position is an int.
						mUsers.remove(position);
						// When the last account is gone, the selector is hidden and the dropdown
						// closed. On DkmLoginActivity dialog 1 opens and the return skips
						// notifyDataSetChanged; elsewhere the name field is cleared.
						if (mUsers.size() < 1) {
							mAccountSelect.setVisibility(View.INVISIBLE);
							popView.dismiss();

							if (activityName != null
								&& activityName.equals("DkmLoginActivity")) {
									DkmDialogManager.show(context, 1);
								return;
							}
							mUserName.setText(null);
						}
						notifyDataSetChanged();
					}
				}
			}
		});
		return convertView;
	}


	/**
	 * Caches row views in the view's tag so recycled rows skip the findViewById lookups.
	 */
	class ViewHolder {
		private ImageView btn;
		private TextView tv;
		private ImageView logo;
	}
	private LinearLayout dkm_role_info_layout;
	/**
	 * Text views of the shared role-info popup, filled on ACTION_DOWN from the pressed row's
	 * account.
	 */
	private TextView dkm_service_name_tv;
	private TextView dkm_role_name_tv;
	private TextView dkm_role_level_tv;
	private PopupWindow loginRoleInfoPopView;
	/**
	 * Fills the name, login type logo and password fields from the chosen account.
	 * @param userData
	 */
	private boolean checkGusetname(UserData userData) {

		// Always returns true. The logo is only changed when a logo view was given.
		mUserName.setText(userData.getUserName());

		if(dkm_small_login_type_logo_iv != null){
			String userType = userData.getUsertype();
			if(!StringUtil.isEmpty(userType)){
				// "1" picks the account icon and "2" the mobile icon; any other value, or an empty
				// type, gets the fast-login icon.
				switch(userType){
				case "1":
					dkm_small_login_type_logo_iv.setImageResource(ResourcesUtil.getDrawableId(context, "dkm_account_login_icon"));
					break;
				case "2":
					dkm_small_login_type_logo_iv.setImageResource(ResourcesUtil.getDrawableId(context, "dkm_mobile_login_icon"));
					break;
				default:
					dkm_small_login_type_logo_iv.setImageResource(ResourcesUtil.getDrawableId(context, "dkm_small_fast_login_type_logo"));
					break;
				}
			}else{
				dkm_small_login_type_logo_iv.setImageResource(ResourcesUtil.getDrawableId(context, "dkm_small_fast_login_type_logo"));
			}
		}

		mUserName.setEnabled(true);
		if (mPassword != null) {
			// A stored password longer than 12 characters is left blank. For example, 13
			// characters gives an empty field, while 12 are filled in.
			if (userData.getPassword().length() > 12) {
				mPassword.setText("");
			} else {
				mPassword.setText(userData.getPassword());
			}
			mPassword.setEnabled(true);
		}

		return true;
	}
}
