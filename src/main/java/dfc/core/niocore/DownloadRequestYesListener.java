package dfc.core.niocore;

import android.content.DialogInterface;

/**
 * Yes on the download request (101): the archive is downloaded.
 */
class DownloadRequestYesListener implements DialogInterface.OnClickListener {
	private final AppCtrl appCtrl;

	DownloadRequestYesListener(AppCtrl appCtrl) {
		this.appCtrl = appCtrl;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		// TRUE skips the size check and downloads at once; dialog 100 is not shown.
		new ArchiveDownloadTask(appCtrl).execute(Boolean.TRUE);
	}
}
