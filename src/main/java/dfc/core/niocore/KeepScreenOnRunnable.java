/*
 * Reads the activity through AppCtrl.getInstance when it runs, so it acts on whichever AppCtrl is
 * current then, not when it was made.
 */
package dfc.core.niocore;

import android.view.WindowManager;

/**
 * Sets or clears FLAG_KEEP_SCREEN_ON on the game's window.
 */
class KeepScreenOnRunnable implements Runnable {
	private final boolean keepOn;

	KeepScreenOnRunnable(boolean keepOn) {
		this.keepOn = keepOn;
	}

	@Override
	public void run() {
		if (keepOn) {
			AppCtrl.getInstance().activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		} else {
			AppCtrl.getInstance().activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
	}
}
