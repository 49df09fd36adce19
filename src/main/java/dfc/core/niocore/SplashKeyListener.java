package dfc.core.niocore;

import android.view.KeyEvent;
import android.view.View;

/**
 * Back on the loading splash asks whether to stop loading and quit (106).
 */
class SplashKeyListener implements View.OnKeyListener {
	private final AppCtrl appCtrl;

	SplashKeyListener(AppCtrl appCtrl) {
		this.appCtrl = appCtrl;
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		if (keyCode != KeyEvent.KEYCODE_BACK) {
			return false;
		}
		// Only the first press shows 106. Repeats while held, and the release, are consumed
		// without showing it again.
		if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
			appCtrl.showDialog(106);
		}
		return true;
	}
}
