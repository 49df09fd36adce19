/*
 * Stands in for a store when none is available: billing is reported unsupported, the type is named
 * "empty", and each purchase is answered at once with a failed transaction for the same product
 * and quantity, with no notification id. Finishing transactions and setting parameters do nothing.
 */
package dfc.core.niocore.billing.fallback;

import android.content.Context;

import dfc.core.niocore.billing.InAppBilling;

import java.util.Hashtable;

/**
 * Used when the device has no billing store: billing is unsupported and every purchase fails.
 */
public class FallbackBilling extends InAppBilling {

	public FallbackBilling(Context context) {
		super(context);
	}

	@Override
	public boolean checkBillingSupported() {
		return false;
	}

	@Override
	public int getType() {
		return TYPE_IN_APP_PURCHASE;
	}

	@Override
	public String getTypeAsString() {
		return "empty";
	}

	@Override
	public void addPurchase(String prodId, int quantity) {
		// Without a listener the purchase is dropped with no report at all.
		if (finishTransactionListener != null) {
			finishTransactionListener.onFinishTransaction(prodId, null,
					quantity, TRANSACTION_STATE_FAILED);
		}
	}

	@Override
	public void finishTransaction(String notificationId) {
	}

	@Override
	public void setParams(Hashtable data) {
	}
}
