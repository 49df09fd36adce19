/*
 * Checks the Google Play, Nokia and OpenIAB purchase managers against one recorder. Each start
 * must be refused when an input is missing; a started manager adds one listener to HCApplication,
 * and a purchase opens a store screen whose answer is fed back. The store callbacks are then
 * called directly, and stop must remove the listener. Events are recorded as "type product
 * quantity state payload" and SKU details as "type text", and each test compares the full list.
 */
package com.jalrorel.abilling;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import com.jalrorel.sdk.android.HCApplication;
import com.jalrorel.sdk.google.GooglePlayIAP;
import com.jalrorel.sdk.nokia.NokiaIAP;
import com.jalrorel.sdk.openiab.OpenIAP;
import dfc.core.niocore.GameLaunch;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class StorePurchaseManagersTest {
	/**
	 * Products between the markers, split at ';': name=1 is consumable and name=0 is not, while
	 * "c" with no '=' and "=1" with no name are left out, as the expected map from
	 * parseConsumables shows.
	 */
	static final String PRD = "PRDCTS--BEGINa=1;b=0;c;=1PRDCTS--END";
	final List<String> got = new ArrayList<>();
	final IPurchaseEventListener rec = new IPurchaseEventListener() {
		public void handlePurchaseEvent(int t, String p, int q, int s, String id, String pl) {
			got.add(t + " " + p + " " + q + " " + s + " " + pl);
		}

		public void handleSkuDetails(int t, String d) {
			got.add(t + " " + d);
		}
	};
	/**
	 * Listener count taken in setUp, before any manager starts, so the checks compare with
	 * whatever was already registered.
	 */
	int listeners;

	@Before
	public void setUp() throws Exception {
		GameLaunch.start(false);
		listeners = listeners().size();
	}

	@After
	public void tearDown() {
		GameLaunch.stopGame();
	}

	static Vector<?> listeners() throws Exception {
		// HCApplication keeps its listeners in a private static Vector, read by reflection.
		Field f = HCApplication.class.getDeclaredField("listeners");
		f.setAccessible(true);
		return (Vector<?>) f.get(null);
	}

	/** The store's purchase screen answers; HCApplication hands the result on. */
	static void answer(int resultCode) {
		ShadowActivity sa = shadowOf(HCApplication.getInstance());
		// Takes the activity the manager started for a result and hands it resultCode, as the
		// store screen closing would.
		sa.receiveResult(sa.getNextStartedActivityForResult().intent, resultCode, null);
	}

	static Object consumables(IPurchaseManager m, String params) throws Exception {
		// parseConsumables is private and is called by reflection to test the parsing on its own.
		Method p = m.getClass().getDeclaredMethod("parseConsumables", String.class);
		p.setAccessible(true);
		return p.invoke(m, params);
	}

	void purchaseAnsweredUnpaid(IPurchaseManager m, int resultCode) throws Exception {
		assertEquals(listeners + 1, listeners().size());
		assertTrue(m.addPurchase("a", 3, null));
		answer(resultCode);
	}

	void stopRemovesListener(IPurchaseManager m) throws Exception {
		m.stop();
		assertEquals(listeners, listeners().size());
	}

	/** Sets sku, price, name, description of a store's ProductInfo. */
	static <T> T info(T i, String... f) throws Exception {
		String[] n = {"sku", "price", "name", "description"};
		// Sets the four public fields by name, in the order of n, so one helper serves both
		// stores' ProductInfo classes.
		for (int k = 0; k < 4; k++) i.getClass().getField(n[k]).set(i, f[k]);
		return i;
	}

	@Test
	public void googlePlay() throws Exception {
		GooglePlayPurchaseManager m = new GooglePlayPurchaseManager();
		// Refused with an empty key, then with no listener; addPurchase fails while the manager is
		// not started.
		assertFalse(m.start(rec, "", PRD));
		assertFalse(m.start(null, "k", PRD));
		assertFalse(m.addPurchase("a", 1, null));
		// Text before the product markers is ignored.
		assertEquals(Map.of("a", true, "b", false), consumables(m, "x" + PRD));
		// A verify URL section may follow the product list.
		assertTrue(m.start(rec, "k", PRD + "VRFYURL--BEGINhttp://127.0.0.1/VRFYURL--END"));
		// An OK answer with no purchase callback gives state 2, the first event.
		purchaseAnsweredUnpaid(m, Activity.RESULT_OK);
		m.onPurchase("a", "pl");
		m.onRefund("a");
		m.onError("a", new GooglePlayIAP.Error(GooglePlayIAP.Error.ONLINE_VERIFY_FAILED));
		// The null entry is skipped and the null description becomes empty text; fields are joined
		// by __FDLM2014__ and each record ends with __RECDLM2014__.
		m.onGotSkuDetails(new GooglePlayIAP.ProductInfo[] {info(new GooglePlayIAP.ProductInfo(), "a", "1$", "A", null), null});
		stopRemovesListener(m);
		// Type 4 for Google Play; states traced are 2 for the unpaid answer, 1 for onPurchase with
		// its payload, 4 for onRefund and 5 for the verify error.
		assertEquals(Arrays.asList("4 a 1 2 null", "4 a 1 1 pl", "4 a 1 4 null", "4 a 1 5 null",
				"4 a__FDLM2014__1$__FDLM2014__A__FDLM2014____RECDLM2014__"), got);
	}

	@Test
	public void nokia() throws Exception {
		NokiaPurchaseManager m = new NokiaPurchaseManager();
		// Nokia needs no key, only a listener, and takes the bare product list without markers.
		assertFalse(m.start(null, null, "a=1"));
		assertEquals(Map.of("a", true, "b", false), consumables(m, "a=1;b=0;c;=1"));
		assertTrue(m.start(rec, null, "a=1"));
		purchaseAnsweredUnpaid(m, Activity.RESULT_CANCELED); // user cancel: no event
		// Only this OK answer gives an event; the cancel above gave none.
		purchaseAnsweredUnpaid(m, Activity.RESULT_OK);
		m.onPurchase("a");
		m.onRefund("a");
		stopRemovesListener(m);
		assertEquals(Arrays.asList("5 a 1 2 null", "5 a 1 1 null", "5 a 1 4 null"), got);
	}

	@Test
	public void openIab() throws Exception {
		OpeniabPurchaseManager m = new OpeniabPurchaseManager();
		// OpenIAB also needs a store id section after the products.
		String p = PRD + "STOREID--BEGINs1STOREID--END";
		// Refused with no key, no listener, no parameters, or no store id.
		assertFalse(m.start(rec, null, p));
		assertFalse(m.start(null, "k", p));
		assertFalse(m.start(rec, "k", ""));
		assertFalse(m.start(rec, "k", PRD));
		assertFalse(m.addPurchase("a", 1, null));
		assertEquals(Map.of("a", true, "b", false), consumables(m, p));
		assertTrue(m.start(rec, "k", p));
		purchaseAnsweredUnpaid(m, Activity.RESULT_OK);
		m.onPurchase("a", "id");
		m.onRefund("a");
		m.onError("a", new OpenIAP.Error(OpenIAP.Error.ONLINE_VERIFY_FAILED));
		// Here the null sku gives an empty first field.
		m.onGotSkuDetails(new OpenIAP.ProductInfo[] {null, info(new OpenIAP.ProductInfo(), null, "1$", "A", "d")});
		stopRemovesListener(m);
		// Type 6 for OpenIAB; the payload of a purchase event is the id given to onPurchase.
		assertEquals(Arrays.asList("6 a 1 2 null", "6 a 1 1 id", "6 a 1 4 null", "6 a 1 5 null",
				"6 __FDLM2014__1$__FDLM2014__A__FDLM2014__d__RECDLM2014__"), got);
	}
}
