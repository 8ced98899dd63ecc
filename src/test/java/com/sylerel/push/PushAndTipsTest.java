/*
 * Drives the SDK's push and tips features end to end under Robolectric against the fake server
 * held in DemoGame. Each test queues pushes, tips or canned replies on game.server, then triggers
 * a poll, a vendor delivery or a tap. It then checks the posted notifications, the started
 * activities or the requests the server recorded. Every test begins with a freshly started game
 * and a guest logged in, and pollOnce relies on that init having already asked for JobPushService
 * to start. waitFor and DemoGame.idle let background work finish before each assertion.
 */
package com.sylerel.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.huawei.android.pushagent.PushReceiver;
import com.huawei.android.pushagent.api.PushManager;
import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.message.GTTransmitMessage;
import com.obbenex.sdk.activity.DkmGoWebsiteActivity;
import com.sylerel.getui.push.DkmGetuiIntentService;
import com.sylerel.tips.TipsBackgroundView;
import com.sylerel.tips.TipsBroadcastReceiver;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushMessage;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

import cc.sylerel.framework.util.PlatformConfig;
import cc.sylerel.framework.util.ResourcesUtil;
import cc.sylerel.openapi.DemoGame;

import static cc.sylerel.openapi.DemoGame.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Push polling, notification taps, the vendors' receivers and in-game tips, after init and login. */
@RunWith(RobolectricTestRunner.class)
public class PushAndTipsTest {
	/**
	 * Rebuilt before every test by loggedIn, so queued pushes, recorded requests and notifications
	 * do not carry over between tests.
	 */
	private DemoGame game;
	private NotificationManager notifications;

