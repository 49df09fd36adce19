// Stand-in for the Nokia Store in-app billing helper: no store account here, so every purchase
// is answered unpaid (cancelled or not paid); only a caller of onPurchase itself can report one.
package com.jalrorel.sdk.nokia;

import android.app.Activity;
import android.content.Intent;

import com.jalrorel.sdk.PurchaseScreen;

import java.util.Hashtable;

public class NokiaIAP {

	private static NokiaIAP instance = null;

	private StateListener listener = null;
	private final PurchaseScreen screen = new PurchaseScreen("com.jalrorel.sdk.nokia.action.PURCHASE", 10002);

	private NokiaIAP() {}

	public static synchronized NokiaIAP getInstance() {
		if (instance == null) {
			instance = new NokiaIAP();
		}
		return instance;
	}

	public boolean init(Hashtable<String, Boolean> consumables, Activity activity,
			StateListener listener, boolean debug) {
		screen.open(activity);
		this.listener = listener;
		if (listener != null) {
			listener.onInited(true);
		}
		return true;
	}

	public void deinit() {
		screen.close();
		listener = null;
	}

	public PurchaseResponseCode purchase(String sku) {
		return screen.start(sku) ? PurchaseResponseCode.OK : PurchaseResponseCode.NOT_INITED;
	}

	/**
	 * Answers the pending purchase: cancelled stays cancelled, anything else is not paid.
	 */
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		String sku = screen.answer(requestCode);
		if (sku == null) {
			return false;
		}
		Error error = new Error(PurchaseScreen.isCancelled(resultCode) ? Error.USER_CANCELED : Error.NOT_PAID);
		if (listener != null) {
			listener.onError(sku, error);
		}
		return true;
	}

	public enum PurchaseResponseCode {
		OK, NOT_INITED
	}

	public interface StateListener {
		void onInited(boolean enabled);
		void onPurchase(String sku);
		void onRefund(String sku);
		void onError(String sku, Error error);
	}

	public static class Error {
		public static final int USER_CANCELED = 1;
		public static final int NOT_PAID = 2;

		private final int code;

		public Error(int code) {
			this.code = code;
		}

		public boolean isUserCanceled() {
			return code == USER_CANCELED;
		}

		@Override
		public String toString() {
			return "Error " + code;
		}
	}
}
