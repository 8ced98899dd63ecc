package cc.sylerel.openapi;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.evvetro.zzcq.a.dkm.mubao.MainActivity;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import cc.sylerel.framework.AkSDKConfig;
import cc.sylerel.framework.dialog.NativePayDialoger;
import cc.sylerel.framework.dialog.PayTipsDialoger;
import cc.sylerel.framework.floatballplugin.newcenter.FloatBallManager;
import cc.sylerel.framework.util.PlatformConfig;
import cc.sylerel.framework.util.ResourcesUtil;
import cc.sylerel.framework.utils.x;
import com.obbenex.sdk.DKMPlatform;
import com.obbenex.sdk.activity.DkmDialogManager;
import com.obbenex.sdk.model.DkmUserModel;

import sdkserver.SdkServerStub;

import static org.robolectric.Shadows.shadowOf;

/**
 * The demo game under Robolectric, against the SDK server stand-in: presses its buttons and keeps the
 * results that reach the game through AkSDK's result callback.
 */
public class DemoGame {
	public final SdkServerStub server;
	public final MainActivity activity;

	public DemoGame() throws Exception {
		this(null);
	}

	/**
	 * Given a running server, the game reuses it, so its accounts and orders survive the restart,
	 * and the game id is not added again.
	 */
	private DemoGame(SdkServerStub running) throws Exception {
		// The SDK keeps its state in statics, which outlive one test: start each test as a fresh game start.
		DkmDialogManager.onDestory();
		PayTipsDialoger.getInstance().dismiss();
		FloatBallManager.destroyFloatBall();
		NativePayDialoger.getInstance().dismiss();
		DkmUserModel.setLoginUserInfo(null);
		DKMPlatform.sdkLogoutFlag = false;
		AkSDKConfig.sUid = "";
		// setup() takes the Activity through create, start and resume, so its buttons exist before
		// press() looks them up.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		x.Ext.init(activity.getApplication());
		if (running != null) {
			server = running;
			return;
		}
		// The server listens at the URL the SDK reads from AK_URL, so every SDK request reaches
		// it. Registering AK_GAMEID is what lets init succeed; clearing games makes it fail.
		server = SdkServerStub.startFor(PlatformConfig.getInstance().getData("AK_URL", ""));
		server.games.add(PlatformConfig.getInstance().getData("AK_GAMEID", ""));
	}

	/** The game started again (a new game Activity, init done) on the same device and server. */
	public static DemoGame restarted(DemoGame game) throws Exception {
		// The old Activity is finished before the new one is built, as on a real restart.
		game.activity.finish();
		DemoGame next = new DemoGame(game.server);
		if (next.init() != AkSDK.RESULT_INIT_SUCCESS) throw new AssertionError("init failed");
		return next;
	}

	/** A game start with init done. */
	public static DemoGame started() throws Exception {
		DemoGame game = new DemoGame();
		if (game.init() != AkSDK.RESULT_INIT_SUCCESS) throw new AssertionError("init failed");
		return game;
	}

	/** Waits for the next result the game shows after pressing the view, and returns its code. */
	public int resultOf(Runnable action) {
		// The count is taken before the action, so a result logged earlier is never taken for this
		// one.
		int seen = results().size();
		action.run();
		return nextResult(seen);
	}

	public static void click(Dialog dialog, String id) {
		View v = dialog.findViewById(ResourcesUtil.getViewID(dialog.getContext(), id));
		if (v == null) throw new AssertionError("no view " + id);
		v.performClick();
		idle();
	}

	public static void type(Dialog dialog, String id, String text) {
		((EditText) dialog.findViewById(ResourcesUtil.getViewID(dialog.getContext(), id))).setText(text);
	}

	/** Fetches a page the way a WebView given this URL would, and returns its body. */
	public static String fetch(String url) throws Exception {
		java.net.HttpURLConnection conn = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
		// The "\\A" delimiter makes the whole body one token. An empty body has no token, hence
		// "".
		try (java.util.Scanner in = new java.util.Scanner(conn.getInputStream(), "UTF-8").useDelimiter("\\A")) {
			return in.hasNext() ? in.next() : "";
		}
	}

	/** A guest login from the login-type screen, as the demo game's player would do it. */
	public String guestLogin() throws Exception {
		press("login");
		int code = resultOf(() -> click(com.obbenex.sdk.activity.DkmLoginTypeSelect.getInstance(null),
				"dkm_login_type_ll_fast_login"));
		if (code != AkSDK.RESULT_LOGIN_SUCCESS) throw new AssertionError("login failed");
		// The login result is the newest entry, so its user id is read from the last one.
		return resultData(results().size() - 1).getString("user_id");
	}

