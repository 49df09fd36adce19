/*
 * Checks Andr6Activity's runtime permission flow and the device facts it hands the engine. Before
 * each test its private static state is reset by reflection, the try count is set to 3, the
 * preferences are cleared and killed processes are forgotten. Permission results are fed back
 * through the platform's requestPermissions result path with request code 99. The tests cover the
 * request dialog, permissions missing from the manifest, German texts, the repeat dialog on a
 * first denial, the exit dialog on later ones, partial grants, permissions granted before launch,
 * alarm launches, the network check and the system properties set at start.
 */
package com.jalrorel.game.protoxide;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.*;
import android.net.*;
import android.os.*;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.Display;

import dfc.core.niocore.*;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class Andr6ActivityTest {
	/**
	 * The four permissions asked for by default, in the order of the request.
	 */
	static final String P = "android.permission.", RE = P + "READ_EXTERNAL_STORAGE";
	static final String[] ALL = {RE, P + "WRITE_EXTERNAL_STORAGE", P + "READ_PHONE_STATE", P + "SEND_SMS"};
	Andr6Activity a;

	/**
	 * Reads a private static field of Andr6Activity and, when a value is given, sets it first and
	 * returns it.
	 */
	static Object f(String name, Object... v) throws Exception {
		Field f = Andr6Activity.class.getDeclaredField(name);
		f.setAccessible(true);
		if (v.length > 0)
			f.set(null, v[0]);
		return f.get(null);
	}

	static SharedPreferences prefs() {
		// Holds the firstTry flag that decides between the repeat and the exit dialog.
		return RuntimeEnvironment.getApplication().getSharedPreferences("s4ePrivacyGDPR", 0);
	}

	@Before
	public void reset() throws Exception {
		f("showBegWindow", true);
		f("needPerm", true);
		f("allGranted", true);
		f("notifNum", -1);
		// The cast keeps null as one argument; a bare null would be taken as the whole varargs
		// array, and v.length would throw.
		f("flagi", (Object) null);
		Andr6Activity.tryPermReq = 3;
		prefs().edit().clear().commit();
		ShadowProcess.clearKilledProcesses();
	}

	@After
	public void tearDown() {
		GameLaunch.stopGame();
		ShadowProcess.clearKilledProcesses();
	}

	void start() {
		a = GameLaunch.start(false).get();
	}

	AlertDialog dialog(Runnable r) {
		// Remembers the newest dialog, runs the action, waits until a newer one appears and
		// returns it.
		AlertDialog old = ShadowAlertDialog.getLatestAlertDialog();
		r.run();
		GameLaunch.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != old);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static void click(AlertDialog d, int which) {
		d.getButton(which).performClick();
		GameLaunch.idle();
	}

	static String message(AlertDialog d) {
		return shadowOf(d).getMessage().toString();
	}

	/** Hands the result back the way the platform does, which ends the pending request. */
	void result(String[] p, int... r) {
		String x = "android.content.pm.extra.REQUEST_PERMISSIONS_";
		shadowOf(a).internalCallDispatchActivityResult("@android:requestPermissions:", 99, -1,
				new Intent().putExtra(x + "NAMES", p).putExtra(x + "RESULTS", r));
	}

	static boolean killed() {
		return ShadowProcess.wasKilled(android.os.Process.myPid());
	}

	@Test
	public void asksForTheDeclaredListUntilAllAreGranted() {
		start();
		assertArrayEquals(ALL, a.getPermissionsList());
		// getNeedWhile is 1 while permissions are missing, and calling it brings up the request
		// dialog.
		AlertDialog d = dialog(() -> assertEquals(1, a.getNeedWhile()));
		assertEquals("Game", shadowOf(d).getTitle());
		assertTrue(message(d).startsWith("Permission required."));
		// -1 is the positive button, which starts the system request.
		click(d, -1);
		ShadowActivity.PermissionsRequest q = shadowOf(a).getLastRequestedPermission();
		assertEquals(99, q.requestCode);
		assertArrayEquals(ALL, q.requestedPermissions);
		assertEquals(1, a.getNeedWhile());
		shadowOf(a.getApplication()).grantPermissions(ALL);
		// Grant result 0 means granted; once all four are granted getNeedWhile drops to 0.
		result(ALL, new int[4]);
		assertEquals(0, a.getNeedWhile());
	}

	@Test
	public void anUndeclaredStoragePermissionIsNotAsked() {
		Context c = RuntimeEnvironment.getApplication();
		String[] declared = {ALL[1], ALL[2], ALL[3]};
		// With READ_EXTERNAL_STORAGE absent from the manifest, only the three declared ones are
		// requested.
		shadowOf(c.getPackageManager()).getInternalMutablePackageInfo(c.getPackageName()).requestedPermissions = declared;
		start();
		click(dialog(() -> a.getNeedWhile()), -1);
		assertArrayEquals(declared, shadowOf(a).getLastRequestedPermission().requestedPermissions);
		shadowOf(a.getApplication()).grantPermissions(declared);
		result(declared, new int[3]);
		assertEquals(0, a.getNeedWhile());
	}

	@Test
	@Config(qualifiers = "de")
	public void textsInTheDeviceLanguage() throws Exception {
		start();
		assertTrue(message(dialog(() -> a.getNeedWhile())).startsWith("Erlaubnis erforderlich."));
		// translation_ is tried as k_de, then k_en, then plain k; removing each in turn shows that
		// order, and with none left an empty string comes back.
		Map<String, String> t = (Map<String, String>) f("translation_");
		String[] keys = {"k_de", "k_en", "k"};
		for (String k : keys)
			t.put(k, k);
		for (String k : keys) {
			assertEquals(k, Andr6Activity.getStringByParam("k"));
			t.remove(k);
		}
		assertEquals("", Andr6Activity.getStringByParam("k"));
	}

	@Test
	public void firstDenialEverShowsTheRepeatDialogWhoseOkAsksAgain() {
		start();
		// Every grant result is -1, a denial; with firstTry not yet stored, the repeat dialog
		// appears and no new request is made until its OK.
		AlertDialog d = dialog(() -> result(ALL, -1));
		assertTrue(message(d).startsWith("Please allow"));
		assertNull(shadowOf(a).getLastRequestedPermission());
		click(d, -1);
		assertArrayEquals(ALL, shadowOf(a).getLastRequestedPermission().requestedPermissions);
		// firstTry is now stored false, so the next denial gets the exit dialog.
		assertFalse(prefs().getBoolean("firstTry", true));
	}

	@Test
	public void laterDenialShowsTheExitDialog() {
		prefs().edit().putBoolean("firstTry", false).commit();
		start();
		AlertDialog d = dialog(() -> result(ALL, -1));
		// -2, the negative button, kills the process and finishes without opening anything; -1
		// then opens this app's details settings page and also kills the process.
		click(d, -2);
		assertTrue(killed() && a.isFinishing());
		assertNull(shadowOf(a).getNextStartedActivity());
		ShadowProcess.clearKilledProcesses();
		click(d, -1);
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, i.getAction());
		assertEquals("package:" + a.getPackageName(), i.getDataString());
		assertTrue(killed());
	}

	@Test
	public void allGrantedInPartsIsAskedThreeTimesMoreThenCloses() {
		start();
		// Each result grants only the storage read permission. The first three trigger a new
		// request (tryPermReq is 3), and the fourth kills the app instead.
		for (int i = 0; i < 4; i++) {
			assertFalse(killed());
			Object last = shadowOf(a).getLastRequestedPermission();
			result(new String[] {RE}, 0);
			assertEquals(i < 3, last != shadowOf(a).getLastRequestedPermission());
		}
		assertTrue(killed() && a.isFinishing());
	}

	@Test
	public void allGrantedBeforeLaunchNeedsNothingAndBillingMeansGooglePlay() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(ALL);
		// With the billing permission granted too, the service type is googleplay; without it,
		// deviceFactsForTheEngine expects empty.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("com.android.vending.BILLING");
		start();
		assertEquals(0, a.getNeedWhile());
		assertEquals("googleplay", System.getProperty("game.service.type"));
	}

	@Test
	public void alarmLaunchKeepsItsId() throws Exception {
		Context c = RuntimeEnvironment.getApplication();
		// The alarm id arrives as the extra named by the package name plus ".alarmid" and ends up
		// in notifNum.
		GameLaunch.launch(new Intent(c, Andr6Activity.class).putExtra(c.getPackageName() + ".alarmid", 7));
		assertEquals(7, f("notifNum"));
	}

	@Test
	public void internetNeedsAConnectedNetwork() {
		start();
		ShadowConnectivityManager cm = shadowOf((ConnectivityManager) a.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE));
		cm.clearAllNetworks();
		assertEquals(0, a.isConnectingToInternet());
		// Available but not connected still gives 0; only the connected network below gives 1.
		cm.addNetwork(ShadowNetwork.newInstance(1), ShadowNetworkInfo.newInstance(null, 1, 0, true, false));
		assertEquals(0, a.isConnectingToInternet());
		cm.addNetwork(ShadowNetwork.newInstance(2), ShadowNetworkInfo.newInstance(null, 1, 0, true, true));
		assertEquals(1, a.isConnectingToInternet());
	}

	@Test
	public void deviceFactsForTheEngine() {
		String[] keys = ("hardware.screen.real_width hardware.screen.real_height game.working_directory game.resources_path "
				+ "hardware.sdcard.path app.sdcard_path system.country_code game.version hardware.unique_id "
				+ "game.enable_background_timers game.service.type").split(" ");
		// Cleared first so every value checked must have been set by this start.
		for (String k : keys)
			System.clearProperty(k);
		start();
		Display d = a.getWindowManager().getDefaultDisplay();
		String sd = Environment.getExternalStorageDirectory().getAbsolutePath();
		// Expected in the order of keys: display width and height, files dir, the APK's file name,
		// external storage and its protoxide folder, country code, version, unique id, timer flag
		// and service type.
		String[] want = {"" + d.getWidth(), "" + d.getHeight(), a.getFilesDir().getPath(),
				new File(a.getApplicationInfo().sourceDir).getName(), sd, sd + "/protoxide", "en", "1.0", "02:00:00:00:00:00", "1", "empty"};
		for (int i = 0; i < keys.length; i++)
			assertEquals(keys[i], want[i], System.getProperty(keys[i]));
		// Once the telephony shadow has a device id, getDUI returns it.
		shadowOf((TelephonyManager) a.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("4711");
		assertEquals("4711", AppCtrl.getDUI());
		// getHCSettings gives the same map that ConstTest reads from res.dat.
		assertEquals(Map.of("activation_url", "activation.protoxide/trial", "activation.protoxide/trial", "3600"), AppCtrl.getHCSettings());
	}
}
