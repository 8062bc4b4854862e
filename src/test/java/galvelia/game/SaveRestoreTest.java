package galvelia.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
		render.score = 3;
		render.gametime = 100500;
		String cells = field();
		int[] targets = render.engine.Targets.clone();
		leaveAndReturn();
		assertEquals(cells, field());
		assertArrayEquals(targets, render.engine.Targets);
		assertEquals(String.valueOf(targets[2]), shown(render.num_3));
		assertEquals("3", shown(render.coin_count));
		assertEquals("100", shown(render.timer));
		assertTrue(render.gametime > 100000);
	}

	@Test
	public void theSameGameComesBack() throws Exception {
		open();
		assertSameGameAfterReturning();
	}

	@Test
	public void aLargerFieldComesBackWhole() throws Exception {
		prefs().edit().putInt("SIZE", 7).commit();
		open();
		assertEquals(7, render.engine.size);
		assertSameGameAfterReturning();
		assertEquals(49, render.engine.Field.size());
	}
}