	/** An account login from the login-type screen; returns the user id. */
	public String accountLogin(String user, String password) throws Exception {
		press("login");
		click(com.obbenex.sdk.activity.DkmLoginTypeSelect.getInstance(null), "dkm_login_type_ll_account_login");
		com.obbenex.sdk.activity.DkmLoginActivity login = com.obbenex.sdk.activity.DkmLoginActivity.getInstance(null);
		type(login, "et_username", user);
		type(login, "et_pwd", password);
		if (resultOf(() -> click(login, "btn_login")) != AkSDK.RESULT_LOGIN_SUCCESS) throw new AssertionError("login failed");
		return resultData(results().size() - 1).getString("user_id");
	}

	/** The text of the latest toast. */
	public static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	public void press(String button) {
		activity.findViewById(ResourcesUtil.getViewID(activity, button)).performClick();
		idle();
	}

	/** The results the demo game has shown ("onResult <code> <json>"), oldest first. */
	public List<String> results() {
		List<String> list = new ArrayList<String>();
		// Results come only from log entries tagged "AkDemo", in logging order, so an index read
		// once stays valid within a test.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AkDemo")) {
			list.add(item.msg);
		}
		return list;
	}

	/** Waits for the next result the game shows and returns its code. */
	public int nextResult(int seen) {
		waitFor(() -> results().size() > seen);
		// Token 1 of "onResult <code> <json>" is the code: "onResult 5 {...}" gives 5.
		return Integer.parseInt(results().get(seen).split(" ")[1]);
	}

	public JSONObject resultData(int index) throws Exception {
		String msg = results().get(index);
		// The JSON starts at the first '{'. A message without one makes indexOf return -1, and
		// substring throws.
		return new JSONObject(msg.substring(msg.indexOf('{')));
	}

	/** Presses init and returns the result code the game gets. */
	public int init() {
		int seen = results().size();
		press("intiBtn");
		return nextResult(seen);
	}

	public static void idle() {
		// Posted main-thread work runs first. Then every window is checked, so each click and wait
		// also asserts that the shown screens are usable.
		shadowOf(Looper.getMainLooper()).idle();
		for (View root : android.view.WindowManagerGlobal.getInstance().getWindowViews()) {
			usable(root);
		}
	}

	/** What a player sees: each shown view that can be tapped or typed in has a size and shows a text, a hint or an image. */
	private static void usable(View v) {
		// A hidden view is skipped together with all its children.
		if (!v.isShown()) return;
		if ((v.hasOnClickListeners() || v instanceof EditText || v instanceof android.widget.CheckBox)
				&& (v.getWidth() == 0 || v.getHeight() == 0 || !shows(v))) {
			// Views without a resource id (id 0 or less) are named by their class instead.
			String name = v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : v.getClass().getName();
			throw new AssertionError("a player cannot see or tap " + name + " (" + v.getWidth() + "x" + v.getHeight() + ")");
		}
		if (v instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) usable(((android.view.ViewGroup) v).getChildAt(i));
		}
	}

	private static boolean shows(View v) {
		// A radio button with its button drawable counts as shown even with no text.
		if (v instanceof android.widget.RadioButton && ((android.widget.RadioButton) v).getButtonDrawable() != null) return true;
		if (v instanceof android.widget.TextView) {
			android.widget.TextView t = (android.widget.TextView) v;
			return t.getText().length() > 0 || (v instanceof EditText && t.getHint() != null && t.getHint().length() > 0);
		}
		if (v instanceof android.widget.ImageView) return ((android.widget.ImageView) v).getDrawable() != null;
		if (v instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				View c = ((android.view.ViewGroup) v).getChildAt(i);
				// A group shows something when any shown child of non-zero size does.
				if (c.isShown() && c.getWidth() > 0 && c.getHeight() > 0 && shows(c)) return true;
			}
			return false;
		}
		// Any other view counts as shown only through its background.
		return v.getBackground() != null;
	}

	/** Runs the main looper until the condition holds (HTTP replies arrive from other threads). */
	public static void waitFor(BooleanSupplier condition) {
		// There is a 10-second deadline. The condition is checked after each idle so replies
		// posted from HTTP threads get run first.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			idle();
			if (condition.getAsBoolean()) return;
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
			try {
				// The 10 ms sleep lets the HTTP threads make progress between idles.
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	public View view(String id) {
		return activity.findViewById(ResourcesUtil.getViewID(activity, id));
	}
}
