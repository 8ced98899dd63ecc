/*
 * Builds and drives the float-ball menu's user center from one inflated layout. init registers
 * page containers, red dots, timer keys and click handlers from the two label tables. show swaps
 * the visible page together with its timer. Clicks on items reach open, which clears the item's
 * dot, may send a password change to the phone-code page, shows the page and loads its web
 * address. Form buttons check their input and forward it to the IMenuEventCallback. init and
 * setEventListener must both run before any other method touches views or receives a click, and
 * all this state sits in one shared singleton.
 */
package cc.sylerel.framework.floatballplugin.newcenter.menu;

import android.app.Activity;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import java.util.LinkedHashMap;
import java.util.Map;

import cc.sylerel.framework.util.ResourcesUtil;
import cc.sylerel.framework.util.ToastUtil;
import cc.sylerel.framework.util.VerifyUtil;
import cc.sylerel.publicclass.calctime.TimeDifferenceCls;
import cc.sylerel.publicclass.dkm.DkmPluginProxy;
import cc.sylerel.publicclass.dkm.bean.DkmUserInfo;

/**
 * 悬浮球菜单里的用户中心：底部页签（用户、礼包、论坛、官网、客服），用户页的各项，
 * 网页、绑定手机、实名认证、修改密码各页，以及各项的红点
 */
public class MenuBackgroundCls {
	/**
	 * One shared instance; a second init on it replaces all views and handlers built by the first.
	 */
	private static final MenuBackgroundCls sInstance = new MenuBackgroundCls();

	/** 网页项：标签 -> 页面容器 id、红点 id、入口 id 与页面计时器（TimeDifferenceCls） */
	private static final String[][] WEB_PAGES = {
			{"我的邮件", "layout_menu_web_email", "iv_dot_email", "rl_menu_user_sub_email", TimeDifferenceCls.USER_CENTER_EMAIL},
			{"关注我们", "layout_menu_web_attention", "iv_dot_attention", "rl_menu_user_sub_attention", TimeDifferenceCls.USER_CENTER_ATTENTION},
			{"活动中心", "layout_menu_web_activity", "iv_dot_activity", "rl_menu_user_sub_activity", TimeDifferenceCls.USER_CENTER_ACTIVITY},
			{"礼包中心", "layout_menu_web_gift", "iv_dot_gift", "rl_menu_bottom_title_gift", TimeDifferenceCls.USER_CENTER_GIFT},
			{"论坛", "layout_menu_web_forum", "iv_dot_forum", "rl_menu_bottom_title_forum", TimeDifferenceCls.USER_CENTER_FORUM},
			{"游戏官网", "layout_menu_web_rootweb", "iv_dot_rootwebs", "rl_menu_bottom_title_rootweb", TimeDifferenceCls.USER_CENTER_ROOTWEB},
			{"客服中心", "layout_menu_server", "iv_dot_server", "rl_menu_bottom_title_server", TimeDifferenceCls.USER_CENTER_SERVER}};
	/** 用户页上的表单项：标签 -> 页面容器 id、红点 id、入口 id 与页面计时器 */
	private static final String[][] FORM_PAGES = {
			{"手机绑定", "layout_menu_user_bind", "iv_dot_bind", "rl_menu_user_sub_bind", TimeDifferenceCls.USER_CENTER_BIND},
			{"实名认证", "layout_menu_user_real", "iv_dot_real", "rl_menu_user_sub_real", TimeDifferenceCls.USER_CENTER_REAL},
			{"修改密码", "layout_menu_user_pswmodify_psw", "iv_dot_pswmodify", "rl_menu_user_sub_pswmodify", TimeDifferenceCls.USER_CENTER_PSW_MODIFY_PSW}};

