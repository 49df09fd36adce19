/*
 * Holds a request for a web page over the game until run: then the current AppCtrl prepares its
 * web view with the stored options, and the page's layout becomes the activity's content.
 */
package dfc.core.niocore;

/**
 * Shows a web page over the game (AppCtrl.openUrlInternally).
 */
class OpenUrlRunnable implements Runnable {
	private final String url;
	private final boolean hideAutonomous;
	private final boolean showCloseButton;
	private final String title;

	OpenUrlRunnable(String url, boolean hideAutonomous, boolean showCloseButton, String title) {
		this.url = url;
		this.hideAutonomous = hideAutonomous;
		this.showCloseButton = showCloseButton;
		this.title = title;
	}

	@Override
	public void run() {
		// Looked up when run, not when built, so the instance current at that moment is used.
		AppCtrl appCtrl = AppCtrl.getInstance();
		appCtrl.showWebView(url, hideAutonomous, showCloseButton, title);
		appCtrl.activity.setContentView(appCtrl.newsLayout);
	}
}
