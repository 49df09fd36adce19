package dfc.core.niocore;

import android.content.DialogInterface;

/**
 * OK on the error the game ended with: closes the activity.
 */
class ErrorDialogOkListener implements DialogInterface.OnClickListener {
	private final AppCtrl appCtrl;

	ErrorDialogOkListener(AppCtrl appCtrl) {
		this.appCtrl = appCtrl;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		// The dialog is dismissed before the activity finishes.
		appCtrl.activity.finish();
	}
}