	@Before
	public void loggedIn() throws Exception {
		game = DemoGame.started();
		game.guestLogin();
		notifications = (NotificationManager) game.activity.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/**
	 * Type 2 makes a notice push whose tap opens url_notice in PushWebActivity, and type 3 makes a
	 * download push whose tap fetches game_down_url. Example: push(503, 3) downloads the file
	 * new.apk from the fake server.
	 */
	private static JSONObject push(int msgId, int type) throws Exception {
		return new JSONObject().put("msgId", msgId).put("title", "活动开启").put("desc", "新服开启")
				.put("type", type).put("url_notice", "http://127.0.0.1:18931/sdk/?m=SdkOpenUrl&type=news")
				.put("game_down_url", PlatformConfig.getInstance().getData("AK_URL", "") + "files/new.apk")
				.put("game_down_type", 1).put("game_down_show", 1).put("game_down_click", 1).put("pkg_name", "com.example.newgame");
	}

	/** The polling job as JobScheduler runs it: started by the init's broadcast, then one job run. */
	private void pollOnce() {
		// Draining every started service keeps the last JobPushService intent and skips the rest,
		// and it empties the queue so that a later call sees only newly started services.
		Intent start = null;
		for (Intent i; (i = shadowOf(game.activity.getApplication()).getNextStartedService()) != null; ) {
			if (JobPushService.class.getName().equals(i.getComponent().getClassName())) start = i;
		}
		// startCommand passes flags 0 and startId 1, and onStartJob then gets null JobParameters,
		// so the job must not read them.
		JobPushService job = Robolectric.buildService(JobPushService.class, start).create().startCommand(0, 1).get();
		job.onStartJob(null);
	}

	private Notification pushed() {
		// Waits for at least one notification, and get(0) gives the first one posted.
		waitFor(() -> !shadowOf(notifications).getAllNotifications().isEmpty());
		return shadowOf(notifications).getAllNotifications().get(0);
	}

	/**
	 * Keeps only the SdkPush reports whose type matches. In these tests, type 5 follows a tap on a
	 * polled push, 2 follows a Xiaomi click, 4 a Getui message and 3 a Huawei open.
	 */
	private List<Map<String, String>> reports(String type) {
		List<Map<String, String>> list = game.server.requestsFor("SdkPush");
		list.removeIf(r -> !type.equals(r.get("type")));
		return list;
	}

	@Test
	public void thePollingJobPostsTheServersPush() throws Exception {
		game.server.pushes.add(push(501, 2));
		pollOnce();
		assertEquals("活动开启", shadowOf(pushed()).getContentTitle().toString());
	}

	@Test
	public void tappingTheOlderOfTwoPushesReportsItsOwnMessage() throws Exception {
		game.server.pushes.add(push(507, 2));
		pollOnce();
		waitFor(() -> shadowOf(notifications).getAllNotifications().size() == 1);
		game.server.pushes.add(push(508, 2));
		// This poll is built without the start intent and runs the job directly.
		Robolectric.buildService(JobPushService.class).create().get().onStartJob(null); // the next poll
		waitFor(() -> shadowOf(notifications).getAllNotifications().size() == 2);
		// The lowest notification id is taken as the first push posted.
		android.service.notification.StatusBarNotification older = null;
		for (android.service.notification.StatusBarNotification n : notifications.getActiveNotifications()) {
			if (older == null || n.getId() < older.getId()) older = n;
		}
		older.getNotification().contentIntent.send();
		waitFor(() -> !reports("5").isEmpty());
		// The tap must report 507 and not the newer 508, so each notification has to carry its own
		// message.
		assertEquals("507", reports("5").get(0).get("msg_id"));
	}

	@Test
	public void noPushIsPostedWhileTheServerHasNone() {
		pollOnce();
		// Waiting for the online request and then idling gives a push the time to appear if one
		// were posted.
		waitFor(() -> game.server.requestsFor("SdkPushOnline").size() == 1);
		DemoGame.idle();
		assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
	}

	@Test
	public void tappingANoticePushOpensTheNoticePageAndADownloadPushDownloads() throws Exception {
		game.server.pushes.add(push(502, 2));
		pollOnce();
		pushed().contentIntent.send();
		DemoGame.idle();
		Intent page = shadowOf(game.activity.getApplication()).getNextStartedActivity();
		assertEquals(PushWebActivity.class.getName(), page.getComponent().getClassName());
		assertTrue(page.getStringExtra("pushweburl").contains("type=news"));

		// Serves a 1000-byte new.apk. cancelAll clears the notice push so that pushed() returns
		// the download push.
		game.server.files.put("new.apk", new byte[1000]);
		notifications.cancelAll();
		game.server.pushes.add(push(503, 3));
		pollOnce();
		pushed().contentIntent.send();
		// The tap is seen as a file request named new.apk, the name at the end of game_down_url.
		waitFor(() -> !game.server.requestsFor("file").isEmpty());
		assertEquals("new.apk", game.server.requestsFor("file").get(0).get("name"));
	}

	@Test
	public void aXiaomiClickReachesTheReceiverAndIsReported() throws Exception {
		MiPushClient.deliver(game.activity, "clicked", new MiPushMessage(push(504, 2).toString()));
		waitFor(() -> !reports("2").isEmpty());
		assertEquals("504", reports("2").get(0).get("msg_id"));
	}

	@Test
	public void getuiAndHuaweiMessagesReachTheirReceiversAndAreReported() throws Exception {
		GTTransmitMessage message = new GTTransmitMessage("app", "task", "m1", game.activity.getPackageName(), "cid",
				push(505, 2).toString().getBytes("UTF-8"));
		Robolectric.buildService(DkmGetuiIntentService.class,
				GTIntentService.intent(game.activity, DkmGetuiIntentService.class, "message", message)).create().startCommand(0, 1);
		waitFor(() -> !reports("4").isEmpty());
		assertEquals("505", reports("4").get(0).get("msg_id"));

		Bundle extras = new Bundle();
		// The Huawei payload arrives as a JSON array that wraps the push.
		extras.putString("pushMsg", "[" + push(506, 2) + "]");
		PushManager.deliverEvent(game.activity, PushReceiver.Event.NOTIFICATION_OPENED, extras);
		waitFor(() -> !reports("3").isEmpty());
		assertEquals("506", reports("3").get(0).get("msg_id"));
		// An open event with no pushMsg must add no report, so the count stays at 1.
		PushManager.deliverEvent(game.activity, PushReceiver.Event.NOTIFICATION_OPENED, new Bundle()); // opened with no message
		DemoGame.idle();
		assertEquals(1, reports("3").size());
	}

	@Test
	public void aRegistrationIdIsSignedWithTheServerOnce() throws Exception {
		// Type 2 signs carry the Xiaomi regId as push_id.
		waitFor(() -> game.server.requestsFor("SdkPushSign").stream().anyMatch(r -> "2".equals(r.get("type"))));
		Map<String, String> sign = game.server.requestsFor("SdkPushSign").stream().filter(r -> "2".equals(r.get("type"))).findFirst().get();
		assertEquals(MiPushClient.regId, sign.get("push_id"));

		// Registering again with the same id must not send a second sign.
		DemoGame.restarted(game); // registers again with the same id
		DemoGame.idle();
		assertEquals(1, game.server.requestsFor("SdkPushSign").stream().filter(r -> "2".equals(r.get("type"))).count());

		// a new id whose sign the server failed is signed again on the next start
		game.server.addMethod("SdkPushSign", form -> sdkserver.SdkServerStub.fail(500, "服务器繁忙"));
		// After regId is cleared, the restart's registration sets a new id. Its failed sign counts
		// once, and the restart after the server answers ok signs it a second time, so a failed
		// sign is not treated as done.
		MiPushClient.regId = null;
		DemoGame next = DemoGame.restarted(game);
		waitFor(() -> signs(MiPushClient.regId) == 1);
		game.server.addMethod("SdkPushSign", form -> sdkserver.SdkServerStub.ok(new JSONObject()));
		DemoGame.restarted(next);
		waitFor(() -> signs(MiPushClient.regId) == 2);
	}

	/**
	 * Counts signs by push_id across all types.
	 */
	private long signs(String regId) {
		return game.server.requestsFor("SdkPushSign").stream().filter(r -> regId.equals(r.get("push_id"))).count();
	}

	@Test
	public void offlinePushesOfTheDayAreEachShownOnceWhileTheGameIsInTheBackground() throws Exception {
		// Both offline pushes have a window from 0 to 86,400,000 ms, which is one day.
		org.json.JSONArray offline = new org.json.JSONArray()
				.put(push(511, 2).put("offline_type", 3).put("offline_time", 0).put("offline_end_time", 86400000L))
				.put(push(512, 2).put("offline_type", 3).put("offline_time", 0).put("offline_end_time", 86400000L));
		game.server.addMethod("SdkPushOnline", form -> sdkserver.SdkServerStub.ok(new JSONObject().put("pushOffline", offline)));
		// Importance CACHED makes this process look like it is in the background to
		// ActivityManager.
		android.app.ActivityManager.RunningAppProcessInfo process = new android.app.ActivityManager.RunningAppProcessInfo(
				game.activity.getPackageName(), android.os.Process.myPid(), null);
		process.importance = android.app.ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
		shadowOf((android.app.ActivityManager) game.activity.getSystemService(Context.ACTIVITY_SERVICE))
				.setProcesses(java.util.Collections.singletonList(process));
		pollOnce();
		waitFor(() -> shadowOf(notifications).getAllNotifications().size() == 2);
		// After both pushes are shown and cleared, the next poll returns the same offline list,
		// and it must post nothing.
		notifications.cancelAll();
		Robolectric.buildService(JobPushService.class).create().get().onStartJob(null); // the next poll
		waitFor(() -> game.server.requestsFor("SdkPushOnline").size() == 2);
		DemoGame.idle();
		assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
	}

	@Test
	public void theAlarmServicePollsWithItsOwnIntentAndEachPushKeepsItsMessage() throws Exception {
		// Creating PushService schedules its alarms, and each alarm must carry a PendingIntent
		// operation.
		PushService service = Robolectric.buildService(PushService.class).create().get();
		android.app.AlarmManager alarms = (android.app.AlarmManager) game.activity.getSystemService(Context.ALARM_SERVICE);
		assertTrue(shadowOf(alarms).getScheduledAlarms().stream().allMatch(a -> a.operation != null));
		assertTrue(!shadowOf(alarms).getScheduledAlarms().isEmpty());
		// The two beans are set and started in turn. The older notification must still hold bean
		// 521, so setting 522 cannot overwrite it.
		for (long id : new long[] {521, 522}) {
			com.sylerel.model.PushBean bean = new com.sylerel.model.PushBean();
			bean.setMessageID(id);
			bean.setTitle("活动" + id);
			service.setPushMessage(bean);
			service.startPush(bean);
		}
		android.service.notification.StatusBarNotification older = null;
		for (android.service.notification.StatusBarNotification n : notifications.getActiveNotifications()) {
			if (older == null || n.getId() < older.getId()) older = n;
		}
		com.sylerel.model.PushBean tapped = (com.sylerel.model.PushBean) shadowOf(older.getNotification().contentIntent)
				.getSavedIntent().getSerializableExtra("pushbean");
		assertEquals(521, tapped.getMessageID());
	}

	@Test
	public void cancellingTheMobileDataDownloadPromptClosesIt() {
		com.sylerel.model.PushBean bean = new com.sylerel.model.PushBean();
		bean.setMessageID(531);
		bean.setGameDownLoadUrl(PlatformConfig.getInstance().getData("AK_URL", "") + "files/new.apk");
		// The prompt opens a dialog, and clicking its cancel button must finish the activity.
		PushDownLoadTipsActivity prompt = Robolectric.buildActivity(PushDownLoadTipsActivity.class,
				new Intent(game.activity, PushDownLoadTipsActivity.class).putExtra("pushbean", bean)).setup().get();
		DemoGame.click(org.robolectric.shadows.ShadowDialog.getLatestDialog(), "cancel");
		assertTrue(prompt.isFinishing());
	}

	@Test
	public void startingTheTipsPollAgainKeepsOnePoll() throws Exception {
		// Each round uses a new receiver with the wait set to 0 through reflection, so the start
		// is sent twice at once.
		for (int i = 0; i < 2; i++) {
			TipsBroadcastReceiver receiver = new TipsBroadcastReceiver();
			java.lang.reflect.Field wait = TipsBroadcastReceiver.class.getDeclaredField("timeValue");
			wait.setAccessible(true);
			wait.setLong(receiver, 0);
			receiver.onReceive(game.activity, new Intent("dkmsdk.action.ON_TIPS_START"));
		}
		waitFor(() -> game.server.requestsFor("SdkTipsonline").stream().anyMatch(r -> "auto".equals(r.get("type"))));
		// After 2.5 s only one auto request may exist, which shows the second start added no
		// second poll.
		Thread.sleep(2500);
		assertEquals(1, game.server.requestsFor("SdkTipsonline").stream().filter(r -> "auto".equals(r.get("type"))).count());
	}

	@Test
	public void aTipShowsAtTheTopWhileTheGameIsInFrontAndItsTapOpensItsPage() throws Exception {
		// A tip of type 1 shown for 30, whose URL the tap below must open.
		game.server.tips.add(new JSONObject().put("tips", new JSONObject().put("msg_id", 601).put("content", "今晚八点攻城战")
				.put("tips_url", "http://127.0.0.1:18931/sdk/?m=SdkOpenUrl&type=activity").put("show_time", 30).put("tips_type", 1)));
		TipsBroadcastReceiver receiver = new TipsBroadcastReceiver();
		java.lang.reflect.Field wait = TipsBroadcastReceiver.class.getDeclaredField("timeValue");
		wait.setAccessible(true);
		wait.setLong(receiver, 0); // the poll's first five minutes, shortened
		receiver.onReceive(game.activity, new Intent("dkmsdk.action.ON_TIPS_START"));
		// TipsBackgroundView is a single instance, so the view checked here is the one the
		// receiver shows.
		View tip = TipsBackgroundView.getInstance().getTipsBackgroundView();
		android.widget.TextView text = tip.findViewById(ResourcesUtil.getViewID(game.activity, "showtipsTv"));
		waitFor(() -> tip.isAttachedToWindow() && "今晚八点攻城战".equals(text.getText().toString()));
		// Tapping the layout opens DkmGoWebsiteActivity with tips_url in its url extra.
		tip.findViewById(ResourcesUtil.getViewID(game.activity, "showtipslayout")).performClick();
		Intent page = shadowOf(game.activity.getApplication()).getNextStartedActivity();
		assertEquals(DkmGoWebsiteActivity.class.getName(), page.getComponent().getClassName());
		assertTrue(page.getStringExtra("url").contains("type=activity"));

		// taken off the screen, the next tip is shown again
		TipsBackgroundView.getInstance().remove();
		// Showing a tip right after remove must attach the view again.
		TipsBackgroundView.getInstance().show("明早十点开新服", "http://127.0.0.1:18931/sdk/?m=SdkOpenUrl&type=activity", 602);
		DemoGame.idle();
		assertTrue(TipsBackgroundView.getInstance().getTipsBackgroundView().isAttachedToWindow());
	}
}
