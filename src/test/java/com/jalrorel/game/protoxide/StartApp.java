/*
 * Runs the game through the shared GameLaunch helpers and reports what it shows; it makes no
 * assertions. After start, three rounds each sleep 200 ms of real time and then idle the main
 * looper, so work the game thread posts in the meantime gets run. The screen is then described
 * twice: as a text tree of visible views from print(), and as a PNG in which the decor view is
 * drawn first and any showing dialog is drawn centred on top.
 */
package com.jalrorel.game.protoxide;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import dfc.core.niocore.GameLaunch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app under Robolectric (README: mvn test -Dtest=StartApp): launches Andr6Activity,
 * answers the multisampling question, lets the game run and polls getNeedWhile() as the engine
 * does, then prints what is on screen and writes target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		Andr6Activity activity = GameLaunch.start(true).get();
		for (int i = 0; i < 3; i++) {
			System.out.println("getNeedWhile() = " + activity.getNeedWhile());
			Thread.sleep(200);
			GameLaunch.idle();
		}
		System.out.println("engine frames so far: " + System.getProperty("game.frames"));

		View content = activity.getWindow().getDecorView();
		System.out.println("content view:");
		print(((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0), "  ");
		// The latest dialog may already be dismissed, so both uses check isShowing().
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("dialog over it:");
			print(dialog.getWindow().getDecorView(), "  ");
		}

		Bitmap screen = Bitmap.createBitmap(content.getWidth(), content.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(screen);
		content.draw(canvas);
		if (dialog != null && dialog.isShowing()) {
			View dialogView = dialog.getWindow().getDecorView();
			// Centres the dialog on the screen bitmap: for a 480-pixel-wide screen and a
			// 300-pixel-wide dialog the shift is (480 - 300) / 2 = 90.
			canvas.translate((screen.getWidth() - dialogView.getWidth()) / 2f, (screen.getHeight() - dialogView.getHeight()) / 2f);
			dialogView.draw(canvas);
		}
		File png = new File("target/start-screen.png");
		FileOutputStream out = new FileOutputStream(png);
		screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("screenshot: " + png.getAbsolutePath());
		// Stops the game thread started above.
		GameLaunch.stopGame();
	}

	private static void print(View view, String indent) {
		// Skipping a view that is not visible also skips its whole subtree.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
		if (view instanceof ViewGroup) {
			// Groups print only when they carry text or sit at the top level (indent "  ", length
			// 2); deeper groups stay silent, but their children are still walked one indent
			// further.
			if (!text.isEmpty() || indent.length() < 4) {
				System.out.println(indent + view.getClass().getSimpleName() + text);
			}
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
			}
		} else {
			System.out.println(indent + view.getClass().getSimpleName() + text);
		}
	}
}
