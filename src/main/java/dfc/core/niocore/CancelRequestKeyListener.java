package dfc.core.niocore;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Back on the cancel request (106) does what No does: loading goes on.
 */
class CancelRequestKeyListener implements DialogInterface.OnKeyListener {
	private final AppCtrl appCtrl;

	CancelRequestKeyListener(AppCtrl appCtrl) {
		this.appCtrl = appCtrl;
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		// Back, once released, acts as No: the dialog closes and loading goes on.
		return DialogKeys.onKey(dialog, keyCode, event, new CancelRequestNoListener(appCtrl));
	}
}
