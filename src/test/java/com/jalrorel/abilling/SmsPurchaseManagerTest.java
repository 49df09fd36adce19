/*
 * Drives SmsPurchaseManager through its dialogs. A product description of key=value lines gives
 * the SMS number and text and the dialog texts; Yes sends the SMS, and the shadow SMS manager's
 * sent intent is fired with a chosen result. Events reach a listener that records type, quantity
 * and state, and each test compares that list. The second test adds an online check in which a
 * local HTTP server answers with a CRC that is compared with the product's.
 */
package com.jalrorel.abilling;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.telephony.SmsManager;
import com.android.internal.telephony.ISms;
import com.jalrorel.sdk.android.HCApplication;
import com.sun.net.httpserver.HttpServer;
import dfc.core.niocore.GameLaunch;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSmsManager;

@RunWith(RobolectricTestRunner.class)
public class SmsPurchaseManagerTest {
	/**
	 * Product description, one key=value per line; gui-yesno holds both button labels, split at
	 * the semicolon.
	 */
	static final String PROD = "sms-number=1234\nsms-text=BUY 7\ngui-title=Buy\ngui-message=Buy it?\n"
			+ "gui-yesno=Yes;No\ngui-error=Not sent\n";
	/**
	 * Each event as "type quantity state"; tests compare the whole list.
	 */
	final List<String> got = new ArrayList<>();
	final SmsPurchaseManager m = new SmsPurchaseManager();

	@Before
	public void setUp() {
		// Robolectric has no SMS service; SmsManager.divideMessage needs one
		ShadowServiceManager.addBinderService("isms", ISms.class, () -> null);
		GameLaunch.start(false);
		// Started in setUp; an unstarted manager refuses purchases, as the first assertion of the
		// first test shows.
		m.start(new IPurchaseEventListener() {
			public void handlePurchaseEvent(int t, String p, int q, int s, String id, String pl) {
				got.add(t + " " + q + " " + s);
			}

			public void handleSkuDetails(int t, String d) {
			}
		}, null, null);
	}

	@After
	public void tearDown() throws Exception {
		GameLaunch.stopGame();
		// The binder map is a static field, so the isms entry added in setUp is removed by
		// reflection to keep it out of later tests.
		Field f = ShadowServiceManager.class.getDeclaredField("binderServices");
		f.setAccessible(true);
		((Map<?, ?>) f.get(null)).remove("isms");
	}

	static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static void click(int button) {
		dialog().getButton(button).performClick();
		GameLaunch.idle();
	}

	/** Yes on the confirmation dialog, then the SMS service reports the sending. */
	String buy(String prod, int sentResult) throws Exception {
		// Accepted, then idle lets the confirmation dialog appear before Yes is clicked.
		assertTrue(m.addPurchase(prod, 2, null));
		GameLaunch.idle();
		click(BUTTON_POSITIVE);
		ShadowSmsManager.TextMultipartParams sms = shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
		// One SMS to the sms-number, holding the sms-text as its only part.
		assertEquals("1234 [BUY 7]", sms.getDestinationAddress() + " " + sms.getParts());
		sms.getSentIntents().get(0).send(HCApplication.getInstance(), sentResult, null);
		GameLaunch.idle();
		// Returns the newest dialog's message, for example the gui-error text after a failed send.
		return shadowOf(dialog()).getMessage().toString();
	}

	@Test
	public void smsSentGivesPurchasedOtherwiseFailed() throws Exception {
		// An unstarted manager refuses, and so does a product without gui-error.
		assertFalse(new SmsPurchaseManager().addPurchase(PROD, 1, null));
		assertFalse(m.addPurchase(PROD.replace("gui-error", "x"), 1, null));
		// A sent SMS gives state 1 ("1 2 1"); a failed send gives state 2 and the "Not sent"
		// dialog; No on the confirmation also gives state 2.
		buy(PROD, Activity.RESULT_OK);
		assertEquals("Not sent", buy(PROD, SmsManager.RESULT_ERROR_GENERIC_FAILURE));
		assertTrue(m.addPurchase(PROD, 2, null));
		GameLaunch.idle();
		click(BUTTON_NEGATIVE);
		assertEquals(Arrays.asList("1 2 1", "1 2 2", "1 2 2"), got);
	}

	@Test
	public void onlineConfirmationChecksTheCrc() throws Exception {
		String[] crc = {"41"};
		// Port 0 lets the system pick a free port, which the URL below reads back from the server.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/c", x -> {
			byte[] b = crc[0].getBytes();
			x.sendResponseHeaders(200, b.length);
			try { // the body comes after the headers, as on a slow network
				Thread.sleep(50);
			} catch (InterruptedException e) {
			}
			x.getResponseBody().write(b);
			x.close();
		});
		server.start();
		// Adds the online check: the server's reply must equal sms-confirm-online-crc (42); the
		// fail or connection-fail text is joined with the try-again text in the dialog.
		String prod = PROD + "sms-confirm-online-id=7\nsms-confirm-online-crc=42\nsms-confirm-online-url=http://127.0.0.1:"
				+ server.getAddress().getPort() + "/c\nsms-confirm-online-fail-text=Wrong.\n"
				+ "sms-confirm-online-conn-fail-text=No server.\nsms-confirm-online-try-again-text=Again?";
		try {
			// The server answers 41, so the dialog shows the fail text with the try-again
			// question, and no event is sent yet.
			assertEquals("Wrong. Again?", buy(prod, Activity.RESULT_OK));
			crc[0] = "42";
			// Yes on that dialog runs the check again; with 42 the purchase succeeds.
			click(BUTTON_POSITIVE); // retry: now matching
			assertEquals(Arrays.asList("1 2 1"), got);
			crc[0] = "41";
			buy(prod, Activity.RESULT_OK);
			// No after a mismatch ends the purchase as failed.
			click(BUTTON_NEGATIVE);
			assertEquals(Arrays.asList("1 2 1", "1 2 2"), got);
		} finally {
			server.stop(0);
		}
		// With the server stopped, the connection fails and the connection-fail text is shown
		// instead.
		assertEquals("No server. Again?", buy(prod, Activity.RESULT_OK));
	}
}
