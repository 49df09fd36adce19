/*
 * Captures a key code at construction and passes it to the native key-up handler when invoked.
 */
package dfc.core.niocore.nativecallback;

public class OnKeyUpNativeCallback implements NativeCallback{

	private int keyCode;
	
	public OnKeyUpNativeCallback(int keyCode) {
		this.keyCode = keyCode;
	}
	
	private native void onKeyUp(int keyCode);

	@Override
	public void invoke() {
		onKeyUp(keyCode);
	}
}
