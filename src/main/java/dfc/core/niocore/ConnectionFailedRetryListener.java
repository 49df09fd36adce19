package dfc.core.niocore;

import android.content.DialogInterface;

/**
 * Retry on the connection failure (103): the archive is checked again; after a check
 * that no URL answered, the candidate URL list is built anew (AppCtrl.createConnectionWithArchive).
 */
class ConnectionFailedRetryListener implements DialogInterface.OnClickListener {
	private final AppCtrl appCtrl;

	ConnectionFailedRetryListener(AppCtrl appCtrl) {
		this.appCtrl = appCtrl;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		// Dialog 100 shows again because the check task dismisses it when it ends.
		appCtrl.showDialog(100);
		new ArchiveDownloadTask(appCtrl).execute();
	}
}
