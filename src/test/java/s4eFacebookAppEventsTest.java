/*
 * Checks that s4eFacebookAppEvents hands its app id to the app-events logger. The logging
 * behaviour, the activation and the flushed events must all reach the AppEvents log tag in call
 * order.
 */
import static org.junit.Assert.assertEquals;

import dfc.core.niocore.GameLaunch;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class s4eFacebookAppEventsTest {

	@After
	public void tearDown() {
		GameLaunch.stopGame();
	}

	@Test
	public void eventsOfTheAppIdAreLoggedAndFlushed() {
		GameLaunch.start(true);
		s4eFacebookAppEvents events = new s4eFacebookAppEvents();
		events.s4eFacebookAppEventsSetDefaultAppId("4242");
		events.s4eFacebookAppEventsEnableLogging();
		events.s4eFacebookAppEventsActivateApp();
		events.s4eFacebookAppEventsLogEvent("level_start");
		events.s4eFacebookAppEventsLogEvent("level_end");
		events.s4eFacebookAppEventsFlush();

		// Events are written only at flush, one line each prefixed with the app id, after the
		// logging-behaviour and activation lines.
		assertEquals(Arrays.asList("logging behavior APP_EVENTS", "activateApp 4242", "4242: level_start", "4242: level_end"),
				ShadowLog.getLogsForTag("AppEvents").stream().map(l -> l.msg).collect(Collectors.toList()));
	}
}
