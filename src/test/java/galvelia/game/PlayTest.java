/*
 * Plays whole games through MainActivity: touches go through the GL view's listener, frames
 * through onDrawFrame, and dialogs through their buttons. openRiggedField saves a known field that
 * the next open restores, so the targets 10, 11 and 12 are each one drag away. settle draws frames
 * until BUSY clears. assertFieldWhole then checks that no cell still moves and that every position
 * is held exactly once.
 */
package galvelia.game;

import static galvelia.game.Start.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.view.MotionEvent;

import com.swarmconnect.Swarm;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Matches, the clock, pause and a new game, played through MainActivity. */
public class PlayTest extends GameHarness {

	/**
	 * Row 0: blue 5 5, red 5 6, gold 6 (with a gold 6 above it), so the targets 10, 11 and 12 are
	 * each one drag away; every other cell is a blue 1.
	 */
	private void openRiggedField() throws Exception {
		// Cell i sits at x = i % 5, y = i / 5, so indices 0–4 are row 0 and index 9 is (4, 1).
		// Colour 0 is blue, 1 red and 2 gold.
		int[] nums = new int[25], colours = new int[25];
		Arrays.fill(nums, 1);
		System.arraycopy(new int[] {5, 5, 5, 6, 6}, 0, nums, 0, 5);
		System.arraycopy(new int[] {0, 0, 1, 1, 2}, 0, colours, 0, 5);
		nums[9] = 6;
		colours[9] = 2;
		saved(5, nums, colours, 10, 11, 12);
		open();
	}

	private void settle() {
		// The cap of 500 frames makes an animation that never ends fail instead of looping.
		for (int i = 0; i < 500 && render.BUSY; i++) frames(1);
		assertFalse(render.BUSY);
	}

	private void assertFieldWhole() {
		boolean[] taken = new boolean[25];
		for (Cell cell : render.engine.Field) {
			assertFalse(cell.moving);
			assertFalse(taken[cell.x + 5 * cell.y]);
			taken[cell.x + 5 * cell.y] = true;
		}
		assertEquals(25, render.engine.Field.size());
	}

	@Test
	public void aMatchScoresByTheFirstCellsColourAndRefillsTheField() throws Exception {
		openRiggedField();
		// The field top is the centre of the top cell plus its half-height. Refill cells start
		// above it.
		Cell above = cell(0, 1), topOfColumn = cell(1, 4);
		float fieldTop = topOfColumn.translate[1] + topOfColumn.scale[1];

		// Blue 5 + 5 = 10 hits target 0. Two cells play two tones and no third, and a blue match
		// scores 1. Slot 0 is redrawn away from all three old targets, and slot 2 keeps 12.
		drag(cell(0, 0), cell(1, 0));
		assertTrue(played(R.raw.tone_g) && played(R.raw.tone_a) && !played(R.raw.tone_bes));
		assertEquals(1, render.score);
		assertEquals("1", shown(render.coin_count));
		assertTrue(played(R.raw.coinsdrop));
		int target = render.engine.Targets[0];
		assertTrue(target != 10 && target != 11 && target != 12);
		assertEquals(String.valueOf(target), shown(render.num_1));
		assertEquals(12, render.engine.Targets[2]);
		assertTrue(render.BUSY);
		// (0, 1) falls to row 0 and slides. The two new cells start above the field, both in row
		// 4.
		assertEquals(0, above.y);
		assertTrue(above.moving);
		List<Cell> dropping = new ArrayList<Cell>();
		for (Cell cell : render.engine.Field)
			if (cell.translate[1] > fieldTop) dropping.add(cell);
		assertEquals(2, dropping.size());
		for (Cell cell : dropping) assertEquals(4, cell.y);

		// One frame does not finish the slide, so BUSY holds until settle.
		frames(1);
		assertTrue(render.BUSY);
		settle();
		assertFieldWhole();
		// After settling, the fallen cell rests level with the untouched row-0 cell (2, 0).
		assertEquals(above.translate[1], cell(2, 0).translate[1], 0.001f);

		// Columns 2–4 were untouched. Red 5 + 6 = 11 scores 2 and gold 6 + 6 = 12 scores 3, giving
		// 6 coins in all.
		drag(cell(2, 0), cell(3, 0));
		assertEquals(1 + 2, render.score);
		settle();
		drag(cell(4, 0), cell(4, 1));
		assertEquals(1 + 2 + 3, render.score);
		assertEquals("6", shown(render.coin_count));
		settle();
		assertFieldWhole();
	}

	@Test
	public void aSelectionOnlyTakesAllowedCellsAndAMissOnlyClearsIt() throws Exception {
		openRiggedField();
		List<Cell> before = new ArrayList<Cell>(render.engine.Field);
		Cell blue = cell(1, 0), red = cell(2, 0), diagonal = cell(0, 1);

		// Blue (1, 0) is taken and red (2, 0) is refused for its colour. The diagonal blue (0, 1)
		// is taken. On release, 5 + 1 = 6 matches no target, so only the selection is cleared.
		touch(MotionEvent.ACTION_DOWN, blue.translate[0], blue.translate[1]);
		touch(MotionEvent.ACTION_MOVE, blue.translate[0], blue.translate[1]);
		touch(MotionEvent.ACTION_MOVE, red.translate[0], red.translate[1]);
		assertEquals(Arrays.asList(blue), render.engine.Selection);
		touch(MotionEvent.ACTION_MOVE, diagonal.translate[0], diagonal.translate[1]);
		assertEquals(Arrays.asList(blue, diagonal), render.engine.Selection);
		touch(MotionEvent.ACTION_UP, diagonal.translate[0], diagonal.translate[1]);

		assertTrue(render.engine.Selection.isEmpty());
		assertEquals(0, render.score);
		assertFalse(played(R.raw.coinsdrop));
		assertEquals(Arrays.asList(10, 11, 12), Arrays.asList(render.engine.Targets[0], render.engine.Targets[1], render.engine.Targets[2]));
		assertFalse(render.BUSY);
		assertEquals(before, render.engine.Field);
	}

