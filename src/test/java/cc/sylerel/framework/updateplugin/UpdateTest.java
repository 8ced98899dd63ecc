/*
 * Tests the update offered in the init data from dialog to download to install, plus the direct
 * APK download paths. Before each test, serveTheApk fills a 300000-byte APK, resets two
 * process-wide statics by reflection, starts a fresh DemoGame and puts the APK on its server.
 * updateDialog adds an update entry to the init data, binds a DownloadService for the dialog, runs
 * init and opens the MyActivity that init starts, then returns the dialog's
 * DownloadProgressButton. installIntent waits for the ACTION_VIEW intent meant for the installer,
 * and md5 gives the digest placed in the init data.
 */
package cc.sylerel.framework.updateplugin;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Arrays;

import cc.sylerel.framework.updateplugin.activity.MyActivity;
import cc.sylerel.framework.updateplugin.core.BaseModule;
import cc.sylerel.framework.updateplugin.entity.DialogViewEntity;
import cc.sylerel.framework.updateplugin.core.ServiceImplement;
import cc.sylerel.framework.updateplugin.network.NetworkCallbackAdapter;
import cc.sylerel.framework.updateplugin.network.NetworkManager;
import cc.sylerel.framework.updateplugin.server.DownloadService;
import cc.sylerel.framework.updateplugin.view.DownloadProgressButton;
import cc.sylerel.framework.util.PlatformConfig;
import cc.sylerel.openapi.DemoGame;
import cc.sylerel.publicclass.download.DownloadManagerProxy;

