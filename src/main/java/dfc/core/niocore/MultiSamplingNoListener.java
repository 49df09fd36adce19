package dfc.core.niocore;

import android.content.DialogInterface;

/**
 * No to the multisampling question: the engine renders without it, and the game view is created
 * and started.
 */
class MultiSamplingNoListener implements DialogInterface.OnClickListener {
	private final AppCtrl appCtrl;

	MultiSamplingNoListener(AppCtrl appCtrl) {
		this.appCtrl = appCtrl;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The property is set before state is reset and onStart runs, so it is already in place
		// when onStart creates the game view.
		System.setProperty("hardware.multisampling", "false");
		appCtrl.state = 0;
		appCtrl.onStart();
	}
}
