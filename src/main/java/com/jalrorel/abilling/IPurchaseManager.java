package com.jalrorel.abilling;

/**
 * One billing backend (Google Play, Nokia, OpenIAB, SMS). Results of a purchase come back
 * through the IPurchaseEventListener given to start.
 */
public interface IPurchaseManager {

	/**
	 * Returns false when the backend cannot be started with these arguments.
	 */
	public boolean start(IPurchaseEventListener listener, String key,
			String additionalParams);

	/**
	 * Ends the backend; isStarted then turns false.
	 */
	public void stop();

	/**
	 * AndroidMarketBilling reports billing as supported only while this is true.
	 */
	public boolean isStarted();

	/**
	 * Returns true when the purchase was started; its result is reported to the listener later.
	 */
	public boolean addPurchase(String productId, int quantity,
			String transactionData);

	/**
	 * The object is backend specific; AndroidMarketBilling passes its notification id string.
	 */
	public void finishTransaction(Object transaction);
}