	/**
	 * Activity used for resource-id lookups and toasts; set by init.
	 */
	private Activity mActivity;
	/**
	 * Receives every form submission and web-address request; set through setEventListener.
	 */
	private IMenuEventCallback mListener;
	/**
	 * Root of the inflated menu layout; every id lookup below searches inside it.
	 */
	private View mBackground;
	/**
	 * Maps each label to its page container. Insertion order is the user page, then the seven web
	 * pages, then the three form pages, then the phone-code password page.
	 */
	private final Map<String, View> mPages = new LinkedHashMap<String, View>();
	/**
	 * Maps each label to its red dot; the null key holds the user tab's dot, which setDotShow
	 * works out from the others.
	 */
	private final Map<String, View> mDots = new LinkedHashMap<String, View>();
	/** 标签 -> 页面计时器的键 */
	private final Map<String, String> mTimers = new LinkedHashMap<String, String>();
	/**
	 * Label of the page shown last; isUserViewVisible compares it with the user page label.
	 */
	private String mCurrent = "";
	/**
	 * Set when a click hides a visible dot; reset each time the menu is shown.
	 */
	private boolean mUserClick;
	/**
	 * When true, changing the password goes through the phone-code page if the account has a
	 * phone.
	 */
	private boolean mPswModifyToPhone = true;
	/**
	 * Chooses the page shown when the menu opens: the user page if true, the gift page if false.
	 */
	private boolean mFirstUserPage = true;

	public static MenuBackgroundCls getInstance() {
		return sInstance;
	}

	/**
	 * Resolves the id name through ResourcesUtil against mActivity, so init must set mActivity
	 * before the first lookup.
	 */
	private View find(View root, String id) {
		return root.findViewById(ResourcesUtil.getViewID(mActivity, id));
	}

	/**
	 * Trims the text, so input made only of spaces counts as empty in the form checks.
	 */
	private String text(String id) {
		return ((EditText) find(mBackground, id)).getText().toString().trim();
	}

	/**
	 * Fetched again on every call, so handlers see the current login rather than one captured at
	 * init.
	 */
	private DkmUserInfo user() {
		return DkmPluginProxy.getLoginUserInfo();
	}

