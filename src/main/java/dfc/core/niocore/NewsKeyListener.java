package dfc.core.niocore;

import android.view.KeyEvent;
import android.view.View;

/**
 * Back on the web page closes it, as its close button does.
 */
class NewsKeyListener implements View.OnKeyListener {
	private final NewsCloseClickListener closeListener;

	NewsKeyListener(AppCtrl appCtrl) {
		closeListener = new NewsCloseClickListener(appCtrl);
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		if (keyCode != KeyEvent.KEYCODE_BACK) {
			return false;
		}
		// The page closes once, on release. Returning true consumes the press and the repeats as
		// well, so Back never reaches another handler.
		if (event.getAction() == KeyEvent.ACTION_UP) {
			closeListener.onClick(v);
		}
		return true;
	}
}
