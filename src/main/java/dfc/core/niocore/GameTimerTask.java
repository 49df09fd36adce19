package dfc.core.niocore;

import dfc.core.niocore.nativecallback.OnNativeTimerCallback;

import java.util.TimerTask;

/**
 * An engine timer: each run hands OnNativeTimerCallback(id) to the game thread.
 */
class GameTimerTask extends TimerTask {
	private final AppCtrl appCtrl;
	private final int id;

	GameTimerTask(AppCtrl appCtrl, int id) {
		this.appCtrl = appCtrl;
		this.id = id;
	}

	int getId() {
		return id;
	}

	@Override
	public void run() {
		// Read once. When there is no game view, the tick is dropped.
		GameSurfaceView view = appCtrl.gameView;
		if (view != null) {
			view.renderView.addNativeCallback(new OnNativeTimerCallback(id));
		}
	}
}
