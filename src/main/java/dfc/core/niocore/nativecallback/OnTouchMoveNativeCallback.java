/*
 * Sends the pointer id and coordinates stored by the base class to the native touch-move handler
 * when invoked.
 */
package dfc.core.niocore.nativecallback;

public class OnTouchMoveNativeCallback extends OnTouchEventNativeCallback {
	
	public OnTouchMoveNativeCallback(int pointerId, int pointerX, int pointerY) {
		super(pointerId, pointerX, pointerY);
	}
	
	private native void onTouchMove(int pointerId, int x, int y);

	@Override
	public void invoke() {
		onTouchMove(pointerId, pointerX, pointerY);	
	}
}
