package dfc.core.niocore;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Back on the download failure (105) does what its Exit does.
 */
class DownloadFailedKeyListener implements DialogInterface.OnKeyListener {
	private final AppCtrl appCtrl;

	DownloadFailedKeyListener(AppCtrl appCtrl) {
		this.appCtrl = appCtrl;
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		// Back, once released, runs Exit through a new listener, which holds no state.
		return DialogKeys.onKey(dialog, keyCode, event, new DownloadFailedExitListener(appCtrl));
	}
}
