package com.jalrorel.abilling;

/**
 * Receives the results of an IPurchaseManager. The type is one of Const.ABILLING_TYPE_* and the
 * state one of Const.ABILLING_PURCHASE_STATE_*.
 */
public interface IPurchaseEventListener {

	/**
	 * One call for each purchase result; state tells a completed purchase from a failed one.
	 */
	public void handlePurchaseEvent(int type, String productId, int quantity,
			int state, String transactionId, String payload);

	/**
	 * The details are sku, price, name and description split by __FDLM2014__, each product ended
	 * by __RECDLM2014__.
	 */
	public void handleSkuDetails(int type, String details);
}
