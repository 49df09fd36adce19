package dfc.core.niocore;

/**
 * Moves the loading progress bar on by value (Kb) and shows the new figures.
 */
class ProgressIncrementRunnable implements Runnable {
	private final AppCtrl appCtrl;
	private final int value;

	ProgressIncrementRunnable(AppCtrl appCtrl, int value) {
		this.appCtrl = appCtrl;
		this.value = value;
	}

	@Override
	public void run() {
		// The labels are updated after the bar, so they show its new progress.
		appCtrl.progressBar.incrementProgressBy(value);
		appCtrl.updateLabels();
	}
}
