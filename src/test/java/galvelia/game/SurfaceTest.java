/*
 * Checks what the surface callbacks build. At 720 × 1280, full-size textures and a first 5 × 5
 * game; at 320 × 460, DOWNSAMPLE is set. Both sizes must load all 78 textures.
 */
package galvelia.game;

import static galvelia.game.Start.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

public class SurfaceTest extends GameHarness {

	private void assertAllTexturesLoaded() {
		assertEquals(78, render.textureIDs.length);
		// Every one of the 78 slots must hold its own nonzero id.
		assertEquals(78, Arrays.stream(render.textureIDs).filter(id -> id != 0).distinct().count());
	}

	@Test
	public void phoneSizeLoadsTexturesAndBuildsTheFirstGame() throws Exception {
		open();
		assertFalse(render.DOWNSAMPLE);
		assertAllTexturesLoaded();

		Engine engine = render.engine;
		assertEquals(5, engine.size);
		assertEquals(25, engine.Field.size());
		// A new game deals values 1–9 and colours 0–2, with three distinct targets in 10–25. The
		// clock starts at 180000 ms, shown as 180 s.
		for (Cell cell : engine.Field) {
			assertTrue(cell.num >= 1 && cell.num <= 9);
			assertTrue(cell.color >= 0 && cell.color <= 2);
		}
		for (int target : engine.Targets) assertTrue(target >= 10 && target <= 25);
		assertNotEquals(engine.Targets[0], engine.Targets[1]);
		assertNotEquals(engine.Targets[0], engine.Targets[2]);
		assertNotEquals(engine.Targets[1], engine.Targets[2]);
		assertEquals(String.valueOf(engine.Targets[0]), shown(render.num_1));
		assertEquals(180000, render.gametime);
		assertEquals("180", shown(render.timer));
		assertEquals("0", shown(render.coin_count));
	}

	@Test
	public void smallScreenLoadsTheSmallTextures() throws Exception {
		open(320, 460);
		assertTrue(render.DOWNSAMPLE);
		assertAllTexturesLoaded();
	}
}
