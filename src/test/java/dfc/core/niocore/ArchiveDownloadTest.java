/*
 * Drives the archive check and download of a configured build against an HttpServer on the
 * loopback interface, with the sdcard folder set to a temporary folder. launch() swaps in archive
 * names and URL templates that point at the server, and serve() answers them. Template paths name
 * an archive URL, archive paths ending in answer return a generated zip, and everything else gets
 * 404. The fields answer, sent and hold, set before a request is triggered, decide which URLs work
 * and whether the zip arrives whole, cut short or held until release(). asked records each path in
 * arrival order.
 */
package dfc.core.niocore;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.TextView;

import com.jalrorel.game.protoxide.Andr6Activity;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** A configured build (archive named, URLs on a local server) fetching and loading its archive. */
@RunWith(RobolectricTestRunner.class)
public class ArchiveDownloadTest {
	@Rule
	public TemporaryFolder sdcard = new TemporaryFolder();
	/**
	 * Synchronized because the server thread adds paths while the test thread reads them.
	 */
	private final List<String> asked = Collections.synchronizedList(new ArrayList<>());
	private HttpServer server;
	private String base;
	private byte[] zip;
	private ActivityController<Andr6Activity> controller;
	private volatile String answer = ".zip"; // archive paths ending so answer, others 404
	private volatile int sent = Integer.MAX_VALUE; // zip bytes sent before the hold, or the cut
	/**
	 * When null, a short sent cuts the body off instead of pausing it.
	 */
	private volatile CountDownLatch hold;

