/*
 * Supplies list rows, one per UserData entry, showing its username, password, server name, role
 * level and role name. getCount and getItem read the list passed to the constructor, while getView
 * inflates a row layout looked up by resource name only when no recycled row is given, caching its
 * five TextViews in a ViewHolder tag so later calls just rebind text.
 */
package com.obbenex.sdk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cc.sylerel.framework.util.ResourcesUtil;
import cc.sylerel.framework.util.UserData;

import java.util.ArrayList;

/**
 * @Description 快速注册，账号信息适配器
 */
public class QuickAccountInfoAdapter extends BaseAdapter {
	private static final String TAG = "QuickAccountInfoAdapter";
	private Context context;
	/**
	 * The constructor replaces this empty list with the caller's list, which is held as is rather
	 * than copied; a null argument makes getCount throw.
	 */
	private ArrayList<UserData> mUsers = new ArrayList<UserData>();

	public QuickAccountInfoAdapter(Context context,ArrayList<UserData> mUsers) {
		this.mUsers = mUsers;
		this.context = context;
	}

	public int getCount() {

		return mUsers.size();
	}

	public Object getItem(int position) {

		return mUsers.get(position);
	}

	public long getItemId(int position) {

		// The id is just the position, so ids shift when entries are inserted or removed.
		return position;
	}

	class ViewHolder {
		private TextView mUserName,mPassword,mServiceName,mRoleLevel,mRoleName;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A recycled row already carries its ViewHolder as a tag, so the view ID lookups run once
		// per inflated row, not once per bind.
		if (convertView == null) {
			// 为view设置标签
			holder = new ViewHolder();
			// 导入布局并赋值给convertview
			convertView = LayoutInflater.from(context).inflate(
					ResourcesUtil.getLayoutId(context, "dkm_quick_account_info_item"),null);
			holder.mUserName=(TextView) convertView.findViewById(ResourcesUtil.getViewID(context, "dkm_account_info_username"));
			holder.mPassword=(TextView) convertView.findViewById(ResourcesUtil.getViewID(context, "dkm_account_info_password"));
			holder.mServiceName=(TextView) convertView.findViewById(ResourcesUtil.getViewID(context, "dkm_account_info_service_name"));
			holder.mRoleLevel=(TextView) convertView.findViewById(ResourcesUtil.getViewID(context, "dkm_account_info_role_level"));
			holder.mRoleName=(TextView) convertView.findViewById(ResourcesUtil.getViewID(context, "dkm_account_info_role_name"));

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Every bind rewrites all five fields, so no text from a row's earlier entry stays on
		// screen.
		UserData userData = mUsers.get(position);
		holder.mUserName.setText(userData.getUserName());
		holder.mPassword.setText(userData.getPassword());
		holder.mServiceName.setText(userData.getServerName());
		holder.mRoleLevel.setText(userData.getRoleLevel());
		holder.mRoleName.setText(userData.getRoleName());
		return convertView;
	}

}
