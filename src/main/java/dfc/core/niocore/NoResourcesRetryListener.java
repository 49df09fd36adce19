package dfc.core.niocore;

import android.content.DialogInterface;

/**
 * Retry on the missing resources (102): the archive is checked again; after a check
 * that no URL answered, the candidate URL list is built anew (AppCtrl.createConnectionWithArchive).
 */
class NoResourcesRetryListener implements DialogInterface.OnClickListener {
	private final AppCtrl appCtrl;

	NoResourcesRetryListener(AppCtrl appCtrl) {
		this.appCtrl = appCtrl;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The 102 dialog goes before 100 shows. A fresh task is built each time, since an
		// AsyncTask instance can execute only once.
		dialog.dismiss();
		appCtrl.showDialog(100);
		new ArchiveDownloadTask(appCtrl).execute();
	}
}
