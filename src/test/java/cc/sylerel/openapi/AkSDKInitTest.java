/*
 * Checks init's three outcomes through the demo game's init button. Success stores the server's
 * init data in AkSDKConfig and sends the configured game id. An unknown game gives
 * RESULT_INIT_FAIL with code 101, and a stopped server gives RESULT_INIT_FAIL as well. Both fail
 * tests null AK_INITDATA first, so a value left by an earlier test cannot pass their null checks.
 */
package cc.sylerel.openapi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cc.sylerel.framework.AkSDKConfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class AkSDKInitTest {

	@Test
	public void initSucceedsWithTheServersInitData() throws Exception {
		DemoGame game = new DemoGame();
		game.server.initData.put("service_phone", "020-12345678");

		assertEquals(AkSDK.RESULT_INIT_SUCCESS, game.init());
		assertEquals("020-12345678", AkSDKConfig.AK_INITDATA.getString("service_phone"));
		assertEquals("1001", game.server.requestsFor("SdkInit").get(0).get("game_id"));
	}

	@Test
	public void initFailsWhenTheServerDoesNotKnowTheGame() throws Exception {
		DemoGame game = new DemoGame();
		game.server.games.clear();
		AkSDKConfig.AK_INITDATA = null;

		assertEquals(AkSDK.RESULT_INIT_FAIL, game.init());
		assertEquals(101, game.resultData(game.results().size() - 1).getInt("code"));
		assertNull(AkSDKConfig.AK_INITDATA);
	}

	@Test
	public void initFailsWithoutACrashWhenTheServerIsUnreachable() throws Exception {
		DemoGame game = new DemoGame();
		game.server.stop();
		AkSDKConfig.AK_INITDATA = null;

		assertEquals(AkSDK.RESULT_INIT_FAIL, game.init()); // the statistics plug-ins' own requests fail too, on the way
		assertNull(AkSDKConfig.AK_INITDATA);
	}
}
