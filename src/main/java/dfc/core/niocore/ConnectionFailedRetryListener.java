package dfc.core.niocore;

import android.content.DialogInterface;

/**
 * Retry on the connection failure (103): the check for the archive starts again.
 */
class ConnectionFailedRetryListener implements DialogInterface.OnClickListener {
	private final AppCtrl appCtrl;

	ConnectionFailedRetryListener(AppCtrl appCtrl) {
		this.appCtrl = appCtrl;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		appCtrl.downloadResources();
	}
}
