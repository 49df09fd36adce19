/*
 * Sends the pointer id and coordinates stored by the base class to the native touch-down handler
 * when invoked.
 */
package dfc.core.niocore.nativecallback;

public class OnTouchDownNativeCallback extends OnTouchEventNativeCallback {

	public OnTouchDownNativeCallback(int pointerId, int pointerX, int pointerY) {
		super(pointerId, pointerX, pointerY);
	}
	
	private native void onTouchDown(int pointerId, int x, int y);

	@Override
	public void invoke() {
		onTouchDown(pointerId, pointerX, pointerY);
	}

}
