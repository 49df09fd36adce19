/*
 * Reports a submit to native code by the dialog's id, marks the response received, and closes the
 * dialog only when native code returns true.
 */
package dfc.core.niocore.nativecallback;

import dfc.core.niocore.nativeinput.Dialog;

public class OnNativeDialogSubmitCallback implements NativeCallback {
	private Dialog dialog;
	
	public OnNativeDialogSubmitCallback(Dialog dialog) {
		this.dialog = dialog;
	}
	
	private native boolean onSubmit(int dialogId);

	@Override
	public void invoke() {
		boolean result = onSubmit(this.dialog.getId());
		this.dialog.responceResived();
		if(result)
			this.dialog.close();
	}
}
