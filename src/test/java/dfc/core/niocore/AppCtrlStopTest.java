/*
 * Covers how AppCtrl leaves the game: deleting the rms save folder and ending the process on
 * finish, keeping that folder in defense mode, and leaving the exit to the engine while the game
 * runs. It also covers the sensor toggle that happens only on R800. finishWithRms() is the shared
 * step: it plants a file under files/rms, finishes and pauses, then checks that the engine got
 * processExit() and the process was killed. Results are read from the game.last_call property and
 * from Robolectric's ShadowProcess and ShadowSensorManager.
 */
package dfc.core.niocore;

import static dfc.core.niocore.GameLaunch.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Process;

import java.io.File;
import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

@RunWith(RobolectricTestRunner.class)
public class AppCtrlStopTest {

	@After
	public void tearDown() {
		// Undoes the device name set by the sensor test so later tests see the default build.
		ShadowBuild.reset();
		stopGame();
	}

	/** Finishes the running game with a file in the rms folder; returns that file. */
	private static File finishWithRms(ActivityController<?> controller) throws Exception {
		File rms = new File(controller.get().getFilesDir(), "rms");
		rms.mkdirs();
		File save = new File(rms, "save");
		assertTrue(save.createNewFile());
		// Clears earlier kills so wasKilled() below only reflects this finish.
		ShadowProcess.clearKilledProcesses();
		controller.get().finish();
		// After finish(), the exit path has run by the time the pause returns, as the assertions
		// after it show.
		controller.pause();
		assertEquals("processExit()", System.getProperty("game.last_call"));
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
		return save;
	}

	@Test
	public void leavingDeletesRmsTellsTheEngineAndEndsTheProcessOnce() throws Exception {
		ActivityController<?> controller = start(false);
		File save = finishWithRms(controller);
		// The whole rms folder is gone, not just the file.
		assertFalse(save.getParentFile().exists());
		System.clearProperty("game.last_call");
		ShadowProcess.clearKilledProcesses();
		// A later onDestroy must neither call the engine again nor kill the process a second time.
		AppCtrl.getInstance().onDestroy();
		assertNull(System.getProperty("game.last_call"));
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void defenseModeKeepsRms() throws Exception {
		ActivityController<?> controller = start(false);
		// ConfigLookup keeps its meta-data in a static Bundle, so DEFENSE_MODE is set there
		// directly and removed in finally whatever the assertion does.
		Field field = ConfigLookup.class.getDeclaredField("metaData");
		field.setAccessible(true);
		Bundle metaData = (Bundle) field.get(null);
		metaData.putString("DEFENSE_MODE", "1");
		try {
			assertTrue(finishWithRms(controller).exists());
		} finally {
			metaData.remove("DEFENSE_MODE");
		}
	}

	@Test
	public void finishWhileTheGameRunsLeavesExitToTheEngine() {
		Activity activity = start(false).get();
		// While the game runs, finish() only sends the exit command to the engine; the activity
		// does not start finishing and the view stays.
		AppCtrl.getInstance().finish();
		waitForCall("sendCommand(exit)");
		assertFalse(activity.isFinishing());
		assertNotNull(AppCtrl.getInstance().getView());
	}

	@Test
	public void navigationKeysToggleTheSensorOnR800Only() {
		ShadowBuild.setDevice("r800");
		GameActivity activity = launch(null).get();
		SensorManager manager = (SensorManager) activity.getSystemService(Activity.SENSOR_SERVICE);
		ShadowSensorManager sensors = shadowOf(manager);
		sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		// Starting from "false" makes the switch to "true" visible.
		System.setProperty("hardware.has_accelerometer", "false");
		Configuration config = new Configuration(activity.getResources().getConfiguration());

		// Hidden navigation keys register the activity for the accelerometer and report it as
		// present; shown keys unregister it and report it absent.
		config.navigationHidden = Configuration.NAVIGATIONHIDDEN_YES;
		activity.onConfigurationChanged(config);
		assertTrue(sensors.hasListener(activity));
		assertEquals("true", System.getProperty("hardware.has_accelerometer"));

		config.navigationHidden = Configuration.NAVIGATIONHIDDEN_NO;
		activity.onConfigurationChanged(config);
		assertFalse(sensors.hasListener(activity));
		assertEquals("false", System.getProperty("hardware.has_accelerometer"));

		// On any other device the same change registers nothing.
		ShadowBuild.setDevice("generic");
		config.navigationHidden = Configuration.NAVIGATIONHIDDEN_YES;
		activity.onConfigurationChanged(config);
		assertFalse(sensors.hasListener(activity));
	}
}