	/**
	 * Rebuilds the whole menu from a fresh layout. Pages and dots are cleared; mTimers is not
	 * cleared, but the same labels are written again each time, so its entries are overwritten.
	 */
	public void init(Activity activity) {
		mActivity = activity;
		mPages.clear();
		mDots.clear();
		// Inflated without a parent; getBackground hands the root to the caller to attach.
		mBackground = LayoutInflater.from(activity).inflate(ResourcesUtil.getLayoutId(activity, "dkm_menu_background"), null);
		mPages.put("用户", find(mBackground, "layout_menu_user"));
		mTimers.put("用户", TimeDifferenceCls.USER_CENTER);
		// Each web container gets its own copy of the web layout, so each holds a separate view
		// named webview for load to find.
		for (String[] page : WEB_PAGES) {
			ViewGroup container = (ViewGroup) find(mBackground, page[1]);
			LayoutInflater.from(activity).inflate(ResourcesUtil.getLayoutId(activity, "dkm_menu_web"), container, true);
			mPages.put(page[0], container);
		}
		// Both tables use the same columns: label, container, dot, entry and timer key, so one
		// loop wires both. Web containers stored above are not replaced.
		for (String[][] pages : new String[][][]{WEB_PAGES, FORM_PAGES}) {
			for (final String[] page : pages) {
				if (!mPages.containsKey(page[0])) mPages.put(page[0], find(mBackground, page[1]));
				mTimers.put(page[0], page[4]);
				mDots.put(page[0], find(mBackground, page[2]));
				// Each entry view opens its own label; page is final, so each listener keeps its
				// own row.
				find(mBackground, page[3]).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						open(page[0]);
					}
				});
			}
		}
		// The phone-code password page has no entry view or dot; it is reached through open or
		// through the switch link.
		mPages.put("修改密码手机", find(mBackground, "layout_menu_user_pswmodify_phone"));
		mTimers.put("修改密码手机", TimeDifferenceCls.USER_CENTER_PSW_MODIFY_PHONE);
		// Gives every page and its timer key to TimeDifferenceCls.sViewsMap, so the shared
		// visibility and timing code covers all eleven pages.
		for (Map.Entry<String, View> page : mPages.entrySet()) {
			TimeDifferenceCls.sViewsMap.put(mTimers.get(page.getKey()), page.getValue());
		}
		// The null key holds the user tab's dot.
		mDots.put(null, find(mBackground, "iv_dot_user"));
		// The user tab and the web page's back arrow both return to the user page.
		click("rl_menu_bottom_title_user", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goBack();
			}
		});
		click("iv_menu_web_retreat", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goBack();
			}
		});
		// Logout and the service-phone item go straight to the listener, with no checks.
		click("btn_menu_user_exit", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mListener.onLogout();
			}
		});
		click("tv_menu_server_phone", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mListener.callServerPhone(mActivity, user());
			}
		});
		click("tv_menu_server_prefecture", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Loads the service area into the customer-service page's web view, replacing
				// whatever that page had loaded; the page itself is not shown by this click.
				load("客服中心", mListener.getServerPrefectureH5Url(user()));
			}
		});
		// Ends with the forms wired, every dot hidden and checkViewsInVis run, the same reset show
		// does first; no page is made visible until show is called.
		initForms();
		cancelDots();
		TimeDifferenceCls.checkViewsInVis();
	}

	private void click(String id, View.OnClickListener listener) {
		find(mBackground, id).setOnClickListener(listener);
	}

	/**
	 * Checked shows the password as plain text and unchecked masks it; the edit view is looked up
	 * again on every change.
	 */
	private void passwordToggle(String checkBox, final String edit) {
		((CheckBox) find(mBackground, checkBox)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				((EditText) find(mBackground, edit)).setTransformationMethod(isChecked
						? HideReturnsTransformationMethod.getInstance() : PasswordTransformationMethod.getInstance());
			}
		});
	}

	/**
	 * Wires each form button. Checks run in the order written and stop at the first failure with a
	 * toast; only input that passes every check reaches the listener.
	 */
	private void initForms() {
		click("tv_menu_user_bind_code", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Requests a code for whatever number is typed, without the format check that the
				// confirm button applies.
				mListener.setIdentifyingCode(user(), text("et_menu_user_bind_phonenumber"), "bind");
			}
		});
		click("btn_menu_user_bind_sure", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String phone = text("et_menu_user_bind_phonenumber");
				// VerifyUtil decides what counts as a phone number, and a bad number is reported
				// before an empty code.
				if (!VerifyUtil.isPhone(phone)) {
					ToastUtil.showToast(mActivity, "手机号码格式不正确");
				} else if (TextUtils.isEmpty(text("et_menu_user_bind_code"))) {
					ToastUtil.showToast(mActivity, "请输入验证码");
				} else {
					// Passes an empty password when binding.
					mListener.onBindPhone(user(), phone, text("et_menu_user_bind_code"), "");
				}
			}
		});
		click("btn_menu_user_real_sure", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (TextUtils.isEmpty(text("et_menu_user_real_name")) || TextUtils.isEmpty(text("et_menu_user_real_code"))) {
					ToastUtil.showToast(mActivity, "请输入姓名和身份证号码");
				} else {
					mListener.onCertification(user(), text("et_menu_user_real_name"), text("et_menu_user_real_code"));
				}
			}
		});
		click("tv_menu_user_pswmodify_phone_code", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The code for a password change goes to the account's stored phone, not to a
				// typed number.
				mListener.setIdentifyingCode(user(), user().getPhone(), "editpwd");
			}
		});
		click("btn_menu_user_pswmodify_phone_sure", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String pwd = text("et_menu_user_pswmodify_phone_newpassword");
				// Length must be 6 to 12 after trimming: "12345" (5) is refused, "123456" (6) and
				// a 12-character password pass, and 13 characters are refused.
				if (pwd.length() < 6 || pwd.length() > 12) {
					ToastUtil.showToast(mActivity, "请输入密码 (6-12个字母或数字)");
				} else {
					mListener.onModifyPasswordByMob(user(), user().getPhone(), text("et_menu_user_pswmodify_phone_code"), pwd);
				}
			}
		});
		click("btn_menu_user_pswmodify_psw_sure", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String pwd = text("et_menu_user_pswmodify_psw_newpsw");
				// The old password is checked for emptiness first, and only then is the new one's
				// length checked.
				if (TextUtils.isEmpty(text("et_menu_user_pswmodify_psw_oldpsw"))) {
					ToastUtil.showToast(mActivity, "请输入原密码");
				} else if (pwd.length() < 6 || pwd.length() > 12) {
					ToastUtil.showToast(mActivity, "请输入密码 (6-12个字母或数字)");
				} else {
					mListener.onModifyPasswordByOld(user(), text("et_menu_user_pswmodify_psw_oldpsw"), pwd);
				}
			}
		});
		// These two links switch between the phone-code and old-password ways of changing the
		// password. They call show directly, so no dot is cleared and no page is loaded.
		click("tv_menu_user_pswmodify_phone_change", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				show("修改密码");
			}
		});
		click("tv_menu_user_pswmodify_psw_change", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				show("修改密码手机");
			}
		});
		passwordToggle("cb_menu_user_pswmodify__phone_visible", "et_menu_user_pswmodify_phone_newpassword");
		passwordToggle("cb_menu_user_pswmodify_old_visible", "et_menu_user_pswmodify_psw_oldpsw");
		passwordToggle("cb_menu_user_pswmodify_newpsw_visible", "et_menu_user_pswmodify_psw_newpsw");
	}

	/**
	 * Must be set before the menu is used; every click handler and url lookup calls it without a
	 * null check.
	 */
	public void setEventListener(IMenuEventCallback listener) {
		mListener = listener;
	}

	public View getBackground() {
		return mBackground;
	}

	/** 只显示一页：离开的页停止计时，显示的页开始计时 */
	private void show(String label) {
		// mCurrent is updated first, so isUserViewVisible already reflects the new page.
		mCurrent = label;
		// Resets all registered pages first, then makes only this one visible with its timer key.
		// The title shows 用户中心 for the user page and 修改密码 for the phone-code page; other pages
		// show their label.
		TimeDifferenceCls.checkViewsInVis();
		TimeDifferenceCls.setViewVis(mPages.get(label), View.VISIBLE, mTimers.get(label));
		((TextView) find(mBackground, "tv_menu_web_title")).setText("用户".equals(label) ? "用户中心" : ("修改密码手机".equals(label) ? "修改密码" : label));
	}

	/** 打开一项：网页加载它的地址，表单页直接显示；打开后它的红点消失 */
	private void open(String label) {
		// Only a visible dot counts as a user click; a hidden dot leaves mUserClick as it was.
		View dot = mDots.get(label);
		if (dot != null && dot.getVisibility() == View.VISIBLE) {
			mUserClick = true;
			setDotShow(false, label);
		}
		// Redirects to the phone-code page only when the option is on, a user is logged in and the
		// account has a phone; the listener is asked for the bound number so that page can show
		// it.
		if ("修改密码".equals(label) && mPswModifyToPhone && user() != null && !TextUtils.isEmpty(user().getPhone())) {
			mListener.getBindPhoneNum(user().getUserId());
			label = "修改密码手机";
		}
		// Form labels and the user page get null from url, so they are only shown; web labels are
		// also loaded.
		show(label);
		String url = url(label);
		if (url != null) {
			load(label, url);
		}
	}

	/**
	 * Finds the webview inside that label's container. JavaScript is turned on, and a plain
	 * WebViewClient keeps page navigation inside the view instead of an external browser.
	 */
	private void load(String label, String url) {
		WebView web = (WebView) find(mPages.get(label), "webview");
		web.getSettings().setJavaScriptEnabled(true);
		web.setWebViewClient(new WebViewClient());
		web.loadUrl(url);
	}

	/**
	 * Each web label maps to one listener call with the current user, who may be null; any other
	 * label returns null.
	 */
	private String url(String label) {
		DkmUserInfo u = user();
		switch (label) {
			case "我的邮件": return mListener.onMyEmail(u);
			case "关注我们": return mListener.getAttentionOurH5Url(u);
			case "活动中心": return mListener.getActivityH5Url(u);
			case "礼包中心": return mListener.onGameGift(u);
			case "论坛": return mListener.getForumH5Url(u);
			case "游戏官网": return mListener.onGameRootWeb(u);
			case "客服中心": return mListener.getServerOnlineAskH5Url(u);
			default: return null;
		}
	}

	/** 显示绑定的手机号（手机修改密码页） */
	public void showBindPhone(String phone) {
		// An 11-character number is masked in the middle, so 12345678901 becomes 123****8901;
		// numbers of any other length are shown as they are.
		String masked = phone.length() == 11 ? phone.substring(0, 3) + "****" + phone.substring(7) : phone;
		((TextView) find(mBackground, "tv_menu_user_pswmodify_phone_desc")).setText("验证码将发送到 " + masked);
	}

	/** 菜单每次显示前：刷新用户名 */
	public void prepare() {
		// Does nothing before init or when no user is logged in.
		DkmUserInfo u = user();
		if (mBackground != null && u != null) {
			((TextView) find(mBackground, "tv_username")).setText(u.getUserName());
		}
	}

	/** 菜单显示时的首页 */
	public void initUserVisView() {
		// mUserClick starts false for each showing of the menu.
		mUserClick = false;
		prepare();
		// Shows either the user page or the gift page; open also hides the gift dot and loads the
		// gift address.
		if (mFirstUserPage) {
			goBack();
		} else {
			open("礼包中心");
		}
	}

	/** 进入菜单的事件上报 */
	public void onAddressEntryPointMenu() {
		// The event name follows the page now shown: usercenter_entry_user on the user page and
		// usercenter_entry_gift on any other page.
		mListener.upEvent("usercenter_entry_" + (isUserViewVisible() ? "user" : "gift"), null);
	}

	public boolean isUserViewVisible() {
		return "用户".equals(mCurrent);
	}

	public boolean isUserShowDot() {
		// Reads the user tab's dot stored under the null key; init must have run first.
		return mDots.get(null).getVisibility() == View.VISIBLE;
	}

	public boolean isUserClick() {
		return mUserClick;
	}

	/** 是否还有红点 */
	public boolean getRedPointFlag() {
		// Includes the user tab's own dot, so the answer is true whenever any dot is visible.
		for (View dot : mDots.values()) {
			if (dot.getVisibility() == View.VISIBLE) return true;
		}
		return false;
	}

	public void cancelDots() {
		// INVISIBLE keeps each dot's space in the layout, unlike GONE.
		for (View dot : mDots.values()) {
			dot.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * @param label 项的标签；null 为用户页签
	 */
	public void setDotShow(boolean show, String label) {
		// An unknown label changes no dot but still recomputes the user tab's dot.
		View dot = mDots.get(label);
		if (dot != null) {
			dot.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
		}
		// The user tab's dot sums up the items on the user page: the three form pages and the
		// first three web pages (email, follow, activity). The gift, forum, website and service
		// tabs are left out.
		boolean userDot = false;
		for (String[] page : FORM_PAGES) {
			userDot |= mDots.get(page[0]).getVisibility() == View.VISIBLE;
		}
		for (int i = 0; i < 3; i++) {
			userDot |= mDots.get(WEB_PAGES[i][0]).getVisibility() == View.VISIBLE;
		}
		// For a null label, the user tab's dot was set directly above and is not overwritten. For
		// example, setDotShow(true, "论坛") shows the forum dot and leaves the user dot set by the
		// other six items.
		if (label != null) {
			mDots.get(null).setVisibility(userDot ? View.VISIBLE : View.INVISIBLE);
		}
	}

	/** 回到用户页 */
	public void goBack() {
		// Uses show and not open, so no dot changes and nothing is loaded.
		show("用户");
	}

	/** @param toPhone "1"：修改密码先用手机验证码 */
	public void setMenuUserPswModifyToPhone(String toPhone) {
		// Any value other than "1", null included, turns the phone route off.
		mPswModifyToPhone = "1".equals(toPhone);
	}

	/** @param userCenter "1"：菜单打开时先显示用户页，否则显示礼包页 */
	public void setFirstOpenPage(String userCenter) {
		// Any value other than "1", null included, makes the gift page the first page shown.
		mFirstUserPage = "1".equals(userCenter);
	}
}
