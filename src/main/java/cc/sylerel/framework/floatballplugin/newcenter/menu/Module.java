/*
 * Static actions behind the float-ball menu. It builds user-center web addresses by passing a type
 * key to dkmHttp.SdkOpenUrl, and it sends SMS-code, password, binding and real-name requests whose
 * results appear as toasts. On success, real-name checks and phone binding update the user object
 * they were given and send the menu back to its user page. logout closes the menu, logs the
 * platform out and fires the change-account callback, in that order.
 */
package cc.sylerel.framework.floatballplugin.newcenter.menu;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import org.json.JSONObject;

import cc.sylerel.framework.AkSDKConfig;
import cc.sylerel.framework.util.ToastUtil;
import cc.sylerel.framework.util.dkmHttp;
import cc.sylerel.framework.utils.x;
import cc.sylerel.openapi.AkSDK;
import cc.sylerel.publicclass.dkm.bean.DkmUserInfo;

import com.obbenex.sdk.DKMConfigManager;
import com.obbenex.sdk.DKMPlatform;
import com.obbenex.sdk.model.DkmUserModel;
import com.obbenex.sdk.result.DkmBaseResult;

/**
 * 悬浮球菜单的功能：各网页地址，及修改密码、绑定手机、实名认证、注销、客服电话
 */
public class Module {

	/** 结果只需提示的请求：成功时提示 success，失败时提示服务器的信息 */
	private static dkmHttp.HttpCallback toast(final String success, final Runnable onSuccess) {
		// Success shows the fixed text first and then runs the follow-up, and either may be null;
		// onFail and onComplete do nothing here; any text passed to onMessage is toasted as it is.
		return new dkmHttp.HttpCallback() {
			@Override
			public void onSuccess(JSONObject data) {
				if (success != null) ToastUtil.showToast(x.app(), success);
				if (onSuccess != null) onSuccess.run();
			}

			@Override
			public void onFail(JSONObject response) {
			}

			@Override
			public void onMessage(String info) {
				ToastUtil.showToast(x.app(), info);
			}

			@Override
			public void onComplete() {
			}
		};
	}

	/**
	 * A null user still gets an address, built with an empty id and token.
	 */
	private static String url(DkmUserInfo user, String type) {
		return user == null ? dkmHttp.SdkOpenUrl("", "", type) : dkmHttp.SdkOpenUrl(user.getUserId(), user.getSdkToken(), type);
	}

	public static void getVerCode(String phone, String type) {
		// The type is passed through from the menu, which sends "bind" for phone binding and
		// "editpwd" for a password change.
		dkmHttp.SdkSmsCode(phone, type, toast("验证码已发送", null));
	}

	public static String getMyEmailH5Url(DkmUserInfo user) {
		return url(user, "msg");
	}

	public static String getForumH5Url(DkmUserInfo user) {
		return url(user, "forum");
	}

	public static String getRootWebH5Url(DkmUserInfo user) {
		return url(user, "website");
	}

	public static String getGiftH5Url(DkmUserInfo user) {
		return url(user, "gift");
	}

	public static String getServerOnlineAskH5Url(DkmUserInfo user) {
		return url(user, "kefuonline");
	}

	public static String getServerPrefectureH5Url(DkmUserInfo user) {
		return url(user, "kefu");
	}

	public static String getAttentionOurH5Url(DkmUserInfo user) {
		return url(user, "attention");
	}

	public static String getActivityH5Url(DkmUserInfo user) {
		return url(user, "activity");
	}

	public static void changePasswordByPhone(DkmUserInfo user, String phone, String code, String password) {
		dkmHttp.SdkEditPwd(phone, code, password, toast("修改密码成功！", null));
	}

	public static void changePasswordByOld(DkmUserInfo user, String oldPassword, String newPassword) {
		// Passes null as the last argument, so no follow-up or toast is set up here.
		DkmUserModel.changePwd(user.getUserId(), user.getSdkToken(), user.getUserName(), oldPassword, newPassword, null);
	}

	/** 注销：与个人中心的注销相同，游戏收到切换账号 */
	public static void logout() {
		// Order matters: the menu closes first, then the platform logs out, then the game is told
		// through the change-account callback with code 0 and an empty message.
		MenuManager.onDismiss();
		DKMPlatform.getInstance().logout(AkSDK.getInstance().getActivity(), null);
		DKMConfigManager.getChangeAccountCallback().onCallback(new DkmBaseResult(0, ""));
	}

	public static void setRealNameAuthentication(final DkmUserInfo user, String realName, String idCard) {
		// On success, the user object passed in is marked verified with 1 and the menu returns to
		// its user page.
		dkmHttp.SdkIdCheck(user.getUserId(), user.getSdkToken(), realName, idCard, toast("验证成功！", new Runnable() {
			@Override
			public void run() {
				user.setIdCheck(1);
				MenuBackgroundCls.getInstance().goBack();
			}
		}));
	}

	public static void BindPhone(final DkmUserInfo user, final String phone, String code, String password) {
		// On success, the phone and a bind flag of 1 are written into the user object passed in,
		// then the menu returns to its user page.
		dkmHttp.SdkBindPhone(phone, code, user.getUserId(), user.getSdkToken(), toast("绑定成功", new Runnable() {
			@Override
			public void run() {
				user.setPhone(phone);
				user.setBindPhone(1);
				MenuBackgroundCls.getInstance().goBack();
			}
		}));
	}

	/** 拨打初始化数据中的客服电话 */
	public static void callServerPhone(Context context, DkmUserInfo user) {
		JSONObject initData = AkSDKConfig.AK_INITDATA;
		// Dashes are removed, so "400-123-4567" dials 4001234567; with no init data or no
		// service_phone key, the dialer opens with an empty tel: number.
		String phone = initData == null ? "" : initData.optString("service_phone").replaceAll("-", "");
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
		// NEW_TASK is needed when the context is not an Activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/** 在手机修改密码页显示已绑定的手机号 */
	public static void getBindPhoneNum(String userId) {
		// Shows the number only when the logged-in user's id equals userId; userId must not be
		// null.
		DkmUserInfo user = DkmUserModel.getLoginUserInfo();
		if (user != null && userId.equals(user.getUserId())) {
			MenuBackgroundCls.getInstance().showBindPhone(user.getPhone());
		}
	}
}
