/*
 * Checks that leaving and returning, which brings a new renderer and surface, restores the same
 * field, targets, score and clock. field() lists each cell's value and colour in position order,
 * so the comparison does not depend on the order of the Field list.
 */
package galvelia.game;

import static galvelia.game.Start.shown;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;

import org.junit.Test;

/** Leaving the game saves it; coming back shows the same game. */
public class SaveRestoreTest extends GameHarness {

	private String field() {
		StringBuilder cells = new StringBuilder();
		int size = render.engine.size;
		for (int i = 0; i < size * size; i++) {
			Cell cell = cell(i % size, i / size);
			cells.append(cell.num).append(cell.color).append(' ');
		}
		return cells.toString();
	}

	private void assertSameGameAfterReturning() throws Exception {
		// Score 3 and 100500 ms differ from a fresh game's 0 and 180000, so a newly dealt game
		// cannot pass.
		render.score = 3;
		render.gametime = 100500;
		String cells = field();
		int[] targets = render.engine.Targets.clone();
		leaveAndReturn();
		assertEquals(cells, field());
		assertArrayEquals(targets, render.engine.Targets);
		assertEquals(String.valueOf(targets[2]), shown(render.num_3));
		assertEquals("3", shown(render.coin_count));
		assertEquals(100500, render.gametime);
		// 100500 ms shows as 100 whole seconds.
		assertEquals("100", shown(render.timer));
	}

	@Test
	public void theSameGameComesBack() throws Exception {
		open();
		assertSameGameAfterReturning();
	}

	@Test
	public void aFieldResizedInPlayComesBackWhole() throws Exception {
		// The field is resized to 6 during play, so the return must bring back size 6 and all 36
		// cells.
		prefs().edit().putBoolean("FIELD6", true).commit();
		open();
		tap(button("optionbutton"));
		tap(render.settings.field6txt);
		answer(DialogInterface.BUTTON_POSITIVE);
		assertSameGameAfterReturning();
		assertEquals(6, render.engine.size);
		assertEquals(36, render.engine.Field.size());
	}
}
