/*
 * Runs AdActivity's countdown. The close button starts disabled showing 5, counts down while the
 * main looper runs in real time, then enables with "Let's go!". A click starts MainActivity and
 * finishes the splash.
 */
package galvelia.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

	@Test
	public void countsDownFromFiveThenOpensTheGame() throws Exception {
		// Only created: the countdown has not started, so the button still shows 5.
		ActivityController<AdActivity> controller = Robolectric.buildActivity(AdActivity.class).create();
		AdActivity splash = controller.get();
		Button close = (Button) splash.findViewById(R.id.close);
		assertEquals("5", close.getText().toString());
		assertFalse(close.isEnabled());

		controller.start().resume().visible();
		StringBuilder seen = new StringBuilder();
		// Polls up to 200 times at 50 ms, about 10 s. Each distinct text is recorded once, so the
		// order of the texts shown is compared.
		for (int i = 0; i < 200 && !close.isEnabled(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
			if (seen.indexOf(close.getText().toString()) < 0) seen.append(close.getText()).append(' ');
		}
		assertEquals("4 3 2 1 0 Let's go! ", seen.toString());
		assertTrue(close.isEnabled());

		close.performClick();
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());
		controller.destroy();
	}
}
