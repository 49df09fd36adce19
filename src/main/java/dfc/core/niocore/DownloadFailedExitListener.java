package dfc.core.niocore;

import android.content.DialogInterface;

/**
 * Exit on the download failure (105): the game closes.
 */
class DownloadFailedExitListener implements DialogInterface.OnClickListener {
	private final AppCtrl appCtrl;

	DownloadFailedExitListener(AppCtrl appCtrl) {
		this.appCtrl = appCtrl;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The dialog is dismissed before the activity finishes.
		dialog.dismiss();
		appCtrl.activity.finish();
	}
}
