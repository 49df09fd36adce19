/*
 * Adapts the NokiaIAP singleton to IPurchaseManager in the same pattern as the Google Play
 * manager, but only on JELLY_BEAN or later. On older systems, start returns false, and stop and
 * activity-result forwarding do nothing. start needs no key and reads the product list from the
 * whole additionalParams string. Failed initialisation leaves the manager disabled. User-cancelled
 * errors are not reported to the listener.
 */
package com.jalrorel.abilling;

import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.jalrorel.sdk.android.AbstractActivityEventListener;
import com.jalrorel.sdk.android.HCApplication;
import com.jalrorel.sdk.nokia.NokiaIAP;

import java.util.Hashtable;

/**
 * Nokia Store Extension Service billing.
 */
public class NokiaPurchaseManager implements IPurchaseManager,
		NokiaIAP.StateListener {

	private IPurchaseEventListener purchaseEventListener = null;
	private boolean enabled = false;
	private static final boolean DEBUG = false;
	private static final byte[] S = { 0x70, 0x6c, 0x61, 0x63, 0x65, 0x68,
			0x6f, 0x6c, 0x64, 0x65, 0x72 };

	public NokiaPurchaseManager() {}
	
	@Override
	public boolean start(IPurchaseEventListener listener, String publicKey,
			String additionalParams) {
		
		boolean ret = false;
		// Below JELLY_BEAN, start returns false without logging, and enabled stays false.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			if (listener == null) {
				Log.e(this.getClass().getName(),
						"Start failed. listener == null");
			} else {
				if (additionalParams == null || additionalParams.length() == 0) {
					Log.e(this.getClass().getName(),
							"Possible error! need additionalParams!");
				}
				enabled = true;
				purchaseEventListener = listener;

				Hashtable<String, Boolean> htProducts = parseConsumables(additionalParams);
				try {
					// A false init result is turned into an exception so that both failure paths
					// reach the handler that clears enabled. The activity listener is only added
					// on success.
					if (!NokiaIAP.getInstance().init(htProducts,
							HCApplication.getInstance(), this, DEBUG)) {
						throw new Exception("N_B init err");
					}
					HCApplication.addListener(activityEventListener);
					ret = true;
				} catch (Exception e) {
					enabled = false;
					e.printStackTrace();
				}
			}
		}
		
		return ret;
	}

	@Override
	public void stop() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			try {
				NokiaIAP.getInstance().deinit();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The activity listener is removed even if deinit threw.
			HCApplication.removeListener(activityEventListener);
		}
	}

	@Override
	public boolean isStarted() {
		return enabled;
	}

	@Override
	public boolean addPurchase(String productId, int quantity,
			String transactionData) {
		boolean ret = false;
		if (!enabled) {
			Log.e(getClass().getName(), "addPurchase failed. not enabled!");
		} else if (productId != null && productId.length() > 0) {
			try {

				NokiaIAP.PurchaseResponseCode resp =  NokiaIAP.getInstance().purchase(productId);
				// Only the OK response counts as accepted. Any other code is logged, and false is
				// returned.
				if (resp == NokiaIAP.PurchaseResponseCode.OK) {
					ret = true;
				} else {
					Log.e(getClass().getName(), "NKPM error: " + resp);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return ret;
	}

	@Override
	public void finishTransaction(Object transaction) {
	}

	/*- StateListener --------------------------------------------------- -*/
	@Override
	public void onInited(boolean enabled) {
		this.enabled = enabled;
	}

	@Override
	public void onPurchase(String sku) {
		purchaseEventListener.handlePurchaseEvent(
				Const.ABILLING_TYPE_NOKIA, sku, 1,
				Const.ABILLING_PURCHASE_STATE_PURCHASED, null, null);
	}

	@Override
	public void onRefund(String sku) {
		purchaseEventListener.handlePurchaseEvent(
				Const.ABILLING_TYPE_NOKIA, sku, 1,
				Const.ABILLING_PURCHASE_STATE_REFUNDED, null, null);
	}

	@Override
	public void onError(String sku, NokiaIAP.Error error) {
		// A null error is still reported as FAILED. Only a cancel by the user is dropped silently.
		if (error == null || !error.isUserCanceled()) {
			purchaseEventListener.handlePurchaseEvent(
					Const.ABILLING_TYPE_NOKIA, sku, 1,
					Const.ABILLING_PURCHASE_STATE_FAILED, null, null);
		}
	}

	private final AbstractActivityEventListener activityEventListener = new AbstractActivityEventListener() {
		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				try {
					NokiaIAP.getInstance().onActivityResult(requestCode,
							resultCode, data);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
	};

	/**
	 * Parses params directly rather than a PRDCTS section. For example, "gold=1;sword=0" gives
	 * gold -> true and sword -> false. An entry with no '=' or with extra '=' signs is skipped.
	 */
	private final Hashtable<String, Boolean> parseConsumables(String params) {
		Hashtable<String, Boolean> ht = new Hashtable<String, Boolean>();
		if (params != null && params.length() > 0) {
			try {
				String[] products = params.split(";");
				for (String prod : products) {
					String[] entry = prod.split("=");
					if (entry != null && entry.length == 2 && entry[0] != null
							&& entry[0].length() > 0) {
						String item = entry[0];
						boolean isConsumable = false;
						try {
							isConsumable = ("1".equals(entry[1])) ? true
									: false;
						} catch (Exception e) {
						}
						ht.put(item, isConsumable);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return ht;
	}

}
