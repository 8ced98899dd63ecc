/*
 * Shows a long toast near the top of the screen that welcomes the logged-in user. The toast
 * carries an SDK logo, an icon for the account type and the user's name. The username argument
 * only decides whether the toast appears at all; the name that is shown comes from DkmUserModel's
 * login info.
 */
package com.obbenex.sdk.view;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cc.sylerel.framework.util.PlatformConfig;
import cc.sylerel.framework.util.ResourcesUtil;
import cc.sylerel.openapi.AkSDK;
import cc.sylerel.publicclass.dkm.bean.DkmUserInfo;

import com.obbenex.sdk.model.DkmUserModel;

public class welcomeToast {

	public static void Show(Context context, String username) {
		if (username != null && !username.equals("")) {
			Toast toast = new Toast(context);

			// 引入布局，定制toast样式
			// 1. 获得LayoutInflater对象
			LayoutInflater inflater = LayoutInflater.from(context);

			// 2. 获得布局
			View view = inflater.inflate(ResourcesUtil.getLayoutId(context,
					"dkmsdk_toast_account_welcome"), null);

			// 3. 获得view对象内部的控件，并设置内容
			// 给ImageView设置图片
			int drawId = ResourcesUtil.getDrawableId(AkSDK.getInstance().getActivity(), "dkm_icon_panda");
			
			// The panda logo is the default; only the configured value "jimi" switches it to the
			// other icon.
			String noMarked = PlatformConfig.getInstance().getData("AK_NOMARKED", "false");
			if("jimi".equals(noMarked)){
				drawId = ResourcesUtil.getDrawableId(AkSDK.getInstance().getActivity(), "dkm_icon_jimi");
			}
			ImageView iv_logo = (ImageView) view.findViewById(ResourcesUtil.getViewID(context, "img_logo"));
			iv_logo.setImageResource(drawId);

			DkmUserInfo loginUserInfo = DkmUserModel.getLoginUserInfo();
			ImageView img_logo_user = (ImageView) view.findViewById(ResourcesUtil.getViewID(context, "img_logo_user"));
			
			// A type of 2 picks the phone icon, 1 the account icon and 5 the visitor icon; any
			// other value keeps the image the layout already has.
			int userType = DkmUserModel.getUser().getUserType();
			if(2 == userType){
				int id = ResourcesUtil.getDrawableId(AkSDK.getInstance().getActivity(), "icon_phone");
				img_logo_user.setImageResource(id);
			}else if(1 == userType){
				int id = ResourcesUtil.getDrawableId(AkSDK.getInstance().getActivity(), "icon_account");
				img_logo_user.setImageResource(id);
			}else if(5 == userType){
				int id = ResourcesUtil.getDrawableId(AkSDK.getInstance().getActivity(), "icon_visitor");
				img_logo_user.setImageResource(id);
			}
			
			
			TextView tv = (TextView) view.findViewById(ResourcesUtil.getViewID(context, "txt_tip_name"));
			
			// Shows the name from the login record, not the username parameter.
			tv.setText(loginUserInfo.getUserName());
			// 4.setView()
			toast.setView(view);
			toast.setDuration(Toast.LENGTH_LONG);
			// 设置toast显示的位置
			toast.setGravity(
					Gravity.TOP | Gravity.CENTER_HORIZONTAL,
					0,
					(int) context.getResources().getDimension(ResourcesUtil.getDimenId(context, "dkmp_account_welcome_top")));
			// 5.show()
			toast.show();
		}
	}
}
