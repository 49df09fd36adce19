/*
 * Invoking it runs the native forceGameClose handler; it carries no data.
 */
package dfc.core.niocore.nativecallback;

public class OnForceGameCloseCallback implements NativeCallback {

	private native void forceGameClose();

	@Override
	public void invoke() {
		forceGameClose();
	}
}
