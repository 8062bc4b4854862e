package galvelia.game;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;

import java.lang.reflect.Field;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInGL;

/**
 * Starts the game under Robolectric as a device would, and prints what a player sees. It plays
 * the host's part only: it opens the launcher activity, waits out its countdown, taps "Let's go!",
 * opens the activity that this asks for and lets the GL thread build and draw the game through the
 * GL stand-in. Run by the README's start command; it is not one of the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("galvelia.game");
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName())
				.asSubclass(Activity.class);
		Activity splash = Robolectric.buildActivity(launcher, launch).setup().get();
		System.out.println("Opened " + launcher.getSimpleName());

		Button close = (Button) splash.findViewById(R.id.close);
		System.out.println("Close button: " + close.getText());
		CharSequence shownText = close.getText();
		while (!close.isEnabled()) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
			if (!close.getText().equals(shownText)) {
				shownText = close.getText();
				System.out.println("Close button: " + shownText);
			}
		}
		close.performClick();

		Intent next = shadowOf(splash).getNextStartedActivity();
		Class<? extends Activity> game = Class.forName(next.getComponent().getClassName())
				.asSubclass(Activity.class);
		Activity main = Robolectric.buildActivity(game, next).setup().get();
		System.out.println("Opened " + game.getSimpleName());

		Field field = MainActivity.class.getDeclaredField("Render");
		field.setAccessible(true);
		MyGLRenderer render = (MyGLRenderer) field.get(main);
		GL10 gl = StandInGL.create();
		render.onSurfaceCreated(gl, null);
		render.onSurfaceChanged(gl, 720, 1280);
		for (int i = 0; i < 3; i++) render.onDrawFrame(gl);

		String colours = "BRG";
		Engine engine = render.engine;
		System.out.println("Field " + engine.size + " x " + engine.size + " (value and colour: B blue, R red, G gold; top row first):");
		for (int y = engine.size - 1; y >= 0; y--) {
			StringBuilder row = new StringBuilder();
			for (int x = 0; x < engine.size; x++)
				for (Cell cell : engine.Field)
					if (cell.x == x && cell.y == y) row.append(" ").append(cell.num).append(colours.charAt(cell.color));
			System.out.println(row);
		}
		System.out.println("Targets: " + shown(render.num_1) + " " + shown(render.num_2) + " " + shown(render.num_3));
		System.out.println("Clock: " + shown(render.timer) + " s");
		System.out.println("Coins: " + shown(render.coin_count));
	}

	/** The digits that a number's visible blocks show, block 0 being the ones. */
	static String shown(OpenGLNum number) {
		StringBuilder digits = new StringBuilder();
		for (TimerView block : number.blocks)
			if (block.visible) digits.insert(0, block.num);
		return digits.toString();
	}
}
