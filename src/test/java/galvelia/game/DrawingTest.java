/*
 * Checks three drawing pieces on their own, without an activity: how OpenGLNum spreads a number
 * over digit blocks, how DrawObject.inRect bounds a hit, and how a Cell hits and slides. The
 * digits shown are read through Start.shown, which joins the visible blocks with block 0 as the
 * ones.
 */
package galvelia.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.PointF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The shapes the screen is made of: numbers, hit rectangles and cells. */
@RunWith(RobolectricTestRunner.class)
public class DrawingTest {

	@Test
	public void openGLNumShowsOnesRightmostClampsAndHidesLeadingBlocks() {
		// Three blocks centred on x = 300, so 47 needs two visible blocks and one hidden block.
		OpenGLNum number = new OpenGLNum(720, 1280, 0.12f, 3, new PointF(300, 100), 1f);
		number.setNum(47);
		assertEquals("47", Start.shown(number));
		assertFalse(number.blocks.get(2).visible);
		// Block 0 holds the ones, so it sits right of block 1, and the two visible blocks are
		// centred on the given x.
		assertTrue(number.blocks.get(0).translate[0] > number.blocks.get(1).translate[0]);
		assertEquals(300, (number.blocks.get(0).translate[0] + number.blocks.get(1).translate[0]) / 2, 0.001f);

		number.setNum(0);
		assertEquals("0", Start.shown(number));
		// A negative number shows 0, and 12345 is clamped to 999, the most three blocks can show.
		number.setNum(-5);
		assertEquals("0", Start.shown(number));
		number.setNum(12345);
		assertEquals("999", Start.shown(number));
		number.setNum(100);
		assertEquals("100", Start.shown(number));
	}

	@Test
	public void inRectLeavesItsEdgesOut() {
		DrawObject object = new DrawObject();
		// The asserts below show a box from 40 to 60 in x and 45 to 55 in y: scale is the
		// half-size around the centre, and the edges count as outside.
		object.scale(10, 5);
		object.Move(50, 50);
		assertTrue(object.inRect(new PointF(50, 50)));
		assertTrue(object.inRect(new PointF(59.9f, 54.9f)));
		assertFalse(object.inRect(new PointF(60, 50)));
		assertFalse(object.inRect(new PointF(40, 50)));
		assertFalse(object.inRect(new PointF(50, 55)));
		assertFalse(object.inRect(new PointF(50, 45)));
	}

	@Test
	public void cellsHitWithinTheirCircleAndSlideDownUntilTheySnap() {
		// The centre is offset plus (index + 0.5) × 100: 10 + 250 = 260 and 20 + 350 = 370.
		Cell cell = new Cell(2, 3, 5, 0, 100, new PointF(10, 20));
		assertEquals(260, cell.translate[0], 0.001f);
		assertEquals(370, cell.translate[1], 0.001f);
		// The hit radius lies between 44 and 46, so the diagonal point about 63.6 away misses.
		assertTrue(cell.InCell(new PointF(260 + 44, 370)));
		assertFalse(cell.InCell(new PointF(260 + 46, 370)));
		assertFalse(cell.InCell(new PointF(260 + 45, 370 + 45)));

		// setTarget changes y at once, and the sprite catches up through Slide: the first step
		// moves it from 370 to 350, and after 24 calls in all it rests exactly at 20 + 2.5 × 100 =
		// 270.
		cell.setTarget(2);
		assertEquals(2, cell.y);
		cell.Slide();
		assertEquals(350, cell.translate[1], 0.001f);
		assertTrue(cell.moving);
		int steps = 1;
		while (cell.moving) {
			cell.Slide();
			steps++;
		}
		assertEquals(270, cell.translate[1], 0f);
		assertEquals(24, steps);
	}
}
