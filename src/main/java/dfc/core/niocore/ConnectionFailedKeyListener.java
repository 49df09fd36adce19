package dfc.core.niocore;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Back on the connection failure (103) does what its Exit does.
 */
class ConnectionFailedKeyListener implements DialogInterface.OnKeyListener {
	private final AppCtrl appCtrl;

	ConnectionFailedKeyListener(AppCtrl appCtrl) {
		this.appCtrl = appCtrl;
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		// Back, once released, runs Exit through a new listener, which holds no state.
		return DialogKeys.onKey(dialog, keyCode, event, new ConnectionFailedExitListener(appCtrl));
	}
}
