/*
 * Dismisses dialog 103, then finishes the activity; ConnectionFailedKeyListener calls this too, so
 * Back closes the game the same way.
 */
package dfc.core.niocore;

import android.content.DialogInterface;

/**
 * Exit on the connection failure (103): the game closes.
 */
class ConnectionFailedExitListener implements DialogInterface.OnClickListener {
	private final AppCtrl appCtrl;

	ConnectionFailedExitListener(AppCtrl appCtrl) {
		this.appCtrl = appCtrl;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		appCtrl.activity.finish();
	}
}
