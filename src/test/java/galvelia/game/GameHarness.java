package galvelia.game;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.view.MotionEvent;

import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.StandInGL;

/**
 * Runs MainActivity as the host would: lifecycle through Robolectric, the GL surface callbacks
 * with the GL stand-in, touches through the GL view's touch listener and dialogs through their
 * buttons.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameHarness {

	static final int W = 720, H = 1280;
	final GL10 gl = StandInGL.create();
	ActivityController<MainActivity> controller;
	MainActivity activity;
	MyGLRenderer render;

	@Before
	public void forgetLeaderboard() {
		MainActivity.leaderboard = null;
	}

	static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("GALVELIA", Context.MODE_PRIVATE);
	}

	void open() throws Exception {
		open(W, H);
	}

	void open(int width, int height) throws Exception {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		surface(width, height);
	}

	/** What the GL thread does once the surface exists: builds the game and loads the textures. */
	void surface(int width, int height) throws Exception {
		render = (MyGLRenderer) get("Render");
		render.onSurfaceCreated(gl, null);
		render.onSurfaceChanged(gl, width, height);
		shadowOf(render.soundPool).notifyResourceLoaded(R.raw.click, true);
	}

	/** Leaves the game and comes back to it later, with a new renderer and surface. */
	void leaveAndReturn() throws Exception {
		controller.pause();
		idle();
		controller.resume();
		surface(W, H);
	}

	Object get(String name) throws Exception {
		Field field = MainActivity.class.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(activity);
	}

	/** One of the renderer's own buttons, which it keeps private. */
	DrawObject button(String name) throws Exception {
		Field field = MyGLRenderer.class.getDeclaredField(name);
		field.setAccessible(true);
		return (DrawObject) field.get(render);
	}

	void frames(int count) {
		for (int i = 0; i < count; i++) render.onDrawFrame(gl);
	}

	void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A touch at GL coordinates, handed to the GL thread as the view's touch listener does. */
	void touch(int action, float x, float y) throws Exception {
		dispatch(action, x, y);
		awaitGLThread();
	}

	/** Sends a touch at GL coordinates to the GL view, then recycles its event as the framework does. */
	void dispatch(int action, float x, float y) throws Exception {
		MotionEvent event = MotionEvent.obtain(0, 0, action, x, H - y, 0);
		((GLSurfaceView) get("glView")).dispatchTouchEvent(event);
		event.recycle();
	}

	/** Waits until the GL thread has run what was queued to it, then runs what it posted back. */
	void awaitGLThread() throws Exception {
		CountDownLatch done = new CountDownLatch(1);
		((GLSurfaceView) get("glView")).queueEvent(done::countDown);
		assertTrue(done.await(5, TimeUnit.SECONDS));
		idle();
	}

	void tap(float x, float y) throws Exception {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
	}

	void tap(DrawObject button) throws Exception {
		tap(button.translate[0], button.translate[1]);
	}

	void drag(Cell... cells) throws Exception {
		touch(MotionEvent.ACTION_DOWN, cells[0].translate[0], cells[0].translate[1]);
		for (Cell cell : cells) touch(MotionEvent.ACTION_MOVE, cell.translate[0], cell.translate[1]);
		touch(MotionEvent.ACTION_UP, cells[cells.length - 1].translate[0], cells[cells.length - 1].translate[1]);
	}

	/** Presses a button of the dialog on screen and lets the work it queues run. */
	void answer(int button) throws Exception {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(button).performClick();
		idle();
		awaitGLThread();
	}

	String dialogMessage() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	boolean played(int sound) {
		return shadowOf(render.soundPool).wasResourcePlayed(sound);
	}

	Cell cell(int x, int y) {
		return cell(render.engine, x, y);
	}

	static Cell cell(Engine engine, int x, int y) {
		for (Cell cell : engine.Field)
			if (cell.x == x && cell.y == y) return cell;
		return null;
	}

	/**
	 * A saved game for the next start: cell i of the size x size field is at x = i % size, y = i /
	 * size, with value nums[i] and colour colours[i].
	 */
	static void saved(int size, int[] nums, int[] colours, int... targets) {
		SharedPreferences.Editor edit = prefs().edit().putBoolean("SAVED", true).putInt("SIZE", size)
				.putLong("GAMETIME", 180000);
		for (int i = 0; i < size * size; i++)
			edit.putInt("cell" + i + "num", nums[i]).putInt("cell" + i + "color", colours[i])
					.putInt("cell" + i + "x", i % size).putInt("cell" + i + "y", i / size);
		for (int i = 0; i < 3; i++) edit.putInt("targets" + i + "num", targets[i]);
		edit.commit();
	}
}
