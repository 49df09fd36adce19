package dfc.core.niocore;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.jalrorel.game.protoxide.Andr6Activity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.function.BooleanSupplier;

/**
 * Test helper: launches Andr6Activity as the launcher does, answers the multisampling question,
 * and waits for what the game thread hands the engine stand-in (game.last_call).
 */
public final class GameLaunch {
	private GameLaunch() {
	}

	public static ActivityController<Andr6Activity> launch(Intent intent) {
		return Robolectric.buildActivity(Andr6Activity.class, intent).setup();
	}

	/** Launches and answers the multisampling question; the game view then runs. */
	public static ActivityController<Andr6Activity> start(boolean multisampling) {
		ActivityController<Andr6Activity> controller = launch(null);
		AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
		question.getButton(multisampling ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		waitFor(() -> NativeCommandBridge.isActive());
		return controller;
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Idles the main looper until the condition holds; fails after 10 s. */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			idle();
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Waits until the engine stand-in has recorded this call as its last one. */
	public static void waitForCall(String call) {
		long end = System.currentTimeMillis() + 10000;
		while (!call.equals(System.getProperty("game.last_call"))) {
			assertTrue("engine never got " + call + ", last: " + System.getProperty("game.last_call"),
					System.currentTimeMillis() < end);
			idle();
			try {
				Thread.sleep(2);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Ends the running game loop, so no game thread outlives its test. */
	public static void stopGame() {
		GameThread thread = GameThread.getInstance();
		if (thread != null) {
			thread.release();
			try {
				thread.join(5000);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		System.clearProperty("game.last_call");
	}
}
