// Stand-in for the Nokia Store in-app billing helper: no store account here, so every purchase
// is answered unpaid (cancelled or not paid); only a caller of onPurchase itself can report one.
package com.jalrorel.sdk.nokia;

import android.app.Activity;
import android.content.Intent;

import java.util.Hashtable;

public class NokiaIAP {

	public static final int REQUEST_CODE = 10002;
	public static final String ACTION_PURCHASE = "com.jalrorel.sdk.nokia.action.PURCHASE";

	private static NokiaIAP instance = null;

	private StateListener listener = null;
	private Activity activity = null;
	private String pendingSku = null;
	private boolean inited = false;

	private NokiaIAP() {}

	public static synchronized NokiaIAP getInstance() {
		if (instance == null) {
			instance = new NokiaIAP();
		}
		return instance;
	}

	public boolean init(Hashtable<String, Boolean> consumables, Activity activity,
			StateListener listener, boolean debug) {
		this.activity = activity;
		this.listener = listener;
		this.pendingSku = null;
		this.inited = true;
		if (listener != null) {
			listener.onInited(true);
		}
		return true;
	}

	public void deinit() {
		inited = false;
		listener = null;
		activity = null;
		pendingSku = null;
	}

	public PurchaseResponseCode purchase(String sku) {
		if (!inited || activity == null) {
			return PurchaseResponseCode.NOT_INITED;
		}
		activity.startActivityForResult(
				new Intent(ACTION_PURCHASE).putExtra("sku", sku), REQUEST_CODE);
		pendingSku = sku;
		return PurchaseResponseCode.OK;
	}

	/**
	 * Answers the pending purchase: cancelled stays cancelled, anything else is not paid.
	 */
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != REQUEST_CODE || pendingSku == null || !inited) {
			return false;
		}
		String sku = pendingSku;
		pendingSku = null;
		Error error = new Error(resultCode == Activity.RESULT_CANCELED
				? Error.USER_CANCELED : Error.NOT_PAID);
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

		public int getCode() {
			return code;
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
