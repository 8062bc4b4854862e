/*
 * Drives settings, how to play, the leaderboard and Back by tapping the GL coordinates of buttons
 * and pressing dialog buttons. Opening a panel sets its renderer flag (SETTINGS, HOWTO or STORE)
 * along with PAUSED. The tests read those flags, the label texture numbers and the stored
 * preferences.
 */
package galvelia.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;

import com.swarmconnect.Swarm;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Settings, how to play, the leaderboard and Back. */
public class PanelsTest extends GameHarness {

	@Test
	public void fieldSizesAskOnlyForABoughtSizeNotInPlay() throws Exception {
		// FIELD6 is stored before open, so settings shows size 6 as bought (texture 51) and size 7
		// as not bought (texture 54).
		prefs().edit().putBoolean("FIELD6", true).commit();
		open();
		tap(button("optionbutton"));
		assertTrue(render.SETTINGS);
		assertTrue(render.PAUSED);
		Settings settings = render.settings;
		assertEquals(51, settings.field6txt.tex);
		assertEquals(54, settings.field7txt.tex);

		// The size in play (5) and the unbought size (7) both open no dialog. Only a bought size
		// other than the current one asks.
		tap(settings.field5txt);
		tap(settings.field7txt);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		tap(settings.field6txt);
		assertEquals("Adjust field size?", dialogMessage());
		// Declining keeps size 5 and leaves the panel open.
		answer(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(5, render.engine.size);
		assertTrue(render.SETTINGS);

		tap(settings.field6txt);
		// Accepting stores SIZE, rebuilds a 36-cell field, closes the panel and unpauses.
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals(6, prefs().getInt("SIZE", 0));
		assertEquals(6, render.engine.size);
		assertEquals(36, render.engine.Field.size());
		assertFalse(render.SETTINGS);
		assertFalse(render.PAUSED);
	}

	@Test
	public void soundOffSilencesEverySoundUntilSwitchedOn() throws Exception {
		open();
		tap(button("optionbutton"));
		Settings settings = render.settings;
		// Turning sound off switches the label to texture 57 and stores false. The played list is
		// cleared so that the closing tap can be shown to make no click.
		tap(settings.soundsettxt);
		assertEquals(57, settings.soundsettxt.tex);
		assertFalse(prefs().getBoolean("SOUND", true));
		shadowOf(render.soundPool).clearPlayed();
		tap(settings.closebutton);
		assertFalse(render.SETTINGS);
		assertFalse(played(R.raw.click));

		tap(button("optionbutton"));
		// Turning sound on plays the click of that same tap and stores true.
		tap(settings.soundsettxt);
		assertEquals(56, settings.soundsettxt.tex);
		assertTrue(prefs().getBoolean("SOUND", false));
		assertTrue(played(R.raw.click));
	}

	@Test
	public void accountSignsOutAndInAgain() throws Exception {
		open();
		// The account is signed out first, so the account tap signs in again; afterwards
		// getLeaderboard can cache a leaderboard, which the @Before step cleared.
		Swarm.logOut();
		tap(button("optionbutton"));
		tap(render.settings.account);
		activity.getLeaderboard();
		idle();
		assertNotNull(MainActivity.leaderboard);
	}

	@Test
	public void howToPlayClosesOnlyAtItsDrawnCloseButton() throws Exception {
		open();
		tap(button("how"));
		assertTrue(render.HOWTO);
		assertTrue(render.PAUSED);
		// A tap on the panel background leaves it open. A tap at 0.8 of the close button's scale
		// from its centre must close it.
		tap(render.howto.background);
		assertTrue(render.HOWTO);
		DrawObject close = render.howto.closebutton;
		tap(close.translate[0] + 0.8f * close.scale[0], close.translate[1] + 0.8f * close.scale[1]);
		assertFalse(render.HOWTO);
	}

	@Test
	public void scoresPausesAndShowsTheLeaderboards() throws Exception {
		open();
		tap(button("highscores"));
		assertTrue(render.PAUSED);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Leaderboards"));
	}

	@Test
	public void backClosesAnOpenPanelElseLeaves() throws Exception {
		open();
		// With the store open, the first Back closes it with a click and keeps the activity. The
		// second Back finishes it.
		tap(button("bankbutton"));
		shadowOf(render.soundPool).clearPlayed();
		activity.onBackPressed();
		assertFalse(render.STORE);
		assertTrue(played(R.raw.click));
		assertFalse(activity.isFinishing());

		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}
}
