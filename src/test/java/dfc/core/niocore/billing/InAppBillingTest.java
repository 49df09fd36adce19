/*
 * Checks which billing service createBillingService picks, and that purchase results reach the
 * engine through GameThread as onFinishTransaction calls. The billing permission decides the
 * choice, and tearDown denies it again so the next test starts without it. Results are matched by
 * text in game.last_call as item, count, then a result code.
 */
package dfc.core.niocore.billing;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import com.jalrorel.abilling.GooglePlayPurchaseManager;
import dfc.core.niocore.GameLaunch;
import dfc.core.niocore.GameThread;
import dfc.core.niocore.billing.fallback.FallbackBilling;
import java.lang.reflect.Field;
import java.util.Hashtable;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class InAppBillingTest {
	static final String PERM = "com.android.vending.BILLING";

	@After
	public void tearDown() {
		shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(PERM);
		GameLaunch.stopGame();
	}

	@Test
	public void withoutPermissionEachPurchaseFailsAtTheEngine() {
		GameLaunch.start(false);
		InAppBilling b = InAppBilling.createBillingService();
		// Without the permission the fallback reports billing unsupported and answers each
		// purchase with code 2.
		assertTrue(b instanceof FallbackBilling);
		assertFalse(b.checkBillingSupported());
		b.setOnFinishTransactionListener(GameThread.getInstance());
		b.addPurchase("gold", 3);
		GameLaunch.waitForCall("onFinishTransaction(gold, 3, 2, null)");
	}

	@Test
	public void withPermissionGooglePlayAnswersReachTheEngine() throws Exception {
		Activity a = GameLaunch.start(false).get();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERM);
		InAppBilling b = InAppBilling.createBillingService();
		assertEquals("com.jalrorel.game.protoxide.AndroidMarketBilling", b.getClass().getName());
		b.setOnFinishTransactionListener(GameThread.getInstance());
		b.addPurchase("gem", 2); // not started yet: fails at once
		GameLaunch.waitForCall("onFinishTransaction(gem, 2, 2, null)");

		Hashtable<String, String> p = new Hashtable<>();
		p.put("key", "k");
		// The product list sits between the PRDCTS markers; once setParams has it, billing reports
		// supported.
		p.put("params", "PRDCTS--BEGINgem=1;ads=0PRDCTS--END");
		b.setParams(p);
		assertTrue(b.checkBillingSupported());
		b.addPurchase("gem", 1);
		b.addPurchase("ads", 1); // before the first answer: each gets its own, in order
		ShadowActivity sa = shadowOf(a);
		// RESULT_OK with no data intent yields the same code 2 as the failed purchase above, and
		// the two results come back in the order the flows started.
		sa.receiveResult(sa.getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
		GameLaunch.waitForCall("onFinishTransaction(gem, 1, 2, null)");
		sa.receiveResult(sa.getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
		GameLaunch.waitForCall("onFinishTransaction(ads, 1, 2, null)");

		// The manager is private, so reflection reaches it to feed a purchase in directly; that
		// reports code 1 for gem, and stop releases the manager at the end.
		Field f = b.getClass().getDeclaredField("manager");
		f.setAccessible(true);
		GooglePlayPurchaseManager m = (GooglePlayPurchaseManager) f.get(b);
		m.onPurchase("gem", "x");
		GameLaunch.waitForCall("onFinishTransaction(gem, 1, 1, null)");
		m.stop();
	}
}
