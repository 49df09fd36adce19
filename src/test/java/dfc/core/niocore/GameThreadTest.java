package dfc.core.niocore;

import static dfc.core.niocore.GameLaunch.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.MotionEvent.PointerCoords;
import android.view.MotionEvent.PointerProperties;
import android.view.WindowManager;

import java.io.DataInputStream;
import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class GameThreadTest {

	@After
	public void tearDown() {
		if (AppCtrl.getInstance() != null) {
			AppCtrl.stopTimer(7);
			AppCtrl.stopTimer(9);
		}
		stopGame();
	}

	/**
	 * Builds a MotionEvent from x,y pairs, one pointer per pair with an id equal to its index:
	 * (ACTION_MOVE, 11, 21, 31, 41) gives pointer 0 at (11, 21) and pointer 1 at (31, 41).
	 */
	private static void touch(int action, int... xy) {
		int n = xy.length / 2;
		PointerProperties[] p = new PointerProperties[n];
		PointerCoords[] c = new PointerCoords[n];
		for (int i = 0; i < n; i++) {
			p[i] = new PointerProperties();
			p[i].id = i;
			c[i] = new PointerCoords();
			c[i].x = xy[2 * i];
			c[i].y = xy[2 * i + 1];
		}
		AppCtrl.getInstance().getView().dispatchTouchEvent(MotionEvent.obtain(0, 0, action, n, p, c, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	private static Set<String> callsSeen() throws InterruptedException {
		System.clearProperty("game.last_call");
		Set<String> seen = new HashSet<>();
		// Samples every 2 ms for 400 ms of real time; clearing first and dropping null keeps only
		// calls made during the window.
		for (long end = System.currentTimeMillis() + 400; System.currentTimeMillis() < end; Thread.sleep(2)) {
			seen.add(System.getProperty("game.last_call"));
		}
		seen.remove(null);
		return seen;
	}

	@Test
	public void touchesAndKeysReachTheEngineInOrder() {
		Activity activity = start(false).get();
		int second = MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		touch(MotionEvent.ACTION_DOWN, 10, 20);
		waitForCall("onTouchDown(0, 10, 20)");
		// Shifting 1 by ACTION_POINTER_INDEX_SHIFT marks pointer index 1 as the one going down or
		// up.
		touch(MotionEvent.ACTION_POINTER_DOWN | 1 << second, 10, 20, 30, 40);
		waitForCall("onTouchDown(1, 30, 40)");
		touch(MotionEvent.ACTION_MOVE, 11, 21, 31, 41);
		waitForCall("onTouchMove(1, 31, 41)");
		touch(MotionEvent.ACTION_POINTER_UP | 1 << second, 11, 21, 32, 42);
		waitForCall("onTouchUp(1, 32, 42)");
		touch(MotionEvent.ACTION_UP, 12, 22);
		waitForCall("onTouchUp(0, 12, 22)");
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		// 82 is the value of KEYCODE_MENU.
		waitForCall("onKeyDown(82)");
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
		waitForCall("onKeyUp(82)");
	}

	@Test
	public void timersRunSideBySideAndStopOneByOne() throws Exception {
		start(false);
		AppCtrl.startTimer(7, 20);
		AppCtrl.startTimer(9, 30);
		assertEquals(Set.of("onTimer(7)", "onTimer(9)"), callsSeen());
		AppCtrl.stopTimer(9);
		// Stopping an id that never started must leave timer 7 running.
		AppCtrl.stopTimer(12345);
		// The pause lets a call already under way land before sampling starts again.
		Thread.sleep(100);
		assertEquals(Set.of("onTimer(7)"), callsSeen());
		AppCtrl.stopTimer(7);
		Thread.sleep(100);
		assertEquals(Set.of(), callsSeen());
	}

	@Test
	public void pauseStopsFramesAndResumeRestartsThem() throws Exception {
		ActivityController<?> controller = start(false);
		controller.pause();
		GameLaunch.assertNoFrames();
		controller.resume();
		waitForCall("onGameResume()");
		GameLaunch.waitForFrames();

		// With state 0, as while loading, pausing records pausedWhileLoading and frames keep
		// coming.
		AppCtrl.getInstance().state = 0;
		controller.pause();
		assertTrue(AppCtrl.getInstance().pausedWhileLoading);
		GameLaunch.waitForFrames();
	}

	@Test
	public void keepScreenOnSetsAndClearsTheWindowFlag() {
		Activity activity = start(false).get();
		AppCtrl.keepScreenOn(true);
		// The window flag changes only after the main looper runs.
		idle();
		int flag = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
		assertEquals(flag, activity.getWindow().getAttributes().flags & flag);
		AppCtrl.keepScreenOn(false);
		idle();
		assertEquals(0, activity.getWindow().getAttributes().flags & flag);
	}

	@Test
	public void languageAndHelpUsReachTheEngine() throws Exception {
		Activity activity = start(false).get();
		AppCtrl.changeLanguage("de");
		waitForCall("sendCommand(lang:de)");
		// The language is also stored as a UTF string in the private file lang_android.
		try (DataInputStream in = new DataInputStream(activity.openFileInput("lang_android"))) {
			assertEquals("de", in.readUTF());
		}
		AppCtrl.helpUs();
		waitForCall("sendCommand(purchase)");
	}

	@Test
	public void yealdForcesCloseAndExitReasonZeroClosesTheActivity() {
		Activity activity = start(false).get();
		AppCtrl.yeald();
		waitForCall("forceGameClose()");
		// Exit reason 0 finishes the activity.
		GameThread.getInstance().requestExit(0);
		waitFor(activity::isFinishing);
	}

	@Test
	public void otherExitReasonsShowTheirDialogOrClose() {
		// Each case is {exit reason, message, expected string resource}: reasons 1 and 4 show
		// their resource text, 7 with a message shows that message, and 7 with none closes without
		// a dialog.
		Object[][] cases = { { 1, null, "activation_error" }, { 4, null, "signature_error" }, { 7, "broke", null }, { 7, null, null } };
		for (Object[] c : cases) {
			Activity activity = start(false).get();
			// Clears the dialog left by the previous case so getLatestAlertDialog() only sees this
			// one.
			ShadowAlertDialog.reset();
			GameThread.getInstance().requestExit((Integer) c[0], (String) c[1]);
			waitFor(() -> activity.isFinishing() || getLatestAlertDialog() != null);
			String text = c[2] != null ? new StringResolver(activity).get((String) c[2]) : (String) c[1];
			AlertDialog dialog = getLatestAlertDialog();
			assertEquals(text, dialog == null ? null : shadowOf(dialog).getMessage().toString());
			// The activity finishes exactly when no dialog text is expected.
			assertEquals(text == null, activity.isFinishing());
			// Each case stops its game before the next start.
			stopGame();
		}
	}
}