import static cc.sylerel.openapi.DemoGame.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app update offered by the init data, and APK downloads through DownloadManagerProxy. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
	/**
	 * All 7s except a leading 'P'; its length also goes into the update entry's size field.
	 */
	private final byte[] apk = new byte[300000];
	private DemoGame game;
	private Application app;
	/**
	 * AK_URL plus files/, the server's file route; only names put in server.files are there.
	 */
	private String filesUrl;

	@Before
	public void serveTheApk() throws Exception {
		Arrays.fill(apk, (byte) 7);
		apk[0] = 'P';
		// the update dialog's view is kept for the process (DialogManager): a fresh game start has none
		java.lang.reflect.Field dialog = Class.forName("cc.sylerel.framework.updateplugin.core.DialogManager")
				.getDeclaredField("sDialogViewEntity");
		// The field is read by reflection, so setAccessible must come before get, and get(null)
		// works because the field is static.
		dialog.setAccessible(true);
		((DialogViewEntity) dialog.get(null)).setCustomDialogView(null);
		// FileProvider keeps its roots for the process: each test has its own external storage folder
		java.lang.reflect.Field roots = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
		roots.setAccessible(true);
		((java.util.Map<?, ?>) roots.get(null)).clear();
		game = new DemoGame();
		app = game.activity.getApplication();
		game.server.files.put("game2.apk", apk);
		filesUrl = PlatformConfig.getInstance().getData("AK_URL", "") + "files/";
	}

	/**
	 * A signum of 1 keeps the 16-byte digest positive, and %032x pads with zeros, so a digest
	 * whose first byte is 0x0a prints as 0a... rather than a..., always 32 hex digits.
	 */
	private static String md5(byte[] data) throws Exception {
		return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
	}

	/** Init with an optional update in the init data; returns the download button of its dialog. */
	private DownloadProgressButton updateDialog(String file, String md5) throws Exception {
		// The entry carries url, md5, version, content and size. The url joins filesUrl with the
		// given name, and size is the APK's 300000 bytes.
		game.server.initData.put("update", new JSONObject().put("updateType", 1).put("type", 1)
				.put("url", filesUrl + file).put("md5", md5).put("version", "2.0").put("content", "新版本").put("size", apk.length));
		// the system's part: DownloadService, bound by the update dialog
		Intent start = new Intent(app, DownloadService.class).putExtra("AbsServiceImplement", ServiceImplement.getInstance());
		DownloadService service = Robolectric.buildService(DownloadService.class, start).create().startCommand(0, 1).get();
		IBinder binder = service.onBind(start);
		// Any bindService for DownloadService's component now connects to this binder, which is
		// how the dialog reaches the service under Robolectric.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DownloadService.class), binder);

		game.init();
		// getNextStartedActivity also removes the intent from the game activity's queue.
		Intent update = shadowOf(game.activity).getNextStartedActivity();
		assertEquals(MyActivity.class.getName(), update.getComponent().getClassName());
		// Robolectric does not launch started activities by itself, so the intent is built into a
		// resumed activity here to get the dialog shown.
		Robolectric.buildActivity(MyActivity.class, update).setup();
		// idle runs queued main-thread work and checks that every shown tappable view has a size
		// and content, so an unusable dialog button fails here.
		DemoGame.idle();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		return findButton(ShadowDialog.getLatestDialog().getWindow().getDecorView());
	}

	/**
	 * Depth-first search in child order that returns the first DownloadProgressButton. A non-group
	 * view ends its branch, and a tree without a button gives null.
	 */
	private static DownloadProgressButton findButton(android.view.View v) {
		if (v instanceof DownloadProgressButton) return (DownloadProgressButton) v;
		if (v instanceof android.view.ViewGroup) {
			android.view.ViewGroup g = (android.view.ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				DownloadProgressButton b = findButton(g.getChildAt(i));
				if (b != null) return b;
			}
		}
		return null;
	}

	private Intent installIntent() {
		// Only the queue's head is looked at. The wait holds once the head is an ACTION_VIEW
		// intent; a different intent at the head would make waitFor time out after 10 seconds.
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null
				&& Intent.ACTION_VIEW.equals(shadowOf(app).peekNextStartedActivity().getAction()));
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void anOptionalUpdateDownloadsChecksTheMd5AndInstalls() throws Exception {
		DownloadProgressButton button = updateDialog("game2.apk", md5(apk));
		// The button already reads 安装 as soon as the dialog opens, before any click.
		assertEquals("安装", button.getText().toString());
		button.performClick();
		Intent install = installIntent();
		assertEquals("application/vnd.android.package-archive", install.getType());
		// the installer reads the file through the app's FileProvider (a file:// Uri is refused from Android 7)
		assertEquals("content", install.getData().getScheme());
		assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
		// The content Uri's path is turned back into a file under external storage by dropping
		// /external/. All 300000 bytes must match the APK.
		File file = new File(android.os.Environment.getExternalStorageDirectory(), install.getData().getPath().replace("/external/", ""));
		assertTrue(Arrays.equals(apk, java.nio.file.Files.readAllBytes(file.toPath())));
		// The test ends only once BaseModule reports isClose, within DemoGame's 10-second wait.
		waitFor(() -> BaseModule.getInstance().isClose);
	}

	@Test
	public void aFileWhoseMd5DoesNotMatchIsDeletedAndNotInstalled() throws Exception {
		// The md5 given is that of the bytes "other", so it cannot equal the APK's digest.
		DownloadProgressButton button = updateDialog("game2.apk", md5("other".getBytes()));
		button.performClick();
		waitFor(() -> "重新下载".equals(button.getText().toString()));
		assertEquals("安装包指纹不一致。安装失败", DemoGame.toast());
		// game2apk.apk is the save name the proxy test also sees for game2.apk; it must be gone
		// after the mismatch.
		assertFalse(new File(android.os.Environment.getExternalStorageDirectory(), "game2apk.apk").exists());
		// No installer intent is left queued.
		assertTrue(shadowOf(app).peekNextStartedActivity() == null);
	}

	@Test
	public void aUrlTheServerDoesNotHaveEndsInTheErrorState() throws Exception {
		// Only game2.apk was put on the server, so missing.apk is not there to fetch.
		DownloadProgressButton button = updateDialog("missing.apk", md5(apk));
		button.performClick();
		waitFor(() -> button.getState() == 4);
		assertEquals("下载出错", button.getText().toString());
	}

	@Test
	public void downloadManagerProxyDownloadsWithNotificationsAndInstalls() throws Exception {
		// init runs alone here, with no update entry, and the proxy is then called directly with
		// the APK's size and a package name.
		game.init();
		DownloadManagerProxy.startDownload(filesUrl + "game2.apk", true, 3, apk.length, "新游戏", "com.example.game2");
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Intent install = installIntent();
		// The intent's own text is the failure message if the path does not end in the save name.
		assertTrue(install.toString(), install.getData().getPath().endsWith("game2apk.apk"));
		// Notifications are looked up by content title rather than by id. The done notification's
		// tap intent must also carry a content Uri.
		waitFor(() -> shadowOf(nm).getAllNotifications().stream().anyMatch(n ->
				"下载完成".equals(String.valueOf(shadowOf(n).getContentTitle()))));
		Notification done = shadowOf(nm).getAllNotifications().stream().filter(n ->
				"下载完成".equals(String.valueOf(shadowOf(n).getContentTitle()))).findFirst().get();
		assertEquals("content", shadowOf(done.contentIntent).getSavedIntent().getData().getScheme());
	}

	@Test
	public void aResumedDownloadOfUnknownSizeKeepsItsFirstPartAndAServerIgnoringTheRangeSendsItWhole() throws Exception {
		// The same resume runs twice, first against a server that honours Range and then against
		// one that ignores it.
		for (boolean ignoresRange : new boolean[] {false, true}) {
			game.server.ignoresRange = ignoresRange;
			File save = new File(app.getCacheDir(), "resume.apk");
			File temp = new File(app.getCacheDir(), "resume.tmp");
			// The saved file holds the first 200000 of the 300000 bytes and the temp file the text
			// 200000. Either way the file must end equal to the whole APK, not 200000 bytes
			// followed by a second full copy.
			java.nio.file.Files.write(save.toPath(), Arrays.copyOf(apk, 200000));
			java.nio.file.Files.write(temp.toPath(), "200000".getBytes());
			NetworkManager manager = new NetworkManager(filesUrl + "game2.apk", save);
			manager.setTempFile(temp);
			// This is the looper waitFor drains, so whatever the manager posts to it runs during
			// the wait.
			manager.setLooper(android.os.Looper.getMainLooper());
			// A one-element array lets the anonymous listener hand back the file, since captured
			// locals must be effectively final.
			File[] done = new File[1];
			manager.setOnDownloadListener(new NetworkCallbackAdapter() {
				@Override
				public void onSuccess(File downloadFile) {
					done[0] = downloadFile;
				}
			});
			manager.downloadFile();
			waitFor(() -> done[0] != null);
			assertTrue(Arrays.equals(apk, java.nio.file.Files.readAllBytes(save.toPath())));
		}
	}
}
