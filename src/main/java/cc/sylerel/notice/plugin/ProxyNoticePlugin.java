/*
 * Reads a notice flag from the init response, then after a successful login fetches a notice URL
 * and shows it in a DkmNoticeActivity dialog. The dialog opens only when the flag is 1, the
 * fetched URL is non-empty, and either the stored "partner_out" preference is "1" or the
 * configured AK_PARTNERID is "250". initSuccessData has to run before loginSuccess: until then the
 * flag stays 0 and no dialog appears.
 */
package cc.sylerel.notice.plugin;

import android.content.Context;

import cc.sylerel.framework.AkSDKConfig;
import cc.sylerel.framework.plugin.IPublicPlugin;
import cc.sylerel.framework.util.AKLogUtil;
import cc.sylerel.framework.util.PlatformConfig;
import cc.sylerel.framework.util.SharePreferencesHelper;
import cc.sylerel.framework.util.StringUtil;
import cc.sylerel.framework.util.dkmHttp;
import cc.sylerel.notice.DkmNoticeActivity;
import cc.sylerel.openapi.AkSDK;

import org.json.JSONObject;

//通栏公告
public class ProxyNoticePlugin extends IPublicPlugin{
	/**
	 * Stays 0 when the init response has no "data" object or no "notice" key, and only the value 1
	 * enables the dialog.
	 */
	int noticeFlag = 0;
	@Override
	public void initSuccessData(JSONObject jsObj) {
		try {
			JSONObject data = jsObj.optJSONObject("data");
			if (data != null) {
				noticeFlag = data.optInt("notice",0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	public void loginSuccess(JSONObject jsonObject) {
		AKLogUtil.d("ProxyNoticePlugin =" + jsonObject.toString());
		int state = jsonObject.optInt("state");
		// Any state other than 1, including a missing key (which optInt reads as 0), skips the
		// notice.
		if (state == 1) {
			String localPartner_out = SharePreferencesHelper.getInstance().getCommonPreferences(AkSDK.getInstance().getActivity(), Context.MODE_PRIVATE, "data", "partner_out", "");
			String AK_PARTNERID = PlatformConfig.getInstance().getData("AK_PARTNERID", "");
			if("1".equals(localPartner_out) || "250".equals(AK_PARTNERID)){

				// The URL is requested before the flag is checked, so the request runs even when
				// the dialog stays hidden.
				String str = dkmHttp.SdkOpenUrl(AkSDKConfig.sUid, AkSDKConfig.sToken, "notice");
				if (!StringUtil.isEmpty(str)) {
					if (noticeFlag == 1) {
						DkmNoticeActivity wapDlg = new DkmNoticeActivity(AkSDK.getInstance().getActivity());
						wapDlg.setWebUrl(str);
						wapDlg.show();
					}
				}
			}
		}
	}
}
