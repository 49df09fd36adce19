package dfc.core.niocore;

import android.content.DialogInterface;

/**
 * Retry on the download failure (105): the download starts again.
 */
class DownloadFailedRetryListener implements DialogInterface.OnClickListener {
	private final AppCtrl appCtrl;

	DownloadFailedRetryListener(AppCtrl appCtrl) {
		this.appCtrl = appCtrl;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		// A new task each time, since an AsyncTask runs only once.
		new ArchiveDownloadTask(appCtrl).execute(Boolean.TRUE);
	}
}
