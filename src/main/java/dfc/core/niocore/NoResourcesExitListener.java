package dfc.core.niocore;

import android.content.DialogInterface;

/**
 * Exit on the missing resources (102): the game closes.
 */
class NoResourcesExitListener implements DialogInterface.OnClickListener {
	private final AppCtrl appCtrl;

	NoResourcesExitListener(AppCtrl appCtrl) {
		this.appCtrl = appCtrl;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Dismissed first, so the dialog is not left attached to an activity that is finishing.
		dialog.dismiss();
		appCtrl.activity.finish();
	}
}
