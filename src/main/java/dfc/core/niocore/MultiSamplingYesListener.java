package dfc.core.niocore;

import android.content.DialogInterface;

/**
 * Yes to the multisampling question: the engine renders with multisampling, and the game view
 * is created and started.
 */
class MultiSamplingYesListener implements DialogInterface.OnClickListener {
	private final AppCtrl appCtrl;

	MultiSamplingYesListener(AppCtrl appCtrl) {
		this.appCtrl = appCtrl;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The property is set before state is reset and onStart runs, so it is already in place
		// when onStart creates the game view.
		System.setProperty("hardware.multisampling", "true");
		appCtrl.state = 0;
		appCtrl.onStart();
	}
}
