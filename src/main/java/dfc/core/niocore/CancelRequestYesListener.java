package dfc.core.niocore;

import android.content.DialogInterface;

/**
 * Yes to the cancel request (106): loading stops and the game closes.
 */
class CancelRequestYesListener implements DialogInterface.OnClickListener {
	private final AppCtrl appCtrl;

	CancelRequestYesListener(AppCtrl appCtrl) {
		this.appCtrl = appCtrl;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		if (appCtrl.resourceLoadTask != null) {
			// Interrupts the loading task when there is one; the activity finishes either way.
			appCtrl.resourceLoadTask.cancel(true);
		}
		appCtrl.activity.finish();
	}
}
