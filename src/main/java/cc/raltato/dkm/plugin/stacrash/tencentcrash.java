/*
 * Sets up crash reporting through Bugly's CrashReport using platform config values, and only does
 * so when a crash id is configured. The user strategy gets the game id as its channel, and the
 * reporter gets game, package, channel and partner ids as user data. A crash callback adds WebView
 * kernel crash details before CrashReport.initCrashReport runs. The scene tag and user id setters
 * pass their values straight to CrashReport.
 */
package cc.raltato.dkm.plugin.stacrash;

import android.content.Context;

import cc.sylerel.framework.plugin.ICrashPlugin;
import cc.sylerel.framework.util.PlatformConfig;
import cc.sylerel.framework.util.StringUtil;
import cc.sylerel.framework.utils.x;

import com.tencent.bugly.crashreport.CrashReport;

import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.Map;

public class tencentcrash extends ICrashPlugin{

	@Override
	public void initCreash(Context act) {
		String crash_id = PlatformConfig.getInstance().getData("crashId", ""); // 设置AppId
		String debug_crash = PlatformConfig.getInstance().getData("crashDebug", "false");
		// Only the exact lowercase string "true" turns on debug mode, so values such as "TRUE" or
		// "1" leave it off.
		boolean isDebug = debug_crash.equals("true")?true:false;
		// When the crashId key is absent it defaults to "", and then no reporter, strategy or user
		// data is set up at all.
		if(!crash_id.equals("")) {
			CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(act);
			// Each missing config key falls back to "-1", so the channel and every user-data entry
			// are still set.
			strategy.setAppChannel(PlatformConfig.getInstance().getData("AK_GAMEID", "-1")); // 设置渠道
			CrashReport.putUserData(act, "gameid", PlatformConfig.getInstance().getData("AK_GAMEID", "-1"));// 游戏id
			CrashReport.putUserData(act, "pkg", PlatformConfig.getInstance().getData("AK_GAME_PKG", "-1"));// 包名
			CrashReport.putUserData(act, "adcode", PlatformConfig.getInstance().getData("AK_CHANNEL_ID", "-1"));// 渠道id
			CrashReport.putUserData(act, "partnerid", PlatformConfig.getInstance().getData("AK_PARTNERID", "-1"));// partnerid
			strategy.setCrashHandleCallback(new CrashReport.CrashHandleCallback() {
				synchronized public Map<String, String> onCrashHandleStart(int crashType, String errorType,String errorMessage, String errorStack) {
					LinkedHashMap<String, String> crashExtraMessage = new LinkedHashMap<String, String>();
					String log = "";
					// The class is looked up by name at crash time, so it only has to exist at
					// runtime. If it or its method is missing, the exception is printed, log stays
					// empty, and an empty map is returned with no blank x5crashInfo entry.
					try {
						// X5 内核的崩溃附加信息，通过反射获取
						Class<?> x5core = Class.forName("com.tencent.smtt.sdk.WebView");
						Class<?>[] argsType = new Class[1];
						argsType[0] = Context.class;
						Method crashExtraMessageM = x5core.getMethod("getCrashExtraMessage", argsType);
						// The null receiver means getCrashExtraMessage is called as a static
						// method.
						Object x5Info = crashExtraMessageM.invoke(null, x.app());
						log = x5Info.toString();
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (!StringUtil.isEmpty(log)) {
						crashExtraMessage.put("x5crashInfo", log);
					}
					return crashExtraMessage;
				}

				synchronized public byte[] onCrashHandleStart2GetExtraDatas(int crashType, String errorType,String errorMessage, String errorStack) {
					try {
						// Every crash gets this same fixed byte payload as its extra data, or null
						// if encoding fails.
						return "Extra data.".getBytes("UTF-8");
					} catch (Exception e) {
						return null;
					}
				}
			});
			
			// 调用sdk提供的初始化方法
			CrashReport.initCrashReport(act, crash_id, isDebug, strategy);
		}
	}

	@Override
	public void setUserSceneTag(int tagid) {
		CrashReport.setUserSceneTag(x.app(), tagid);
	}

	@Override
	public void setUserId(String userId) {
		CrashReport.setUserId(userId);
	}
}
