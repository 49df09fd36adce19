package dfc.core.niocore;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * The keys of AppCtrl's dialogs: Back, when released, does what the given button does; Search is
 * swallowed so it can't act on the dialog; other keys go on as usual.
 */
final class DialogKeys {
	private DialogKeys() {
	}

	static boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event,
			DialogInterface.OnClickListener backButton) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Acts only on release and not on a cancelled press, so one press acts once.
			if (event.getAction() == KeyEvent.ACTION_UP && !event.isCanceled()) {
				backButton.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
			}
			// Back is consumed on press too, so the dialog's own cancel never runs.
			return true;
		}
		return keyCode == KeyEvent.KEYCODE_SEARCH;
	}
}
