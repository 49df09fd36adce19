package dfc.core.niocore;

/**
 * Once the game view's surface exists: fetch and load the resource archive.
 */
class SurfaceCreatedRunnable implements Runnable {
	private final AppCtrl appCtrl;

	SurfaceCreatedRunnable(AppCtrl appCtrl) {
		this.appCtrl = appCtrl;
	}

	@Override
	public void run() {
		// This only triggers the fetch. The rest happens in AppCtrl.downloadResources.
		appCtrl.downloadResources();
	}
}