	@Before
	public void setUp() throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream out = new ZipOutputStream(bytes)) {
			byte[] data = new byte[40960];
			// Seed 1 gives the same 40960 bytes on every run.
			new Random(1).nextBytes(data);
			out.putNextEntry(new ZipEntry("data.bin"));
			out.write(data);
		}
		zip = bytes.toByteArray(); // 40 Kb and some bytes
		// Port 0 lets the system pick a free port; base is built from the port actually bound.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this::serve);
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void tearDown() {
		release();
		GameLaunch.stopGame();
		server.stop(0);
	}

	/** /tpl/etc/R (template server) names /arc/R.zip; an archive path answers per answer/sent/hold. */
	private void serve(HttpExchange x) throws IOException {
		String path = x.getRequestURI().getPath();
		asked.add(path);
		// A template path becomes an archive URL by dropping its first 8 characters:
		// /tpl/etc/480x320 gives base + /arc/480x320.zip.
		byte[] body = path.startsWith("/tpl/") ? (base + "/arc" + path.substring(8) + ".zip\n").getBytes()
				: path.endsWith(answer) ? zip : null;
		if (body == null) {
			x.sendResponseHeaders(404, -1);
			x.close();
			return;
		}
		// Template replies go out whole; the zip goes out up to sent bytes first.
		int n = body == zip ? Math.min(sent, body.length) : body.length;
		// With sent at 0 the reply waits before even its status line, so the client hangs on the
		// connection.
		if (n == 0) {
			waitHold();
		}
		// The declared length is always the full body, so writing fewer bytes and closing leaves
		// the client with a broken download.
		x.sendResponseHeaders(200, body.length);
		OutputStream out = x.getResponseBody();
		out.write(body, 0, n);
		out.flush();
		// Only with a latch set is the rest sent, after release().
		if (n < body.length && hold != null) {
			waitHold();
			out.write(body, n, body.length - n);
		}
		x.close();
	}

	private void waitHold() throws IOException {
		try {
			// After 10 s the wait ends whether or not the latch was counted down.
			hold.await(10, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			throw new IOException(e);
		}
	}

	private void release() {
		// Called in tearDown too, so no server thread stays blocked in waitHold().
		if (hold != null) {
			hold.countDown();
		}
	}

	/** Launches with the archive strings and sdcard folder of a configured build, up to the check. */
	private AppCtrl launch() {
		// Only create() runs here, so the string resolver can be replaced before the later
		// lifecycle steps run the archive check.
		controller = Robolectric.buildActivity(Andr6Activity.class).create();
		AppCtrl app = AppCtrl.getInstance();
		StringResolver real = ReflectionHelpers.getField(app, "stringResolver");
		ReflectionHelpers.setField(app, "stringResolver", new StringResolver(app.activity) {
			@Override
			public String get(String name) {
				// The three archive strings point at the server; every other name goes to the real
				// resolver.
				return name.equals("archive_name") ? "res.zip"
						: name.equals("archive_url") ? base + "/tpl/{type}/{resolution}"
						: name.equals("archive_default_url") ? base + "/def/{type}/{resolution}.zip"
						: real.get(name);
			}
		});
		System.setProperty("hardware.sdcard.path", sdcard.getRoot().getPath());
		controller.start().postCreate(null).resume().visible();
		// Answers the multisampling question with its positive button.
		click(ShadowAlertDialog.getLatestAlertDialog(), BUTTON_POSITIVE);
		SurfaceHolder holder = app.gameView.getHolder();
		// Each registered surface callback is told the surface exists; iterating a copy keeps the
		// loop unaffected by callbacks added or removed meanwhile.
		for (SurfaceHolder.Callback c : new ArrayList<>(shadowOf(app.gameView).getFakeSurfaceHolder().getCallbacks())) {
			c.surfaceCreated(holder);
		}
		// Runs main-looper work due within the next second of Robolectric's clock.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		return app;
	}

	private static String shown() {
		Dialog d = ShadowDialog.getLatestDialog();
		// Null unless the latest dialog is still showing and has a message view.
		TextView m = d == null || !d.isShowing() ? null : d.findViewById(android.R.id.message);
		return m == null ? null : m.getText().toString();
	}

	private static AlertDialog showing(String message) {
		// message is a string resource name; the wait ends when the showing dialog's text equals
		// its value.
		GameLaunch.waitFor(() -> AppCtrl.getInstance().getStringResource(message).equals(shown()));
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	private static void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		GameLaunch.idle();
	}

	private static void back(Dialog dialog) {
		dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		GameLaunch.idle();
	}

	private static void awaitGame(AppCtrl app) {
		// The game counts as running once state is 1 and the bridge is active; it must then also
		// get frames and show no dialog.
		GameLaunch.waitFor(() -> app.state == 1 && NativeCommandBridge.isActive());
		GameLaunch.waitForFrames();
		assertNull(shown());
	}

	private static String label(AppCtrl app, String name) {
		// Reads the text of a private TextView field of AppCtrl by name.
		return ((TextView) ReflectionHelpers.getField(app, name)).getText().toString();
	}

	@Test
	public void downloadShowsItsProgressThenTheGameRuns() {
		AppCtrl app = launch();
		AlertDialog ask = showing("download_request");
		hold = new CountDownLatch(1);
		// Half of the 40960 data bytes, so the labels read 20 Kb of 40 Kb and 50% while the rest
		// is held.
		sent = 20480;
		click(ask, BUTTON_POSITIVE);
		GameLaunch.waitFor(() -> label(app, "progressSizeLabel").equals("20 Kb / 40 Kb"));
		assertEquals("50%", label(app, "progressPercentLabel"));
		assertEquals(View.VISIBLE, app.activity.findViewById(2).getVisibility());
		release();
		awaitGame(app);
		// The archive lands under protoxide/ in the sdcard folder, at the full zip length.
		assertEquals(zip.length, new File(sdcard.getRoot(), "protoxide/res.zip").length());
	}

	@Test
	public void failingUrlsAreSkippedAndTheAnsweringOneIsAskedFirstOnTheNextStart() {
		// Only the common default URL answers, so the check works through every candidate before
		// it.
		answer = "/def/etc/common.zip";
		AppCtrl first = launch();
		click(showing("download_request"), BUTTON_POSITIVE);
		awaitGame(first);
		String r = "480x320"; // supported size nearest the test screen; type etc: no texture compression
		// Order tried: both templates, the two archive URLs they name, the default for the
		// resolution, then the answering URL twice, once to check it and once to download.
		assertEquals(Arrays.asList("/tpl/etc/common", "/tpl/etc/" + r, "/arc/" + r + ".zip", "/arc/common.zip",
				"/def/etc/" + r + ".zip", answer, answer), asked);

		GameLaunch.stopGame();
		asked.clear();
		hold = new CountDownLatch(1);
		// The answering URL now holds its reply before the status line, keeping the second start
		// in its loading step.
		sent = 0;
		AppCtrl second = launch();
		GameLaunch.waitFor(() -> !asked.isEmpty());
		controller.pause(); // paused while loading: the game waits for focus
		release();
		// Released while paused, loading ends, but the game waits for focus with state still 0.
		GameLaunch.waitFor(() -> second.startOnFocus);
		assertEquals(0, second.state);
		assertEquals(View.VISIBLE, second.activity.findViewById(2).getVisibility()); // loading showed its progress
		assertEquals("40 Kb / 40 Kb", label(second, "progressSizeLabel"));
		controller.resume().windowFocusChanged(true);
		awaitGame(second);
		assertEquals(Arrays.asList(answer), asked); // checked there, found here, not downloaded

		GameLaunch.stopGame();
		asked.clear();
		String stored = answer;
		answer = "/arc/" + r + ".zip"; // the stored URL stops answering
		AppCtrl third = launch();
		AlertDialog failed = showing("connection_failed");
		// The stored URL is tried five times before the failure dialog.
		assertEquals(Collections.nCopies(5, stored), asked);
		click(failed, BUTTON_POSITIVE); // the check builds the candidate list anew
		awaitGame(third);
		assertTrue(asked.contains(answer));
	}

	@Test
	public void noAnsweringUrlOffersRetryAndBackTakesTheNegativeButton() {
		// No path ends in "none", so no archive URL answers and the check fails after six
		// requests.
		answer = "none";
		AppCtrl app = launch();
		AlertDialog failed = showing("connection_failed");
		assertEquals(6, asked.size());
		answer = ".zip";
		click(failed, BUTTON_POSITIVE);
		// Back takes the negative button: declining the download leads to no_resources, and back
		// there exits.
		back(showing("download_request")); // No: no archive here
		back(showing("no_resources")); // Exit
		assertTrue(app.activity.isFinishing());
	}

	@Test
	public void brokenDownloadOffersRetryThatDownloadsAgain() {
		AppCtrl app = launch();
		AlertDialog ask = showing("download_request");
		// Without a latch, 20000 bytes and a close cut the download short, and the partial file is
		// removed.
		sent = 20000;
		click(ask, BUTTON_POSITIVE);
		AlertDialog failed = showing("download_failed");
		assertFalse(new File(app.archivePath).exists());
		sent = Integer.MAX_VALUE;
		click(failed, BUTTON_POSITIVE);
		awaitGame(app);
	}

	@Test
	public void backDuringTheDownloadAsksToQuitAndNoGoesOn() {
		AppCtrl app = launch();
		AlertDialog ask = showing("download_request");
		hold = new CountDownLatch(1);
		sent = 20480;
		click(ask, BUTTON_POSITIVE);
		// The bar reads 20 once half the zip has arrived and the rest is held.
		GameLaunch.waitFor(() -> app.progressBar.getProgress() == 20);
		app.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Declining the cancel question closes it, and the download carries on.
		click(showing("cancel_request"), BUTTON_NEGATIVE);
		assertNull(shown());
		release();
		awaitGame(app);
	}
}
