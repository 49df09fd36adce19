/*
 * Checks a plain start: AppCtrl holds the launched activity, its view is the content root's first
 * child, its state reads 1 and the render thread is alive.
 */
package dfc.core.niocore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.jalrorel.game.protoxide.Andr6Activity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@After
	public void tearDown() {
		GameLaunch.stopGame();
	}

	@Test
	public void launchShowsTheGameViewAndItsFramesReachTheEngine() {
		Andr6Activity activity = GameLaunch.start(true).get();

		AppCtrl appCtrl = AppCtrl.getInstance();
		assertSame(activity, appCtrl.activity);
		ViewGroup content = activity.findViewById(android.R.id.content);
		assertSame(appCtrl.getView(), content.getChildAt(0));
		assertEquals(1, appCtrl.state);
		assertTrue(appCtrl.gameView.renderView.isAlive());

		// Passes only if the engine then gets more than three further frames within 10 seconds.
		GameLaunch.waitForFrames();
	}
}
