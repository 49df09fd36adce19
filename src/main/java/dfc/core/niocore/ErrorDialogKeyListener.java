package dfc.core.niocore;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Back on the error dialog does what its OK does.
 */
class ErrorDialogKeyListener implements DialogInterface.OnKeyListener {
	private final AppCtrl appCtrl;

	ErrorDialogKeyListener(AppCtrl appCtrl) {
		this.appCtrl = appCtrl;
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		// Back, once released, acts as OK and closes the activity.
		return DialogKeys.onKey(dialog, keyCode, event, new ErrorDialogOkListener(appCtrl));
	}
}
