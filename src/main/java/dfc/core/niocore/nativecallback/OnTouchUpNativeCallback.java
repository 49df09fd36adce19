/*
 * Sends the pointer id and coordinates stored by the base class to the native touch-up handler
 * when invoked.
 */
package dfc.core.niocore.nativecallback;

public class OnTouchUpNativeCallback extends OnTouchEventNativeCallback {

	public OnTouchUpNativeCallback(int pointerId, int pointerX, int pointerY) {
		super(pointerId, pointerX, pointerY);
	}
	
	private native void onTouchUp(int pointerId, int x, int y);

	@Override
	public void invoke() {
		onTouchUp(pointerId, pointerX, pointerY);
	}

}
