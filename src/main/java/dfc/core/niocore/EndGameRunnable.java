package dfc.core.niocore;

/**
 * Runs AppCtrl.finish on the UI thread once the game loop has ended.
 */
class EndGameRunnable implements Runnable {
	@Override
	public void run() {
		// Meant to be posted to the UI thread, since finish shows dialogs and closes the activity.
		AppCtrl.getInstance().finish();
	}
}
