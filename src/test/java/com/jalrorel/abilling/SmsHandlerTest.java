/*
 * Checks that SmsHandler.sendMessage waits until every part of a multipart message has been
 * reported and returns true only when all parts were sent. The helper sends from its own thread,
 * waits for the shadow SMS manager to record the message, then fires each part's sent intent with
 * a chosen result.
 */
package com.jalrorel.abilling;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.telephony.SmsManager;

import dfc.core.niocore.GameLaunch;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSmsManager;

@RunWith(RobolectricTestRunner.class)
public class SmsHandlerTest {

	@After
	public void tearDown() {
		GameLaunch.stopGame();
	}

	/** Sends from a worker thread as the engine does, reports each part's result; returns the outcome. */
	private static Boolean send(Activity activity, int... results) throws Exception {
		ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
		// Cleared so the wait below sees this call's message, not one from an earlier send.
		sms.clearLastSentMultipartTextMessageParams();
		AtomicReference<Boolean> outcome = new AtomicReference<>();
		// 200 characters are split into parts; each call passes two results, so two parts are
		// expected.
		Thread engine = new Thread(() -> outcome.set(SmsHandler.sendMessage(activity, "1234", "x".repeat(200))));
		engine.start();
		// Polls every 5 ms for up to 5 seconds; if the message never reaches SmsManager, the
		// assertion fails the test.
		for (long end = System.currentTimeMillis() + 5000; sms.getLastSentMultipartTextMessageParams() == null; Thread.sleep(5)) {
			assertTrue(System.currentTimeMillis() < end);
		}
		List<PendingIntent> sent = sms.getLastSentMultipartTextMessageParams().getSentIntents();
		assertEquals(results.length, sent.size());
		for (int i = 0; i < results.length; i++) {
			// Before each part's result is delivered there must be no outcome yet, so the send is
			// still waiting.
			assertNull(outcome.get());
			sent.get(i).send(activity, results[i], null);
			GameLaunch.idle();
		}
		// If the send never returns, outcome stays null and the caller's assertEquals fails.
		engine.join(5000);
		return outcome.get();
	}

	@Test
	public void sendMessageReturnsTrueOnlyWhenEveryPartIsSent() throws Exception {
		Activity activity = GameLaunch.start(false).get();
		// Robolectric has no SMS service to name the default subscription that divideMessage asks for.
		Field subId = SmsManager.class.getDeclaredField("mSubId");
		subId.setAccessible(true);
		// Set for the test and put back in finally, so later tests don't keep the value 1.
		subId.setInt(SmsManager.getDefault(), 1);
		try {
			assertEquals(Boolean.TRUE, send(activity, Activity.RESULT_OK, Activity.RESULT_OK));
			// One failed part is enough for the whole send to return false.
			assertEquals(Boolean.FALSE, send(activity, Activity.RESULT_OK, SmsManager.RESULT_ERROR_GENERIC_FAILURE));
		} finally {
			subId.setInt(SmsManager.getDefault(), Integer.MAX_VALUE);
		}
	}
}
