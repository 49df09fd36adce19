package com.jalrorel.game.protoxide;

import android.content.Context;
import android.util.Log;

import com.jalrorel.abilling.GooglePlayPurchaseManager;
import com.jalrorel.abilling.IPurchaseEventListener;

import dfc.core.niocore.billing.InAppBilling;

import java.util.Hashtable;

/**
 * Google Play billing for the engine. InAppBilling.createBillingService loads this class by name
 * through its public (Context) constructor. Purchase states from the manager are passed on as
 * they are: 1 purchased and 2 failed are the same values as InAppBilling's.
 */
public class AndroidMarketBilling extends InAppBilling implements
		IPurchaseEventListener {

	/**
	 * Starts unstarted; setParams starts it, not the constructor.
	 */
	private final GooglePlayPurchaseManager manager = new GooglePlayPurchaseManager();

	public AndroidMarketBilling(Context context) {
		super(context);
	}

	/**
	 * Starts the manager with the "key" and "params" entries of data.
	 */
	@Override
	public void setParams(Hashtable data) {
		if (data == null) {
			Log.e(getClass().getName(), "setParams: no data");
			return;
		}
		// A missing key or params reaches start as null. Its result is not read here;
		// checkBillingSupported reports it through isStarted.
		manager.start(this, (String) data.get("key"), (String) data.get("params"));
	}

	@Override
	public boolean checkBillingSupported() {
		return manager.isStarted();
	}

	@Override
	public int getType() {
		return TYPE_IN_APP_PURCHASE;
	}

	@Override
	public String getTypeAsString() {
		return "googleplay";
	}

	@Override
	public void addPurchase(String prodId, int quantity) {
		// A purchase that could not start is reported at once as failed, with no notification id.
		if (!manager.addPurchase(prodId, quantity, null)) {
			if (finishTransactionListener != null) {
				finishTransactionListener.onFinishTransaction(prodId, null,
						quantity, TRANSACTION_STATE_FAILED);
			}
		}
	}

	@Override
	public void finishTransaction(String notificationId) {
		// The notification id becomes the manager's transaction object.
		manager.finishTransaction(notificationId);
	}

	/*- IPurchaseEventListener ------------------------------------------ -*/
	@Override
	public void handlePurchaseEvent(int type, String productId, int quantity,
			int state, String transactionId, String payload) {
		// Without a listener the result is dropped. With one, the state goes on unchanged.
		if (finishTransactionListener != null) {
			finishTransactionListener.onFinishTransaction(productId,
					transactionId, quantity, state);
		}
	}

	@Override
	public void handleSkuDetails(int type, String details) {
		// Sku details are only logged.
		Log.v(getClass().getName(), "sku details (" + type + "): " + details);
	}
}
