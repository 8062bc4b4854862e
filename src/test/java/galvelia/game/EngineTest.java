/*
 * Exercises Engine's selection rule, refill and target draw directly, on a 5 × 5 engine. The
 * select helper adds a cell to Selection and its Field index to Sel_Pos, keeping both lists in
 * step, so that replace sees the selection as a touch would leave it.
 */
package galvelia.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EngineTest {

	/**
	 * Built with origin (0, 300) and 500, so refill cells that start above y = 800 start above the
	 * field.
	 */
	private final Engine engine = new Engine(5, 720, 1280, new PointF(0, 300), 500);

	private Cell at(int x, int y) {
		return GameHarness.cell(engine, x, y);
	}

	private void select(int x, int y) {
		Cell cell = at(x, y);
		engine.Selection.add(cell);
		engine.Sel_Pos.add(engine.Field.indexOf(cell));
	}

	@Test
	public void canAddTakesAnyFirstCellThenOnlyTouchingCellsOfTheSameColour() {
		Cell first = new Cell(2, 2, 4, 1, 100, new PointF());
		assertTrue(engine.canAdd(first));
		engine.Selection.add(first);

		for (int x = 1; x <= 3; x++)
			for (int y = 1; y <= 3; y++)
				if (x != 2 || y != 2) assertTrue(engine.canAdd(new Cell(x, y, 9, 1, 100, new PointF())));
		// Refused for a different colour, then for being two away in x, then two away in y.
		assertFalse(engine.canAdd(new Cell(2, 3, 9, 0, 100, new PointF())));
		assertFalse(engine.canAdd(new Cell(4, 2, 9, 1, 100, new PointF())));
		assertFalse(engine.canAdd(new Cell(2, 0, 9, 1, 100, new PointF())));

		// Now (3, 3) is last. (2, 2) is refused even as a new object at a selected position, (4,
		// 4) is accepted, and (1, 1) is refused because it touches only the first cell.
		engine.Selection.add(new Cell(3, 3, 1, 1, 100, new PointF()));
		assertFalse(engine.canAdd(new Cell(2, 2, 4, 1, 100, new PointF())));
		assertTrue(engine.canAdd(new Cell(4, 4, 1, 1, 100, new PointF())));
		assertFalse(engine.canAdd(new Cell(1, 1, 1, 1, 100, new PointF())));
	}

	@Test
	public void replaceRemovesTheSelectionDropsTheCellsAboveAndAddsNewOnesOnTop() {
		// Column 1 loses rows 0 and 2, so (1,1), (1,3) and (1,4) fall to rows 0, 1 and 2. Column 3
		// loses only its top row, so (3,3) stays.
		select(1, 0);
		select(1, 2);
		select(3, 4);
		List<Cell> selected = new ArrayList<Cell>(engine.Selection);
		Cell a = at(1, 1), b = at(1, 3), c = at(1, 4), still = at(0, 4), top = at(3, 3);
		engine.replace();

		assertEquals(25, engine.Field.size());
		for (Cell cell : selected) assertFalse(engine.Field.contains(cell));
		assertEquals(0, a.y);
		assertEquals(1, b.y);
		assertEquals(2, c.y);
		assertTrue(a.moving && b.moving && c.moving);
		assertEquals(4, still.y);
		assertFalse(still.moving);
		assertEquals(3, top.y);
		assertFalse(top.moving);

		// Refill cells are appended in selection order and fill the three freed top slots. They
		// start above the field and slide down.
		List<Cell> added = engine.Field.subList(22, 25);
		assertEquals(1, added.get(0).x);
		assertEquals(3, added.get(0).y);
		assertEquals(1, added.get(1).x);
		assertEquals(4, added.get(1).y);
		assertEquals(3, added.get(2).x);
		assertEquals(4, added.get(2).y);
		for (Cell cell : added) {
			assertTrue(cell.moving);
			assertTrue(cell.translate[1] > 300 + 500);
		}
		// Every position must hold exactly one cell after the refill.
		boolean[] taken = new boolean[25];
		for (Cell cell : engine.Field) {
			assertFalse(taken[cell.x + 5 * cell.y]);
			taken[cell.x + 5 * cell.y] = true;
		}
	}

	@Test
	public void setNumDrawsATargetUnlikeAllThreeInTen() {
		// 200 draws cycle through the slots. Each new target lies in 10–25 and differs from all
		// three previous targets, including the one it replaces.
		for (int i = 0; i < 200; i++) {
			int[] before = engine.Targets.clone();
			engine.setNum(i % 3);
			int target = engine.Targets[i % 3];
			assertTrue(target >= 10 && target <= 25);
			for (int old : before) assertTrue(target != old);
		}
	}
}
