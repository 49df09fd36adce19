/*
 * Adapts the GooglePlayIAP singleton to IPurchaseManager. start checks the key and listener, pulls
 * the verify URL, error text and product list out of the additionalParams string, and initialises
 * GooglePlayIAP with this object as its StateListener. Purchase requests go to GooglePlayIAP, and
 * its callbacks come back through the StateListener methods. Those methods turn them into
 * handlePurchaseEvent or handleSkuDetails calls tagged ABILLING_TYPE_GOOGLEPLAY. An activity
 * listener registered on HCApplication in start passes activity results to GooglePlayIAP, and stop
 * unregisters it.
 */
package com.jalrorel.abilling;

import android.content.Intent;
import android.os.SystemClock;
import android.util.Log;

import com.jalrorel.sdk.android.AbstractActivityEventListener;
import com.jalrorel.sdk.android.HCApplication;
import com.jalrorel.sdk.google.GooglePlayIAP;

import java.util.Hashtable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GooglePlayPurchaseManager implements IPurchaseManager,
		GooglePlayIAP.StateListener {

	private IPurchaseEventListener purchaseEventListener = null;
	private boolean enabled = false;
	private static final boolean DEBUG = false;
	private String strOVError = null;
	private static final byte[] S = { 0x70, 0x6c, 0x61, 0x63, 0x65, 0x68,
			0x6f, 0x6c, 0x64, 0x65, 0x72 };

	public GooglePlayPurchaseManager() {}
	
	@Override
	public boolean start(IPurchaseEventListener listener, String publicKey,
			String additionalParams) {
		boolean ret = false;
		// An empty key or a null listener returns false without changing any state. Missing
		// additionalParams only logs, and start goes on with null parsed values and an empty
		// product table.
		if (publicKey == null || publicKey.length() == 0) {
			Log.e(this.getClass().getName(),
					"Start failed. The billing key argument is EMPTY but GooglePlay requires it");
		} else {
			if (listener == null) {
				Log.e(this.getClass().getName(),
						"Start failed. listener == null");
			} else {
				if (additionalParams == null || additionalParams.length() == 0) {
					Log.e(this.getClass().getName(),
							"Possible error! need additionalParams!");
				}
				// enabled is set optimistically here. onInited later overwrites it with the result
				// that GooglePlayIAP reports.
				enabled = true;
				purchaseEventListener = listener;

				strOVError = parseOVErrorText(additionalParams);
				// vrf is null when the VRFYURL section is absent, and it is passed to init as is.
				String vrf = parseVerifyUrl(additionalParams);

				Hashtable<String, Boolean> htProducts = parseConsumables(additionalParams);

				GooglePlayIAP.getInstance().init(htProducts,
						HCApplication.getInstance(), publicKey, this, DEBUG,
						"232", vrf);
				HCApplication.addListener(activityEventListener);
				SystemClock.sleep(10);
				ret = true;
			}
		}
		return ret;
	}

	@Override
	public void stop() {
		GooglePlayIAP.getInstance().deinit();
		HCApplication.removeListener(activityEventListener);
	}

	@Override
	public boolean isStarted() {
		return enabled;
	}

	@Override
	public boolean addPurchase(String productId, int quantity,
			String transactionData) {
		boolean ret = false;

		// True only means that GooglePlayIAP accepted the request. The purchase outcome arrives
		// later through onPurchase or onError. A null or empty productId returns false without
		// logging.
		if (!enabled) {
			Log.e("GooglePlayPurchaseManager",
					"addPurchase failed. not enabled!");
		} else if (productId != null && productId.length() > 0) {

			try {
				GooglePlayIAP.PurchaseResponseCode resp = GooglePlayIAP
						.getInstance().purchase(productId, transactionData);
				if (resp.isSuccess()) {
					ret = true;
				} else {
					Log.e(getClass().getName(), "GPPM error: " + resp);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return ret;
	}

	@Override
	public void finishTransaction(Object transaction) {}

	/*- StateListener --------------------------------------------------- -*/
	@Override
	public void onInited(boolean enabled) {
		this.enabled = enabled;
	}

	@Override
	public void onPurchase(String sku, String OVpayload) {
		// Every callback uses purchaseEventListener, which is only set by a start that passed its
		// checks. The quantity is always reported as 1.
		purchaseEventListener.handlePurchaseEvent(
				Const.ABILLING_TYPE_GOOGLEPLAY, sku, 1,
				Const.ABILLING_PURCHASE_STATE_PURCHASED, null, OVpayload);
	}

	@Override
	public void onRefund(String sku) {
		purchaseEventListener.handlePurchaseEvent(
				Const.ABILLING_TYPE_GOOGLEPLAY, sku, 1,
				Const.ABILLING_PURCHASE_STATE_REFUNDED, null, null);
	}

	@Override
	public void onError(String sku, GooglePlayIAP.Error error) {
		// Any error, including a null one, is reported as FAILED. Only an error flagged as an
		// online-verify failure becomes FAILED_VERIFY.
		int purchase = Const.ABILLING_PURCHASE_STATE_FAILED;
		if (error != null) {
			if (error.isOnlineVerifyFailed()) {
				purchase = Const.ABILLING_PURCHASE_STATE_FAILED_VERIFY;
			}
		}
		purchaseEventListener.handlePurchaseEvent(
				Const.ABILLING_TYPE_GOOGLEPLAY, sku, 1, purchase,
				null, null);
	}

	@Override
	public void onGotSkuDetails(GooglePlayIAP.ProductInfo[] pd) {
		// Flattens the product details into one string. Each product's sku, price, name and
		// description are separated by __FDLM2014__, and each product ends with __RECDLM2014__.
		// Null fields become empty. For example, sku "coins", price "1.00", name "Coins" and a
		// null description give
		// "coins__FDLM2014__1.00__FDLM2014__Coins__FDLM2014____RECDLM2014__". A null array sends
		// an empty string.
		String strPrice = "";
		if (pd != null) {
			strPrice = "";
			for (int i = 0; i < pd.length; i++) {
				GooglePlayIAP.ProductInfo p = pd[i];
				if (p != null) {
					strPrice += "" + (p.sku == null ? "" : p.sku) + "__FDLM2014__";
					strPrice += "" + (p.price == null ? "" : p.price) + "__FDLM2014__";
					strPrice += "" + (p.name == null ? "" : p.name) + "__FDLM2014__";
					strPrice += "" + (p.description == null ? "" : p.description) + "__RECDLM2014__";
				}
			}
		}
		purchaseEventListener
				.handleSkuDetails(Const.ABILLING_TYPE_GOOGLEPLAY,
						strPrice);
	}

	private final AbstractActivityEventListener activityEventListener = new AbstractActivityEventListener() {
			@Override
			public void onActivityResult(int requestCode, int resultCode,
					Intent data) {
				try {
					GooglePlayIAP.getInstance().onActivityResult(requestCode,
							resultCode, data);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};

	private final String getParamValue(String params, String paramName) {
		String ret = null;
		if (params != null && params.length() > 0 && paramName != null
				&& paramName.length() > 0) {
			try {
				// Extracts the text between "<name>--BEGIN" and "<name>--END". For example,
				// "GID--BEGIN42GID--END" gives "42". The match is greedy and does not cross line
				// breaks. paramName is used as regex text without escaping. Null or empty inputs,
				// or no match, give null.
				Pattern p = Pattern.compile(paramName + "--BEGIN(.*)"
						+ paramName + "--END");
				Matcher m = p.matcher(params);
				if (m.find()) {
					ret = m.group(1);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return ret;
	}
	
	private final String parseGameId(String params) {
		return getParamValue(params, "GID");
	}
	
	private final String parseVerifyUrl(String params) {
		return getParamValue(params, "VRFYURL");
	}
	
	private final String parseOVErrorText(String params) {
		return getParamValue(params, "ONLN_VRF_ER");
	}

	/**
	 * The PRDCTS section holds ';'-separated "id=flag" pairs, and only the flag "1" marks a
	 * product as consumable. "gold=1;sword=0;shield" gives gold -> true and sword -> false. shield
	 * is dropped, as is any entry with more than one '='.
	 */
	private final Hashtable<String, Boolean> parseConsumables(String params) {
		Hashtable<String, Boolean> ht = new Hashtable<String, Boolean>();
		String productList = getParamValue(params, "PRDCTS");
		if (productList != null && productList.length() > 0) {
			try {
				String[] products = productList.split(";");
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
