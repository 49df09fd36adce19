package dfc.core.niocore;

import android.content.DialogInterface;

/**
 * No to the cancel request (106): loading goes on.
 */
class CancelRequestNoListener implements DialogInterface.OnClickListener {
	/**
	 * appCtrl is not kept; No needs nothing from it.
	 */
	CancelRequestNoListener(AppCtrl appCtrl) {
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
