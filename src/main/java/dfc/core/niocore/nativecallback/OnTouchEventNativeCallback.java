/*
 * Base for touch callbacks: stores the pointer id and x, y at construction in volatile fields, so
 * the values are visible to whichever thread runs invoke.
 */
package dfc.core.niocore.nativecallback;

public abstract class OnTouchEventNativeCallback implements NativeCallback {

	protected volatile int pointerId;
	protected volatile int pointerX;
	protected volatile int pointerY;
	public OnTouchEventNativeCallback(int pointerId, int pointerX, int pointerY) {
		this.pointerId = pointerId;
		this.pointerX = pointerX;
		this.pointerY = pointerY;
	}

	
	@Override
	public abstract void invoke();
}
