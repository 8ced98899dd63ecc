/*
 * Drives the old float ball under Robolectric. A real MainActivity hosts it, and InitFloatBall
 * gets two entities that share one 8x8 icon. After show() the main looper is drained, and only
 * then are the ball's attach and visibility read. removeFloatBall at the end clears the static
 * manager, so no ball carries into later tests.
 */
package cc.sylerel.framework.floatballplugin.old;

import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.evvetro.zzcq.a.dkm.mubao.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OldFloatBallTest {

	@Test
	public void initFloatBallAddsTheBallThatShowShowsWithItsMenuDots() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		Bitmap icon = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		FloatBallEntity user = new FloatBallEntity(icon, null);
		FloatBallEntity gift = new FloatBallEntity(icon, null);
		FloatBallManager.InitFloatBall(activity, user, gift);
		FloatBallManager.getCurrentFloatBall().show();
		shadowOf(Looper.getMainLooper()).idle();
		View ball = FloatBallManager.getCurrentFloatBall().getMainFloatBall();
		assertTrue(ball.isAttachedToWindow());
		assertEquals(View.VISIBLE, ball.getVisibility());

		// The asserts expect index 1 to pick gift, the second entity given to InitFloatBall, and
		// to leave user's dot INVISIBLE rather than GONE.
		FloatBallManager.setDotVis(true, 1);
		assertEquals(View.VISIBLE, FloatBallManager.lm.get(gift).getVisibility());
		assertEquals(View.INVISIBLE, FloatBallManager.lm.get(user).getVisibility());
		FloatBallManager.removeFloatBall();
	}
}
