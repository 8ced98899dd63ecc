package cc.sylerel.openapi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: runs the demo game under Robolectric against the SDK server stand-in, presses init and
 * prints the results the game shows. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class DemoStart {

	@Test
	public void start() throws Exception {
		DemoGame game = new DemoGame();
		// The init code is not checked: a failed init still prints what the game showed.
		game.init();
		for (String result : game.results()) {
			System.out.println("demo game: " + result);
		}
	}
}
