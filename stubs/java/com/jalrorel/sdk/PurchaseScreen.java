// Stand-in part shared by the billing stand-ins (GooglePlayIAP, NokiaIAP, OpenIAP): the store's
// purchase screen. No store account here: a purchase's only answers are "not paid" and, when the
// player backs out, "cancelled"; nothing here reports a purchase as paid.
package com.jalrorel.sdk;

import android.app.Activity;
import android.content.Intent;

public class PurchaseScreen {
	private final String action;
	private final int requestCode;
	private Activity activity = null;
	private String pendingSku = null;

	public PurchaseScreen(String action, int requestCode) {
		this.action = action;
		this.requestCode = requestCode;
	}

	public void open(Activity activity) {
		this.activity = activity;
		pendingSku = null;
	}

	public void close() {
		open(null);
	}

	/**
	 * Starts the purchase screen for sku; false while the store is not set up.
	 */
	public boolean start(String sku) {
		if (activity == null) {
			return false;
		}
		activity.startActivityForResult(new Intent(action).putExtra("sku", sku), requestCode);
		pendingSku = sku;
		return true;
	}

	/**
	 * The sku whose screen came back with this activity result, or null when it is not one of
	 * this screen's.
	 */
	public String answer(int requestCode) {
		if (requestCode != this.requestCode || pendingSku == null) {
			return null;
		}
		String sku = pendingSku;
		pendingSku = null;
		return sku;
	}

	public static boolean isCancelled(int resultCode) {
		return resultCode == Activity.RESULT_CANCELED;
	}
}
