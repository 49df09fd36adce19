// Stand-in for the Google Play in-app billing helper: no store account here, so every purchase
// is answered unpaid (cancelled or not paid); only a caller of onPurchase itself can report one.
package com.jalrorel.sdk.google;

import android.app.Activity;
import android.content.Intent;

import com.jalrorel.sdk.PurchaseScreen;

import java.util.Hashtable;

public class GooglePlayIAP {

	private static GooglePlayIAP instance = null;

	private StateListener listener = null;
	private final PurchaseScreen screen = new PurchaseScreen("com.jalrorel.sdk.google.action.PURCHASE", 10001);

	private GooglePlayIAP() {}

	public static synchronized GooglePlayIAP getInstance() {
		if (instance == null) {
			instance = new GooglePlayIAP();
		}
		return instance;
	}

	public void init(Hashtable<String, Boolean> consumables, Activity activity,
			String publicKey, StateListener listener, boolean debug,
			String code, String verifyUrl) {
		// This stub ignores the consumables, public key, debug flag, code and verify URL and
		// reports onInited(true) at once, where Google Play billing first binds to the store and
		// can fail; onGotSkuDetails and onRefund are never called.
		screen.open(activity);
		this.listener = listener;
		if (listener != null) {
			listener.onInited(true);
		}
	}

	public void deinit() {
		screen.close();
		listener = null;
	}

	public PurchaseResponseCode purchase(String sku, String payload) {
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
		// Nothing is verified here, so ONLINE_VERIFY_FAILED never arises.
		Error error = new Error(PurchaseScreen.isCancelled(resultCode) ? Error.USER_CANCELED : Error.NOT_PAID);
		if (listener != null) {
			listener.onError(sku, error);
		}
		return true;
	}

	public interface StateListener {
		void onInited(boolean enabled);
		void onPurchase(String sku, String payload);
		void onRefund(String sku);
		void onError(String sku, Error error);
		void onGotSkuDetails(ProductInfo[] products);
	}

	public static class Error {
		public static final int USER_CANCELED = 1;
		public static final int NOT_PAID = 2;
		public static final int ONLINE_VERIFY_FAILED = 3;

		private final int code;

		public Error(int code) {
			this.code = code;
		}

		public boolean isOnlineVerifyFailed() {
			return code == ONLINE_VERIFY_FAILED;
		}

		@Override
		public String toString() {
			return "Error " + code;
		}
	}

	public static class ProductInfo {
		public String sku;
		public String price;
		public String name;
		public String description;
	}

	public static class PurchaseResponseCode {
		public static final PurchaseResponseCode OK = new PurchaseResponseCode(0, "OK");
		public static final PurchaseResponseCode NOT_INITED = new PurchaseResponseCode(1, "NOT_INITED");

		private final int code;
		private final String name;

		private PurchaseResponseCode(int code, String name) {
			this.code = code;
			this.name = name;
		}

		public boolean isSuccess() {
			return code == 0;
		}

		@Override
		public String toString() {
			return name;
		}
	}
}
