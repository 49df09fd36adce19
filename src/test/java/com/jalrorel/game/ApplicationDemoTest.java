/*
 * Checks ApplicationDemo, taken by reflection from a GameActivity launched with true. A full build
 * must tell the engine it is not a demo, stop must end with setFinish, act must run commands on
 * the game thread and return 0, and a message box's button runnable must run only on a
 * dialog.result command. The engine's last call is read from the game.last_call system property.
 */
package com.jalrorel.game;

import static org.junit.Assert.*;

import dfc.core.niocore.GameActivity;
import dfc.core.niocore.GameLaunch;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Hashtable;
import java.util.concurrent.FutureTask;

@RunWith(RobolectricTestRunner.class)
public class ApplicationDemoTest {

	@After
	public void tearDown() {
		GameLaunch.stopGame();
	}

	private static ApplicationDemo startDemo() throws Exception {
		GameActivity activity = GameLaunch.start(true).get();
		// applicationDemo is a private field of GameActivity.
		Field field = GameActivity.class.getDeclaredField("applicationDemo");
		field.setAccessible(true);
		return (ApplicationDemo) field.get(activity);
	}

	/** Calls act as a caller off the UI and game threads does. */
	private static Object act(ApplicationDemo demo, int what, Hashtable data) throws Exception {
		// act is run on a thread of its own while GameLaunch.waitFor waits for it, as act waits
		// for the game thread to run the command.
		FutureTask<Object> task = new FutureTask<>(() -> demo.act(what, data));
		new Thread(task).start();
		GameLaunch.waitFor(task::isDone);
		return task.get();
	}

	@Test
	public void fullBuildIsNotADemoAndStopTellsTheEngineToFinish() throws Exception {
		ApplicationDemo demo = startDemo();
		// Waits for the call and then for frames, so stop comes once the game is running.
		GameLaunch.waitForCall("setNotDemo()");
		GameLaunch.waitForFrames();
		demo.stop();
		assertEquals("setFinish()", System.getProperty("game.last_call"));
	}

	@Test
	public void actWaitsForTheGameThreadToExecuteTheCommand() throws Exception {
		ApplicationDemo demo = startDemo();
		Hashtable<String, Object> data = new Hashtable<>();
		data.put("text", "hi");
		// Each command from ACT_DEMO_UNLOCK to ACT_SHOW_MESSAGE_BOX returns 0 and reaches the
		// engine as executeCommand with the data.
		for (int what = ApplicationDemo.ACT_DEMO_UNLOCK; what <= ApplicationDemo.ACT_SHOW_MESSAGE_BOX; what++) {
			assertEquals(0, act(demo, what, data));
			assertEquals("executeCommand(" + what + ", text=hi)", System.getProperty("game.last_call"));
		}
		// Command 0 and ACT_COMMANDS_COUNT are out of range: act returns null without waiting, so
		// they are called directly.
		assertNull(demo.act(0, data));
		assertNull(demo.act(ApplicationDemo.ACT_COMMANDS_COUNT, data));
	}

	@Test
	public void messageBoxButtonRunsOnDialogResult() throws Exception {
		ApplicationDemo demo = startDemo();
		int[] runs = new int[1];
		Hashtable<String, Object> data = new Hashtable<>();
		data.put("id", "7");
		data.put("ok", (Runnable) () -> runs[0]++);
		assertEquals(0, act(demo, ApplicationDemo.ACT_SHOW_MESSAGE_BOX, data));
		// dialog.show returns false and runs nothing, whatever its arguments; only dialog.result
		// with id 7 and buttonId ok runs the runnable stored under "ok".
		assertFalse(ApplicationDemo.processCommandFromNative("dialog.show", "id=7, buttonId=ok"));
		assertFalse(ApplicationDemo.processCommandFromNative("dialog.show", ""));
		assertFalse(ApplicationDemo.processCommandFromNative("dialog.show", "id=7, modal"));
		assertEquals(0, runs[0]);
		assertTrue(ApplicationDemo.processCommandFromNative("dialog.result", "id=7, buttonId=ok"));
		assertEquals(1, runs[0]);
	}
}
