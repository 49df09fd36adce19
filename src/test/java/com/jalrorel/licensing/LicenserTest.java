package com.jalrorel.licensing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.google.android.vending.licensing.LicenseCheckerCallback;

import dfc.core.niocore.GameLaunch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LicenserTest {
	private static final String NOOK = "com.bn.nook.intent.";
	private Activity activity;

	@Before
	public void setUp() {
		activity = GameLaunch.start(true).get();
		GameLaunch.waitForCall("setNotDemo()"); // the game thread's last call at start
		System.clearProperty("game.last_call");
	}

	@After
	public void tearDown() {
		GameLaunch.stopGame();
	}

	private static String lastCall() {
		return System.getProperty("game.last_call");
	}

	@Test
	public void androidMarketRefusalReachesTheEngine() {
		Licenser.checkAndroidMarketLicense("key");
		assertEquals("licenseResult(1)", lastCall());
	}

	@Test
	public void applicationErrorsMapAndNothingIsReportedWhileFinishing() throws Exception {
		// MyLicenseCheckerCallback is nested in Licenser and is built by reflection, so its error
		// mapping can be driven directly.
		LicenseCheckerCallback callback = ReflectionHelpers.callConstructor(
				(Class<LicenseCheckerCallback>) Class.forName(Licenser.class.getName() + "$MyLicenseCheckerCallback"));
		// Pairs of {application error code, expected result}: 1 gives licenseResult(2), and so on
		// up to 7 giving 8, while the unlisted code 0 also gives 8.
		int[][] codes = { { 1, 2 }, { 2, 3 }, { 3, 4 }, { 4, 5 }, { 5, 6 }, { 6, 7 }, { 7, 8 }, { 0, 8 } };
		for (int[] code : codes) {
			callback.applicationError(code[0]);
			assertEquals("licenseResult(" + code[1] + ")", lastCall());
		}

		System.clearProperty("game.last_call");
		// Once the activity is finishing, no callback and no new market check may reach the
		// engine.
		activity.finish();
		callback.applicationError(1);
		callback.dontAllow(1);
		callback.allow(0);
		Licenser.checkAndroidMarketLicense("key");
		assertNull(lastCall());
	}

	@Test
	public void samsungInvalidReachesTheEngine() {
		Licenser.checkSamsungLicense();
		assertEquals("licenseResult(1)", lastCall());
	}

	@Test
	public void bnnRequestIsSentOnceAndTheResponseReachesTheEngine() throws Exception {
		// Clears the BnN receiver's static intentFilter so this test starts as if no check had
		// been made.
		ReflectionHelpers.setStaticField(Class.forName(Licenser.class.getName() + "$BnN_DRM"), "intentFilter", null);
		Application app = RuntimeEnvironment.getApplication();
		Licenser.checkBnNLicense("2940000");
		// The second check must not send another request; only one is counted below.
		Licenser.checkBnNLicense("2940000");
		List<Intent> sent = shadowOf(app).getBroadcastIntents().stream()
				.filter(i -> (NOOK + "action.APP_AUTHORIZATION_CHECK_REQUEST").equals(i.getAction()))
				.toList();
		assertEquals(1, sent.size());
		assertEquals("2940000", sent.get(0).getStringExtra(NOOK + "extra.APP_EAN"));
		assertEquals("com.jalrorel.game.protoxide", sent.get(0).getStringExtra(NOOK + "extra.APP_PACKAGE"));
		assertEquals("Andr6Activity", sent.get(0).getStringExtra(NOOK + "extra.APP_CLASS"));

		// Authorization 1 must report licenseResult(0) and 0 must report licenseResult(1); the
		// response action ends in the activity's class name.
		for (int auth = 1; auth >= 0; auth--) {
			app.sendBroadcast(new Intent(NOOK + "action.APP_AUTHORIZATION_CHECK_RESPONSE.Andr6Activity")
					.putExtra(NOOK + "extra.APP_AUTHORIZATION", auth));
			// Delivers the broadcast on the main looper before the engine call is read.
			GameLaunch.idle();
			assertEquals("licenseResult(" + (1 - auth) + ")", lastCall());
		}
	}
}
