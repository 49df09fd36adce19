package dfc.core.niocore;

import android.content.DialogInterface;

/**
 * Retry on the missing resources (102): the check for the archive starts again.
 */
class NoResourcesRetryListener implements DialogInterface.OnClickListener {
	private final AppCtrl appCtrl;

	NoResourcesRetryListener(AppCtrl appCtrl) {
		this.appCtrl = appCtrl;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		appCtrl.downloadResources();
	}
}