	@Test
	public void aQuickDragKeepsEachTouchAfterTheFrameworkReusesItsEvent() throws Exception {
		// The GL thread is blocked until all four touches have been dispatched and their events
		// recycled. The drag can then score only if each queued touch kept its own coordinates.
		openRiggedField();
		CountDownLatch busy = new CountDownLatch(1);
		GLSurfaceView view = (GLSurfaceView) get("glView");
		view.queueEvent(() -> {
			try {
				busy.await();
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		});
		int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
		Cell[] cells = {cell(0, 0), cell(0, 0), cell(1, 0), cell(1, 0)};
		for (int i = 0; i < actions.length; i++) dispatch(actions[i], cells[i].translate[0], cells[i].translate[1]);
		busy.countDown();
		awaitGLThread();
		assertEquals(1, render.score);
	}

	@Test
	public void theClockRunsDownAndTimeUpEndsTheGameAndSendsTheScore() throws Exception {
		openRiggedField();
		// Three frames take at least 48 ms off the clock. The timer shows whole seconds, by
		// integer division.
		long start = render.gametime;
		frames(3);
		assertTrue(render.gametime <= start - 48);
		assertEquals(String.valueOf(render.gametime / 1000), shown(render.timer));

		// With 20 ms left, two frames end the game. A drag afterwards changes neither the score
		// nor the targets.
		render.score = 7;
		render.gametime = 20;
		frames(2);
		assertTrue(render.COMPLETED);
		assertTrue(played(R.raw.timeup));
		drag(cell(0, 0), cell(1, 0));
		assertEquals(7, render.score);
		assertEquals(10, render.engine.Targets[0]);

		// Advancing the looper 1200 ms lets the delayed score send run. It clears TOSEND, and the
		// leaderboard then lists the score as 7.0.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
		assertEquals(0, prefs().getInt("TOSEND", -1));
		Swarm.showLeaderboards();
		idle();
		assertTrue(ShadowToast.getTextOfLatestToast().contains("6871=[") && ShadowToast.getTextOfLatestToast().contains("7.0"));
	}

	@Test
	public void aScoreThatCannotBeSentIsKeptUntilALeaderboardIsCached() throws Exception {
		// While signed out, the send fails, so the score 9 is kept in TOSEND. After signing in,
		// the first return still holds it and the second return sends it and clears it.
		open();
		Swarm.logOut();
		render.score = 9;
		render.gametime = 20;
		frames(2);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
		assertEquals("Unable to send score! Will try again later...", ShadowToast.getTextOfLatestToast());
		assertEquals(9, prefs().getInt("TOSEND", 0));

		Swarm.showLogin();
		leaveAndReturn();
		assertEquals(9, prefs().getInt("TOSEND", 0));
		leaveAndReturn();
		assertEquals(0, prefs().getInt("TOSEND", -1));
	}

	@Test
	public void pauseStopsTheClockAndSelectionsUntilTappedAgain() throws Exception {
		openRiggedField();
		DrawObject pause = button("pausebutton");
		tap(pause);
		assertTrue(render.PAUSED);
		assertTrue(played(R.raw.click));
		long stopped = render.gametime;
		frames(3);
		assertEquals(stopped, render.gametime);
		drag(cell(0, 0), cell(1, 0));
		assertEquals(0, render.score);

		tap(pause);
		assertFalse(render.PAUSED);
		frames(1);
		assertTrue(render.gametime < stopped);

		// After time runs out, the pause button no longer pauses.
		render.gametime = 20;
		frames(2);
		tap(pause);
		assertFalse(render.PAUSED);
	}

	@Test
	public void newGameAsksThenBanksTheScoreAndDealsAFreshField() throws Exception {
		// With TIME15 bought, a new game has 180000 + 15000 = 195000 ms. Declining the restart
		// keeps the score and the field.
		prefs().edit().putBoolean("TIME15", true).commit();
		open();
		List<Cell> before = new ArrayList<Cell>(render.engine.Field);
		render.score = 4;
		frames(2);
		DrawObject newGame = button("newbutton");

		tap(newGame);
		assertEquals("Restart game?", dialogMessage());
		answer(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(4, render.score);
		assertEquals(before, render.engine.Field);

		tap(newGame);
		// Accepting moves the 4 points into BANK with a toast, zeroes the score, resets the clock
		// and deals new cells.
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals("Added 4 coins to your account!", ShadowToast.getTextOfLatestToast());
		assertEquals(4, prefs().getInt("BANK", 0));
		assertEquals(0, render.score);
		assertEquals("0", shown(render.coin_count));
		assertEquals(195000, render.gametime);
		assertEquals("195", shown(render.timer));
		assertEquals(25, render.engine.Field.size());
		for (Cell cell : before) assertFalse(render.engine.Field.contains(cell));

		ShadowToast.reset();
		// A restart with score 0 shows no toast and leaves BANK at 4, yet still deals a new field.
		tap(newGame);
		answer(DialogInterface.BUTTON_POSITIVE);
		assertNull(ShadowToast.getTextOfLatestToast());
		assertEquals(4, prefs().getInt("BANK", 0));
		assertNotEquals(before, render.engine.Field);
	}
}
