/*
 * Holds a timer id and passes it to the native timer handler when invoked.
 */
package dfc.core.niocore.nativecallback;

public class OnNativeTimerCallback implements NativeCallback {

	private int timerId;
	public OnNativeTimerCallback(int id) {
		this.timerId = id;
	}
	
	private native void onTimer(int id);

	@Override
	public void invoke() {
		onTimer(this.timerId);
	}

}
