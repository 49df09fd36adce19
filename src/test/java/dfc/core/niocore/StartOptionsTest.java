/*
 * Checks start-up behaviour through AppCtrl, GameThread and the launched activity. It covers the
 * graphics-quality question asked before the game starts, accelerometer registration and axis
 * remapping, and the countdown and failure paths that end the game. It also covers the demo
 * counter. Several tests change statics of AppCtrl or ConfigLookup by reflection and restore them
 * in finally blocks, because statics outlive a single test. Results are read from system
 * properties such as hardware.multisampling, hardware.has_accelerometer and game.last_call.
 */
package dfc.core.niocore;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.Surface;

import com.jalrorel.game.protoxide.Andr6Activity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.lang.reflect.Field;
import java.util.Hashtable;

@RunWith(RobolectricTestRunner.class)
public class StartOptionsTest {

	@After
	public void tearDown() {
		GameLaunch.stopGame();
	}

	/**
	 * Launches without a prior start, so the question dialog is up with state 4 and onStart still
	 * creates no view. The property is cleared so that only the answer can set it. The click is
	 * followed by a wait until NativeCommandBridge is active, after which the state is 1 and a
	 * view exists.
	 */
	private static void ask(boolean yes, String title) {
		GameLaunch.launch(null);
		AppCtrl app = AppCtrl.getInstance();
		AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(title, shadowOf(question).getTitle().toString());
		assertEquals(4, app.state);
		app.onStart();
		assertNull(app.getView());
		System.clearProperty("hardware.multisampling");
		question.getButton(yes ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
		GameLaunch.waitFor(NativeCommandBridge::isActive);
		assertEquals(1, app.state);
		assertNotNull(app.getView());
	}

	@Test
	@Config(qualifiers = "en")
	public void questionInTheDeviceLanguageYesTurnsMultisamplingOn() {
		ask(true, "Graphics quality");
		assertEquals("true", System.getProperty("hardware.multisampling"));
	}

	@Test
	@Config(qualifiers = "de")
	public void languageWithoutStringsGetsRussianNoTurnsItOff() {
		ask(false, "Качество графики");
		assertEquals("false", System.getProperty("hardware.multisampling"));
	}

	@Test
	public void accelerometerRegistersOnResumeAndRemapsByRotation() {
		ActivityController<Andr6Activity> controller = GameLaunch.start(true);
		Andr6Activity activity = controller.get();
		ShadowSensorManager sensors = shadowOf(activity.getSystemService(SensorManager.class));
		// Paused before any accelerometer exists, so the resume below is the first to see the
		// sensor and must register the activity as listener.
		controller.pause();
		assertEquals("false", System.getProperty("hardware.has_accelerometer"));
		Sensor sensor = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		sensors.addSensor(sensor);
		controller.resume();
		assertTrue(sensors.hasListener(activity));
		assertEquals("true", System.getProperty("hardware.has_accelerometer"));

		AppCtrl app = AppCtrl.getInstance();
		// Expected x and y for the raw reading (1, 2, 3) at each rotation, indexed by the rotation
		// constant: 0 gives (-1, 2), 1 gives (2, 1), 2 gives (-1, -2), 3 gives (-2, 1); z stays 3
		// throughout.
		float[][] expected = {{-1, 2}, {2, 1}, {-1, -2}, {-2, 1}};
		for (int rotation = Surface.ROTATION_0; rotation <= Surface.ROTATION_270; rotation++) {
			shadowOf(activity.getWindowManager().getDefaultDisplay()).setRotation(rotation);
			sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, new float[] {1, 2, 3}).build());
			float[] values = app.getAccelerometerValues();
			assertArrayEquals(new float[] {expected[rotation][0], expected[rotation][1], 3}, values, 0);
		}
		controller.pause();
		assertFalse(sensors.hasListener(activity));
		// After pause the listener is removed and the values read back as three zeros.
		assertArrayEquals(new float[3], app.getAccelerometerValues(), 0);
	}

	@Test
	public void activationCountdownForcesTheGameClosedAtZero() {
		Andr6Activity activity = GameLaunch.start(true).get();
		AppCtrl app = AppCtrl.getInstance();
		Hashtable<String, String> settings = AppCtrl.getHCSettings();
		// The entry is the value stored under the kActivationUrl key. Two getAccelerometerValues
		// calls take its count from 2 to 0, and the game keeps drawing frames at 0. Only the third
		// call leads the engine to receive forceGameClose().
		String entry = settings.get(new String(Consts.kActivationUrl));
		settings.put(entry, "2");
		app.getAccelerometerValues();
		app.getAccelerometerValues();
		assertEquals("0", settings.get(entry));
		GameLaunch.waitForFrames();
		assertNotEquals("forceGameClose()", System.getProperty("game.last_call"));
		app.getAccelerometerValues();
		GameLaunch.waitForCall("forceGameClose()");
		GameLaunch.waitFor(activity::isFinishing); // the engine ends the game on that call
		assertFalse(GameThread.getInstance().isRunning());
		GameLaunch.assertNoFrames();
	}

	@Test
	public void missingIteratorClassEndsTheGameWithReasonZero() throws Exception {
		Andr6Activity activity = GameLaunch.start(true).get();
		AppCtrl app = AppCtrl.getInstance();
		GameThread thread = GameThread.getInstance();
		Field field = ConfigLookup.class.getDeclaredField("metaData");
		field.setAccessible(true);
		Bundle metaData = (Bundle) field.get(null);
		try {
			// A class name that cannot be found makes the next getAccelerometerValues call end the
			// game with reason 0 and state 3. finally puts ProtoxideIterator back, since the
			// metaData bundle is static and later tests read it.
			metaData.putString("ITERATOR", "NoSuchIterator");
			app.getAccelerometerValues();
		} finally {
			metaData.putString("ITERATOR", "ProtoxideIterator");
		}
		GameLaunch.waitFor(activity::isFinishing);
		assertFalse(thread.isRunning());
		assertEquals(0, GameThread.getFinishedReason());
		assertEquals(3, app.state);
	}

	/**
	 * Sets a static AppCtrl field and returns its previous value, so one call both reads and
	 * resets it.
	 */
	private static Object demoStatic(String name, Object value) throws Exception {
		Field field = AppCtrl.class.getDeclaredField(name);
		field.setAccessible(true);
		Object old = field.get(null);
		field.set(null, value);
		return old;
	}

	@Test
	public void demoCounterIsKeptUnderTheFirstElement() throws Exception {
		// hashKey and demoCounter are static, so they are cleared both before the launch and in
		// finally to keep other tests independent.
		demoStatic("hashKey", null);
		demoStatic("demoCounter", 0L);
		try {
			GameLaunch.start(true);
			AppCtrl app = AppCtrl.getInstance();
			assertEquals(0L, demoStatic("demoCounter", 0L));
			// equals is given Hashtables here and returns false for both. Afterwards the table
			// holding trial to key also maps key to 1L, the counter stored under its first
			// element's value.
			assertFalse(app.equals(new Hashtable()));
			Hashtable<String, Object> table = new Hashtable<>();
			table.put("trial", "key");
			assertFalse(app.equals(table));
			assertEquals(1L, table.get("key"));
			// helpUs leaves the counter at -1 and sends the purchase command; resetDemo then
			// brings it back to 0.
			AppCtrl.helpUs();
			assertEquals(-1L, demoStatic("demoCounter", -1L));
			GameLaunch.waitForCall("sendCommand(purchase)");
			app.resetDemo();
			assertEquals(0L, demoStatic("demoCounter", 0L));
		} finally {
			demoStatic("hashKey", null);
			demoStatic("demoCounter", 0L);
		}
	}
}
