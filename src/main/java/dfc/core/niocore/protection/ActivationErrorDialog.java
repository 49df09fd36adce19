/*
 * Shows a modal alert whose message is the signature_error string when signatureFailed is set and
 * activation_error otherwise. Its one button dismisses the dialog and finishes the activity. All
 * texts come from StringResolver by resource name.
 */
package dfc.core.niocore.protection;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import dfc.core.niocore.Consts;
import dfc.core.niocore.StringResolver;

/**
 * Tells the player that activation, or the signature check, failed; its one button closes the app.
 */
public class ActivationErrorDialog {
	private final Activity activity;
	private final StringResolver stringResolver;
	private final boolean signatureFailed;

	public ActivationErrorDialog(Activity activity, StringResolver stringResolver, boolean signatureFailed) {
		this.activity = activity;
		this.stringResolver = stringResolver;
		this.signatureFailed = signatureFailed;
	}

	public void show() {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage(stringResolver.get(signatureFailed ? "signature_error" : "activation_error"));
		// Not cancelable, so Back or a touch outside can't close it; the button is the only way
		// out.
		builder.setCancelable(false);
		// The button's label is the string resource whose name is Consts.kOkId.
		builder.setPositiveButton(stringResolver.get(new String(Consts.kOkId)), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				activity.finish();
			}
		});
		builder.create().show();
	}
}
