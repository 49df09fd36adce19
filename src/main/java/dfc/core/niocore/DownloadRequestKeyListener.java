package dfc.core.niocore;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Back on the download request (101) does what its No does.
 */
class DownloadRequestKeyListener implements DialogInterface.OnKeyListener {
	private final AppCtrl appCtrl;

	DownloadRequestKeyListener(AppCtrl appCtrl) {
		this.appCtrl = appCtrl;
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		// Back, once released, acts as No through a new listener.
		return DialogKeys.onKey(dialog, keyCode, event, new DownloadRequestNoListener(appCtrl));
	}
}
