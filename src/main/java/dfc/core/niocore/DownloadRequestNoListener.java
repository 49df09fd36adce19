package dfc.core.niocore;

import android.content.DialogInterface;

import java.io.File;

/**
 * No on the download request (101): the archive already there is loaded; without one, the game
 * has no resources (102).
 */
class DownloadRequestNoListener implements DialogInterface.OnClickListener {
	private final AppCtrl appCtrl;

	DownloadRequestNoListener(AppCtrl appCtrl) {
		this.appCtrl = appCtrl;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		// Any archive there is loaded, even one whose size differs from the server's.
		if (new File(appCtrl.archivePath).exists()) {
			appCtrl.runResourceLoading();
		} else {
			appCtrl.showDialog(102);
		}
	}
}
