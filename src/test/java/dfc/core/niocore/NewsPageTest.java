/*
 * Drives the in-game web page through AppCtrl under Robolectric. Each test starts the game and
 * opens the page from a separate thread, the way the engine does. It then checks that the page
 * layout replaces the game view. It also checks that closing by button, by Back or by a failed
 * load brings back the game view and resumes the engine. Helpers read AppCtrl's private fields by
 * reflection, so renaming newsBar, newsTitle or newsCloseButton breaks these tests by name. State
 * is compared as a plain number: 2 while the page shows, 1 once back in the game.
 */
package dfc.core.niocore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NewsPageTest {
	static final String URL = "http://127.0.0.1/news";
	AppCtrl ctrl;

	@Before
	public void setUp() {
		GameLaunch.start(false);
		ctrl = AppCtrl.getInstance();
	}

	@After
	public void tearDown() {
		GameLaunch.stopGame();
	}

	/**
	 * Reads a declared, possibly private, field by reflection; the cast is unchecked, so a wrong T
	 * fails only where the result is used, as a ClassCastException.
	 */
	static <T> T field(Class<?> c, Object o, String name) throws Exception {
		java.lang.reflect.Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return (T) f.get(o);
	}

	<T> T field(String name) throws Exception {
		return field(AppCtrl.class, ctrl, name);
	}

	/** Back as the device sends it, through the activity's window. */
	void back(int action) {
		// The KeyEvent is built from action and key code only and goes through the activity's
		// dispatch; the check after idling ensures Back never finishes the activity, even when it
		// closes the page.
		ctrl.activity.dispatchKeyEvent(new KeyEvent(action, KeyEvent.KEYCODE_BACK));
		GameLaunch.idle();
		assertFalse(ctrl.activity.isFinishing());
	}

	View content() {
		// The first child of the content frame is the view the activity currently shows; tests
		// compare it by identity with newsLayout or gameView.
		return ((ViewGroup) ctrl.activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	/** The engine opens the page from its own thread. */
	View open(boolean hideAutonomous, boolean closeButton, String title) throws Exception {
		Thread engine = new Thread(() -> AppCtrl.openUrlInternally(URL, hideAutonomous, closeButton, title));
		engine.start();
		// join makes the engine call complete before idle runs the UI work it posted, so the
		// assertions below see its result.
		engine.join();
		GameLaunch.idle();
		assertEquals(2, ctrl.state);
		assertSame(ctrl.newsLayout, content());
		// Cleared so that later checks on game.last_call can only match calls made after the page
		// opened.
		System.clearProperty("game.last_call");
		return field("newsBar");
	}

	void assertBackInGame() {
		GameLaunch.idle();
		assertEquals(1, ctrl.state);
		assertSame(ctrl.gameView, content());
		GameLaunch.waitForCall("onGameResume()");
		GameLaunch.waitForFrames();
	}

	@Test
	public void pageOverTheGameWithTitleAndCloseButtonClosesBackToTheGame() throws Exception {
		View bar = open(false, true, "News");
		GameLaunch.assertNoFrames();
		assertEquals(View.VISIBLE, bar.getVisibility());
		assertEquals("News", this.<TextView>field("newsTitle").getText().toString());
		assertEquals(URL, shadowOf(ctrl.newsWebView).getLastLoadedUrl());
		View close = field("newsCloseButton");
		assertEquals(View.VISIBLE, close.getVisibility());
		close.performClick();
		assertBackInGame();
	}

	@Test
	public void barHidesOnlyWithoutTitleAndCloseButtonAndBackClosesThePage() throws Exception {
		View bar = open(false, false, "News");
		assertEquals(View.VISIBLE, bar.getVisibility());
		assertEquals(View.GONE, this.<View>field("newsCloseButton").getVisibility());
		// Reopening with an empty title and no close button hides the same bar object returned by
		// the first open.
		open(false, false, "");
		assertEquals(View.GONE, bar.getVisibility());
		// ACTION_DOWN alone leaves the page open (state still 2); only the following ACTION_UP
		// closes it.
		back(KeyEvent.ACTION_DOWN);
		assertEquals(2, ctrl.state);
		back(KeyEvent.ACTION_UP);
		assertBackInGame();
	}

	void failLoad() {
		shadowOf(ctrl.newsWebView).getWebViewClient().onReceivedError(ctrl.newsWebView, -2, "no connection", URL);
		GameLaunch.idle();
	}

	@Test
	public void failedLoadClosesThePageOnlyWithHideAutonomous() throws Exception {
		// Without hideAutonomous a load error leaves the page showing; with it, the same error
		// returns to the game.
		open(false, true, "News");
		failLoad();
		assertEquals(2, ctrl.state);
		assertSame(ctrl.newsLayout, content());
		open(true, true, "News");
		failLoad();
		assertBackInGame();
	}
}
