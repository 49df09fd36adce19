package dfc.core.niocore;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Back on the missing resources (102) does what its Exit does.
 */
class NoResourcesKeyListener implements DialogInterface.OnKeyListener {
	private final AppCtrl appCtrl;

	NoResourcesKeyListener(AppCtrl appCtrl) {
		this.appCtrl = appCtrl;
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		// DialogKeys gets the Exit action to run for this key event. Its answer is returned as the
		// consumed flag.
		return DialogKeys.onKey(dialog, keyCode, event, new NoResourcesExitListener(appCtrl));
	}
}
