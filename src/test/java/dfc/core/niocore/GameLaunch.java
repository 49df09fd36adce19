package dfc.core.niocore;

import static org.junit.Assert.assertEquals;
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
		// setup() runs the activity through create, start, resume and visible, which shows the
		// multisampling question.
		return Robolectric.buildActivity(Andr6Activity.class, intent).setup();
	}

	/** Launches and answers the multisampling question; returns once the engine has its frames. */
	public static ActivityController<Andr6Activity> start(boolean multisampling) {
		// Read before launching, so a count left by an earlier test is not taken for new frames.
		long frames = frames();
		ActivityController<Andr6Activity> controller = launch(null);
		AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
		question.getButton(multisampling ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		// Needs the bridge to be active and at least one frame newer than the launch.
		waitFor(() -> NativeCommandBridge.isActive() && frames() > frames);
		return controller;
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Idles the main looper until the condition holds; fails after 10 s of real time (a worker's
	 * SystemClock.sleep moves Robolectric's clock on without waiting).
	 */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			idle();
			try {
				// Gives worker threads real time to run between idles.
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Waits until the engine stand-in has recorded this call as its last one. */
	public static void waitForCall(String call) {
		long end = System.currentTimeMillis() + 10000;
		// Matches only the current last call. A call that is overwritten before a poll is missed,
		// so only wait for calls that stay last.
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

	public static long frames() {
		// Returns 0 while no frame has been recorded.
		return Long.parseLong(System.getProperty("game.frames", "0"));
	}

	/** Fails unless the engine gets no frame for 100 ms (after 50 ms for one under way). */
	public static void assertNoFrames() {
		try {
			Thread.sleep(50);
			long frames = frames();
			Thread.sleep(100);
			assertEquals(frames, frames());
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	/** Waits until the engine has had more frames. */
	public static void waitForFrames() {
		long frames = frames();
		// More than 3 new frames, that is, at least 4.
		waitFor(() -> frames() > frames + 3);
	}

	/** Ends the running game loop, so no game thread outlives its test. */
	public static void stopGame() {
		GameThread thread = GameThread.getInstance();
		if (thread != null) {
			// release ends the loop. The join waits up to 5 s and does not fail if the thread is
			// still running.
			thread.release();
			try {
				thread.join(5000);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		// Cleared so the next test starts with no last call.
		System.clearProperty("game.last_call");
	}
}
