/*
 * Measures how long screens, red-point prompts, push-message prompts and login steps stay active,
 * and reports each duration in seconds to three decimals as the "ext1" parameter of an event
 * through DkmUpdataEventCls. Static maps tie string keys to CalcTimeCls stopwatches. The view
 * helpers look up sTimesControlMap with the same keys used in sViewsMap, so a registered view is
 * timed only when its key also has a timer there. A timer must be started before it is stopped,
 * because a stop with no start reports nothing. All state is static and shared by every caller.
 */
package cc.sylerel.publicclass.calctime;

import android.text.TextUtils;
import android.view.View;

import cc.sylerel.framework.util.AKLogUtil;
import cc.sylerel.publicclass.dkm.event.DkmUpdataEventCls;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

/***
 * 测试 每步操作响应时长间的差
 * <p>
 */
public class TimeDifferenceCls {

	private static final String TAG = TimeDifferenceCls.class.getSimpleName();
	public static final int LOGIN_MODULE_START = 10000;
	public static final int LOGIN_MODULE_END = 10001;
	public static final int RED_START = 1;
	public static final int RED_END = 0;

	// 登录
	public static final String MOBILE_LOGIN = "mobileLogin";
	public static final String ACCOUNT_LOGIN = "accountLogin";
	public static final String FAST_LOGIN = "fastLogin";
	public static final String REGISTER = "register";
	public static final String FORGETPWD_CUSTOM = "forgetPwdCustom";
	public static final String LOGIN_TYPE_SELECT = "loginTypeSelect";
	public static final String SAFT_BIND_TIPS = "saftBindTips";
	public static final String SAFT_BIND_MOBILE = "saftBindMobile";
	// 浮动球
	public static final String FLOAT_BALL = "floatBall";
	public static final String ONSTART = "start";
	public static final String ONDISMISS = "dismiss";
	public static final String USER_CENTER = "userCenter";
	public static final String USER_CENTER_SERVER = "userCenterServer";
	public static final String USER_CENTER_REAL = "userCenterReal";
	public static final String USER_CENTER_ROOTWEB = "userCenterRootWeb";
	public static final String USER_CENTER_GIFT = "userCenterGift";
	public static final String USER_CENTER_BIND = "userCenterBind";
	public static final String USER_CENTER_EMAIL = "userCenterEmail";
	public static final String USER_CENTER_ACTIVITY = "userCenterActivity";
	public static final String USER_CENTER_FORUM = "userCenterForum";
	public static final String USER_CENTER_ATTENTION = "userCenterAttention";
	// 密码修改
	public static final String USER_CENTER_PSW_MODIFY_PHONE = "userCenterModifyByPhone";
	public static final String USER_CENTER_PSW_MODIFY_PSW = "userCenterModifyByPsw";
	public static final String USER_CENTER_PSWMODIFY_TIPS = "userCenterPswmodifyTips";
	/**
	 * Screen timers used by setViewVis, checkViewsInVis and onPrepare, keyed by the same strings
	 * as sViewsMap.
	 */
	public static Map<String, CalcTimeCls> sTimesControlMap = new HashMap<String, CalcTimeCls>();
	/**
	 * Views the sweep methods walk over. A key with no timer in sTimesControlMap is still hidden
	 * by checkViewsInVis, but it is not timed.
	 */
	public static final Map<String, View> sViewsMap = new HashMap<String, View>();
	private static final Map<String, CalcTimeCls> sRedPointMap = new HashMap<String, CalcTimeCls>();
	/**
	 * Filled per message id by calcPushMsgNotifyTime rather than by the static block.
	 */
	private static final Map<String, CalcTimeCls> sPushMsgRedPointMap = new HashMap<String, CalcTimeCls>();
	private static final Map<String, CalcTimeCls> sLoginModuleMap = new HashMap<String, CalcTimeCls>();

