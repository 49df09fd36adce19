// Stand-in part shared by the billing stand-ins (GooglePlayIAP, NokiaIAP, OpenIAP): the store's
// purchase screen. No store account here: a purchase's only answers are "not paid" and, when the
// player backs out, "cancelled"; nothing here reports a purchase as paid.
package com.jalrorel.sdk;

import android.app.Activity;
import android.content.Intent;

import java.util.concurrent.ConcurrentLinkedQueue;

public class PurchaseScreen {
	private final String action;
	private final int requestCode;
	private Activity activity = null;
	private final ConcurrentLinkedQueue<String> pendingSkus = new ConcurrentLinkedQueue<String>();

	public PurchaseScreen(String action, int requestCode) {
		this.action = action;
		this.requestCode = requestCode;
	}

	public void open(Activity activity) {
		this.activity = activity;
		pendingSkus.clear();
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
		pendingSkus.add(sku);
		return true;
	}

	/**
	 * The sku whose screen came back with this activity result, the earliest started first, or
	 * null when it is not one of this screen's.
	 */
	public String answer(int requestCode) {
		return requestCode == this.requestCode ? pendingSkus.poll() : null;
	}

	public static boolean isCancelled(int resultCode) {
		return resultCode == Activity.RESULT_CANCELED;
	}
}
