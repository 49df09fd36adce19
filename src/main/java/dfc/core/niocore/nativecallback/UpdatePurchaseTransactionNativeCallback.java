/*
 * Carries a purchase result (product id, quantity, state and notification id) and forwards it
 * unchanged to the native finish-transaction handler when invoked. The fields are volatile, so
 * values set in the constructor are visible to the thread that calls invoke.
 */
package dfc.core.niocore.nativecallback;

public class UpdatePurchaseTransactionNativeCallback implements NativeCallback{
	private volatile String prodId;
	private volatile int quantity;
	private volatile int state;
	private volatile String notificationId;
	public UpdatePurchaseTransactionNativeCallback(String prodId, int quantity, int state, String notificationId) {
		this.prodId = prodId;
		this.quantity = quantity;
		this.state = state;
		this.notificationId = notificationId;
	}
	
	private native void onFinishTransaction(String prodId, int quantity, int state, String notificationId);

	@Override
	public void invoke() {
		onFinishTransaction(prodId, quantity, state, notificationId);
	}

}