	public static final String PUSH_MESSAGE_DIALOG = "pushMsgDialog";
	static {
		// The second argument is the event name sent to the server, and the first appears only in
		// log lines.
		sTimesControlMap.put(USER_CENTER, new CalcTimeCls(USER_CENTER, "time_user_center"));
		sTimesControlMap.put(USER_CENTER_GIFT, new CalcTimeCls(USER_CENTER_GIFT, "time_center_gift"));
		sTimesControlMap.put(USER_CENTER_ROOTWEB, new CalcTimeCls(USER_CENTER_ROOTWEB, "time_center_website"));
		sTimesControlMap.put(USER_CENTER_SERVER, new CalcTimeCls(USER_CENTER_SERVER, "time_server"));
		sTimesControlMap.put(USER_CENTER_EMAIL, new CalcTimeCls(USER_CENTER_EMAIL, "time_center_myEmail"));
		sTimesControlMap.put(USER_CENTER_BIND, new CalcTimeCls(USER_CENTER_BIND, "time_center_bind"));
		sTimesControlMap.put(USER_CENTER_PSW_MODIFY_PSW,
				new CalcTimeCls(USER_CENTER_PSW_MODIFY_PSW, "time_center_pswModify_old"));
		sTimesControlMap.put(USER_CENTER_PSW_MODIFY_PHONE,
				new CalcTimeCls(USER_CENTER_PSW_MODIFY_PHONE, "time_center_pswModify_phone"));
		sTimesControlMap.put(USER_CENTER_REAL, new CalcTimeCls(USER_CENTER_REAL, "time_center_realname"));
		sTimesControlMap.put(USER_CENTER_PSWMODIFY_TIPS,
				new CalcTimeCls(USER_CENTER_PSWMODIFY_TIPS, "time_center_pswmodify_tips"));
		sTimesControlMap.put(USER_CENTER_ACTIVITY, new CalcTimeCls(USER_CENTER_ACTIVITY, "time_center_activity"));
		sTimesControlMap.put(USER_CENTER_ATTENTION, new CalcTimeCls(USER_CENTER_ATTENTION, "time_center_attention"));
		sTimesControlMap.put(USER_CENTER_FORUM, new CalcTimeCls(USER_CENTER_FORUM, "time_center_forum"));

		// Red-point timers use a descriptive output name instead of the key, so the logs read, for
		// example, "gift Red Point --- start".
		sRedPointMap.put(FLOAT_BALL, new CalcTimeCls("floatBall Red Point", "time_float_ball_red_click"));
		sRedPointMap.put(USER_CENTER_EMAIL, new CalcTimeCls("myEmail Red Point", "time_myEmail_red_click"));
		sRedPointMap.put(USER_CENTER_BIND, new CalcTimeCls("bind Red Point", "time_bind_red_click"));
		sRedPointMap.put(USER_CENTER_GIFT, new CalcTimeCls("gift Red Point", "time_gift_red_click"));
		sRedPointMap.put(TimeDifferenceCls.PUSH_MESSAGE_DIALOG,
				new CalcTimeCls("pushMsg Dialog", "time_push_msg_permission_dialog_click"));

		sLoginModuleMap.put(LOGIN_TYPE_SELECT,
				new CalcTimeCls(LOGIN_TYPE_SELECT, "time_login_type_select"));
		sLoginModuleMap.put(SAFT_BIND_TIPS,
				new CalcTimeCls(SAFT_BIND_TIPS, "time_saft_bind_tips"));
		sLoginModuleMap.put(SAFT_BIND_MOBILE,
				new CalcTimeCls(SAFT_BIND_MOBILE, "time_saft_bind_mobile"));
		sLoginModuleMap.put(MOBILE_LOGIN,
				new CalcTimeCls(MOBILE_LOGIN, "time_mobile_login"));
		sLoginModuleMap.put(ACCOUNT_LOGIN,
				new CalcTimeCls(ACCOUNT_LOGIN, "time_account_login"));
		sLoginModuleMap.put(FAST_LOGIN,
				new CalcTimeCls(FAST_LOGIN, "time_fast_login"));
		sLoginModuleMap.put(FORGETPWD_CUSTOM,
				new CalcTimeCls(FORGETPWD_CUSTOM, "time_forgetpwd_custom"));
		sLoginModuleMap.put(REGISTER,
				new CalcTimeCls(REGISTER, "time_register"));
	}

	/**
	 * Single-use stopwatch in which a startTime of 0 means idle, and it resets itself after each
	 * reported measurement.
	 */
	public static class CalcTimeCls {
		private String outputName; //输出名称
		private String eventName; //事件名称
		private long startTime = 0;
		private long endTime = 0;
		
		public CalcTimeCls(String outputName, String eventName) {
			this.outputName = outputName;
			this.eventName = eventName;
		}

		public void clear() {
			this.startTime = 0;
			this.endTime = 0;
		}

		public void start() {
			// Repeated start calls keep the first timestamp, so a measurement runs from the
			// earliest start to the next stop.
			if (this.startTime == 0) {
				AKLogUtil.i(TAG, outputName + "--- start");
				this.startTime = System.currentTimeMillis();
			}
		}

		public void stop() {
			// A stop on an idle timer is ignored, so no duration counted from time zero is ever
			// reported.
			if (this.startTime != 0) {
				this.endTime = System.currentTimeMillis();
				updataTime();
			}
		}

		private void updataTime() {
			// For example, a start at 1000 ms and a stop at 3456 ms give 2456 ms, which becomes
			// 2.456 f and then the string "2.456".
			final long resTime = this.endTime - this.startTime;
			// If the stop falls in the same millisecond as the start, the result is 0: nothing is
			// reported, the fields are not reset, and the timer keeps running until a later stop.
			if (resTime > 0) {
				final float fResTime = resTime / 1000f;
				// String.format uses the default locale, so the decimal separator follows the
				// device setting.
				final String strTime = String.format("%.3f", fResTime);
				if (!TextUtils.isEmpty(this.eventName)) {
					upTimeToServer(this.eventName, strTime);
				}
				AKLogUtil.i(TAG, outputName + " --- end: -> " + strTime + "秒");
				// Resetting both fields here lets the next start begin a fresh measurement.
				this.startTime = this.endTime = 0;
			}
		}
	}

