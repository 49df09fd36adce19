/*
 * Captures a key code at construction and passes it to the native key-down handler when invoked.
 */
package dfc.core.niocore.nativecallback;

public class OnKeyDownNativeCallback implements NativeCallback{

	private int keyCode;
	
	public OnKeyDownNativeCallback(int keyCode) {
		this.keyCode = keyCode;
	}
	
	private native void onKeyDown(int keyCode);

	@Override
	public void invoke() {
		onKeyDown(keyCode);
	}
}
