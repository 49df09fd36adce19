/*
 * Exercises the native-input dialogs the engine builds. A Dialog holds buttons, labels, edits and
 * check boxes, shows a window that pauses the game, and reports submit or cancel through
 * GameThread's callback queue. Tests build dialogs on a separate thread while the UI thread idles,
 * then click views. After a click they watch game.last_call for the answer, then removeDialog,
 * then onGameResume. Locking the callbacks list lets a test hold the game thread between those
 * calls. Dialog.showDialogs is static and is reset before each test.
 */
package dfc.core.niocore.nativeinput;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;

import dfc.core.niocore.AppCtrl;
import dfc.core.niocore.GameLaunch;
import dfc.core.niocore.GameThread;
import dfc.core.niocore.nativecallback.OnNativeDialogCancelCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DialogTest {
	Dialog d, d2;
	Button ok, no;
	Label l;
	EditText e;
	EditPassword p;
	DependencyCheckBox show, enable;

	@Before
	public void setUp() {
		Dialog.showDialogs = 0;
		GameLaunch.start(false);
	}

	@After
	public void tearDown() {
		GameLaunch.stopGame();
	}

	/** Runs the engine's part on its own thread while this (UI) thread idles. */
	void engine(Runnable r) {
		// Keeps any throwable from the engine thread so that it is rethrown here as a test
		// failure, instead of ending only that thread.
		Throwable[] error = {null};
		Thread t = new Thread(() -> {
			try {
				r.run();
			} catch (Throwable x) {
				error[0] = x;
			}
		});
		t.start();
		GameLaunch.waitFor(() -> !t.isAlive());
		GameLaunch.idle();
		if (error[0] != null)
			throw new AssertionError(error[0]);
	}

	List<?> queue() throws Exception {
		// GameThread's private callbacks list is read by reflection; tests lock it to stall the
		// game thread and inspect what is queued.
		java.lang.reflect.Field f = GameThread.class.getDeclaredField("callbacks");
		f.setAccessible(true);
		return (List<?>) f.get(GameThread.getInstance());
	}

	/** The engine answers true: the dialog closes, the engine hears which one, then the game resumes. */
	void answered(String call) throws Exception {
		// Polls game.last_call every 5 ms for at most 2000 tries, about 10 seconds, until the
		// engine's answer appears.
		for (int i = 0; !call.equals(System.getProperty("game.last_call")); i++) {
			assertTrue(i < 2000);
			Thread.sleep(5);
		}
		List<?> q = queue();
		synchronized (q) { // holds the game thread's queue, so nothing follows removeDialog yet
			GameLaunch.waitForCall("removeDialog(7)");
		}
		assertFalse(d.dialog.isShowing());
		GameLaunch.waitForCall("onGameResume()");
		GameLaunch.waitForFrames();
	}

	void build() {
		engine(() -> {
			// Dialog 7 gets OK and Cancel as its button pair. One control of each kind is then
			// added and kept in fields for the other tests.
			d = new Dialog(7, "Login", ok = new Button(1, "OK"), no = new Button(2, "Cancel"));
			d.addControl(l = new Label(3, "Name"));
			d.addControl(e = new EditText(4, "Nick"));
			d.addControl(p = new EditPassword(5, "Password"));
			d.addControl(new CheckBox(6, "Remember"));
			d.addControl(show = new DependencyCheckBox(8, "More"));
			d.addControl(enable = new DependencyCheckBox(9, "Edit"));
			d.addControl(new Button(10, "Help"));
			d.show();
		});
		assertTrue(d.dialog.isShowing());
		// The label's root is the dialog's decor view, so controls are placed inside the dialog
		// window.
		assertSame(d.dialog.getWindow().getDecorView(), l.toView().getRootView());
	}

	@Test
	public void engineDialogPausesTheGameAndSubmitClosesIt() throws Exception {
		build();
		View game = AppCtrl.getInstance().getView();
		// The dialog window's width equals the shorter side of the game view.
		assertEquals(Math.min(game.getWidth(), game.getHeight()), d.dialog.getWindow().getAttributes().width);
		GameLaunch.assertNoFrames();
		ok.button.performClick();
		answered("onSubmit(7)");
	}

	@Test
	public void secondClickBeforeTheAnswerQueuesNothingAndCancelCloses() throws Exception {
		build();
		List<?> q = queue();
		// With the queue locked the game thread cannot take the first cancel, so a count of one
		// shows the second click queued nothing.
		synchronized (q) {
			no.button.performClick();
			no.button.performClick();
			assertEquals(1, q.stream().filter(c -> c instanceof OnNativeDialogCancelCallback).count());
		}
		answered("onCancel(7)");
	}

	@Test
	public void gameResumesOnlyWhenTheLastDialogCloses() throws Exception {
		engine(() -> {
			d = new Dialog(1, "a");
			d2 = new Dialog(2, "b");
		});
		// the engine's calls, all made before the UI thread runs any of them
		Thread t = new Thread(() -> {
			d.show();
			d2.show();
			d.close();
			d.close();
		});
		t.start();
		t.join();
		GameLaunch.idle();
		assertFalse(d.dialog.isShowing());
		assertEquals("removeDialog(1)", System.getProperty("game.last_call"));
		GameLaunch.assertNoFrames();
		d2.close();
		GameLaunch.waitForCall("onGameResume()");
	}

	@Test
	public void dependencyCheckBoxShowsOrEnablesItsControls() {
		build();
		engine(() -> {
			// show keeps its default action, so unchecking hides edit 4. enable switches to
			// enable/disable, so label 3 stays visible but disabled until the box is clicked back
			// on.
			show.addControl(4);
			enable.setAction(DependencyCheckBox.ACION_ENABLE_DISABLE);
			enable.addControl(3);
			show.setChecked(false);
			enable.setChecked(false);
		});
		assertEquals(View.GONE, e.editView.getVisibility());
		assertFalse(l.textView.isEnabled());
		assertEquals(View.VISIBLE, l.textView.getVisibility());
		show.checkBox.performClick();
		enable.checkBox.performClick();
		assertEquals(View.VISIBLE, e.editView.getVisibility());
		assertTrue(l.textView.isEnabled());
	}

	@Test
	public void editLengthChecksAndHiddenPassword() {
		build();
		// The text is set on the engine thread; 4 characters exceed a maximum of 3, fall short of
		// a minimum of 5 and reach a minimum of 2.
		engine(() -> e.setText("abcd"));
		assertFalse(e.isMaxLengthExeeded());
		e.setMaxLength(3);
		assertTrue(e.isMaxLengthExeeded());
		e.setMinLength(5);
		assertFalse(e.isMinLengthReached());
		e.setMinLength(2);
		assertTrue(e.isMinLengthReached());
		assertTrue(p.editView.getTransformationMethod() instanceof PasswordTransformationMethod);
	}

	/** The engine builds and shows; the changes come on the UI thread, as the views must. */
	@Test
	@Config(qualifiers = "xhdpi")
	public void controlsLeaveWithBothRowsAndMoveToAnotherDialog() {
		CheckBox[] c = {null};
		engine(() -> {
			d = new Dialog(7, "Login");
			d2 = new Dialog(8, "More");
			d.addControl(l = new Label(3, "Name"));
			d.addControl(e = new EditText(4, "Nick"));
			d.addControl(c[0] = new CheckBox(6, "Remember"));
			d.show();
			d2.show();
		});
		d.removeControlById(4);
		// Each control fills two rows here. After the edit leaves, the label has rows 0 and 1 and
		// the check box starts at row 2, four rows in all. Moving the check box away then leaves
		// 2.
		ViewGroup rows = (ViewGroup) l.textView.getParent().getParent();
		assertEquals(4, rows.getChildCount());
		assertSame(c[0].checkBox, ((ViewGroup) rows.getChildAt(2)).getChildAt(0));
		assertNull(e.getParent());
		e.setParent(d2);
		c[0].setParent(d2);
		assertEquals(2, rows.getChildCount());
		assertNull(d.findControlById(6));
		assertSame(d2, c[0].getParent());
		assertSame(e, d2.findControlById(4));
		View window = d2.dialog.getWindow().getDecorView();
		assertSame(window, c[0].checkBox.getRootView());
		assertSame(window, e.editView.getRootView());
		// A label's hint is drawn at 0.6 times its text size; xhdpi makes both sizes scaled pixel
		// values.
		assertEquals(l.textView.getTextSize() * 0.6f, l.hint.getTextSize(), 0.01f);
	}
}