	/**
	 * 根据 view 状态操作计时器
	 *
	 * @param view
	 */
	public static void setViewVis(View view, int vis, String strConstant) {
		final CalcTimeCls calcTimeCls = sTimesControlMap.get(strConstant);
		try {
			// Stops the timers of all currently visible registered views first, so that only the
			// screen being shown or hidden is timed afterwards.
			onPrepare(ONDISMISS);			
			if (vis == View.VISIBLE) {
				// A view coming back from INVISIBLE has any leftover start time cleared, so its
				// measurement begins at this call.
				if (calcTimeCls != null && view.getVisibility() == View.INVISIBLE)
					calcTimeCls.clear();
				if (calcTimeCls != null)
					calcTimeCls.start();
				view.setVisibility(View.VISIBLE);

			} else {
				if (calcTimeCls != null)
					calcTimeCls.stop();
				// Any vis value other than VISIBLE hides the view as INVISIBLE, never as GONE.
				view.setVisibility(View.INVISIBLE);
			}
		} catch (Exception e) {
			// 没有对应计时器时忽略
		}
	}

	/**
	 * 停止所有可见 view 的计时，并将所有 view 设为不可见
	 */
	public static void checkViewsInVis() {
		final Set<Entry<String, View>> entries = sViewsMap.entrySet();
		for (Entry<String, View> entry : entries) {
			try {
				final String key = entry.getKey();
				final View value = entry.getValue();
				// Only views that are currently VISIBLE have their timer stopped, and views that
				// are already hidden are simply set INVISIBLE again.
				if (value.getVisibility() == View.VISIBLE) {
					CalcTimeCls calcTimeCls = sTimesControlMap.get(key);
					if (calcTimeCls != null)
						calcTimeCls.stop();
				}
				value.setVisibility(View.INVISIBLE);
			} catch (Exception e) {
				// 单个 view 出错时继续处理其余 view
			}
		}

	}

	/**
	 * 对当前可见 view 的计时器：on 为 ONSTART 时开始计时，否则停止计时
	 * 
	 * @param on
	 */
	public static void onPrepare(String on) {
		final Set<Entry<String, View>> entries = sViewsMap.entrySet();
		final Iterator<Entry<String, View>> iterator = entries.iterator();
		while (iterator.hasNext()) {
			final Entry<String, View> entry = iterator.next();
			final View value = entry.getValue();
			try {
				if (value.getVisibility() == View.VISIBLE) {
					final String key = entry.getKey();
					CalcTimeCls calcTimeCls = sTimesControlMap.get(key);
					// Any value other than ONSTART, including null, stops the timers.
					if (ONSTART.equals(on)) {
						// When a visible view's key has no timer, get returns null, and the
						// exception this raises is caught below so the loop goes on to the next
						// view.
						calcTimeCls.start();
					} else {
						calcTimeCls.stop();
					}
				}
			} catch (Exception e) {
				// 单个 view 出错时继续处理其余 view
			}
		}
	}

	// 红点计时
	public static void calcRedPointTime(String target, int what) {
		final CalcTimeCls calcTimeCls = sRedPointMap.get(target);
		if (calcTimeCls != null) {
			// Values of what other than RED_START and RED_END are ignored, as are targets with no
			// timer.
			if (what == RED_START) {
				calcTimeCls.start();
			} else if (what == RED_END) {
				calcTimeCls.stop();
			}
		}
	}
	
	// push msg red point
	public static void calcPushMsgNotifyTime(int what, String msgId) {
		if (what == RED_START) {
			// Each RED_START puts a new timer under msgId and replaces any earlier one, so an
			// unfinished start for the same message is dropped.
			final CalcTimeCls calcTimeCls = new CalcTimeCls("pushMessageNotify", "time_push_msg_red_click");
			sPushMsgRedPointMap.put(msgId, calcTimeCls);
			calcTimeCls.start();
		} else if (what == RED_END) {
			// A RED_END for an id that was never started finds no timer and does nothing.
			final CalcTimeCls calcTimeCls = sPushMsgRedPointMap.get(msgId);
			if (calcTimeCls != null) {
				calcTimeCls.stop();
			}
		}
	}

	// 登录流程
	public static void calcLoginModuleTime(String target, int what) {
		final CalcTimeCls calcTimeCls = sLoginModuleMap.get(target);
		if (calcTimeCls != null) {
			// Login steps use LOGIN_MODULE_START and LOGIN_MODULE_END (10000 and 10001) rather
			// than the red-point values 1 and 0.
			if (what == LOGIN_MODULE_START) {
				calcTimeCls.start();
			} else if (what == LOGIN_MODULE_END) {
				calcTimeCls.stop();
			}
		}
	}

	// 更新计时时长
	private static void upTimeToServer(String event, String time) {
		// Sends the formatted seconds string as the single "ext1" parameter of the named event.
		DkmUpdataEventCls.trackEventForParam(event, "ext1", time);
	}
}
