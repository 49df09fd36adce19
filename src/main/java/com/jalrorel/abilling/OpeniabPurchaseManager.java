/*
 * Adapts the OpenIAP billing singleton to the IPurchaseManager interface. start checks its
 * arguments, pulls a store id and a per-product consumable map out of additionalParams, then
 * initialises OpenIAP with this object as its state listener and routes activity results into
 * OpenIAP. OpenIAP later calls the StateListener methods: onInited updates the enabled flag, and
 * the purchase, refund, error and product-detail callbacks are forwarded to the listener that
 * start stored. The enabled flag is shared by start, onInited and addPurchase, and addPurchase
 * refuses work while it is false.
 */
package com.jalrorel.abilling;

import android.content.Intent;
import android.os.SystemClock;
import android.util.Log;

import com.jalrorel.sdk.android.AbstractActivityEventListener;
import com.jalrorel.sdk.android.HCApplication;
import com.jalrorel.sdk.openiab.OpenIAP;

import java.util.Hashtable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OpeniabPurchaseManager implements IPurchaseManager, OpenIAP.StateListener {
    private static final boolean DEBUG = false;
    /**
     * Log tag built from a fixed byte array when the class loads; every message also repeats it as
     * a prefix.
     */
    private static final String DEBUG_TAG = new String(new byte[]{ 79, 95, 73, 66, 95, 80, 117, 114, 99, 104, 97, 115, 101, 114 });
    private IPurchaseEventListener purchaseEventListener = null;
    /**
     * Written true by a successful start, false by start's failure path, and then overwritten by
     * onInited with the initialisation outcome.
     */
    private boolean enabled = false;
    /**
     * Forwards activity results received through HCApplication to OpenIAP. Exceptions are printed
     * and swallowed so they do not propagate into the activity's result handling. It is registered
     * in start and removed in stop.
     */
    private final AbstractActivityEventListener activityEventListener = new AbstractActivityEventListener() {

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {

            try {
                OpenIAP.getInstance().onActivityResult(requestCode, resultCode, data);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Returns true only when the billing key, listener and additionalParams are non-empty, a
     * STOREID value is found, and OpenIAP init and listener registration finish without throwing.
     * Every other path logs and returns false. Example: "STOREID--BEGINabcSTOREID--END
     * PRDCTS--BEGINx=1;y=0PRDCTS--END" gives storeId "abc" and consumables {x=true, y=false}.
     */
    @Override
    public boolean start(IPurchaseEventListener purchaseEventListener_, String billingKey, String additionalParams) {
        boolean result = false;
        if(billingKey == null || billingKey.length() == 0){

            Log.e(DEBUG_TAG, DEBUG_TAG + " Start failed. The billing key argument is EMPTY but OpenStore requires it");
        }
        else if(purchaseEventListener_ == null){

            Log.e(DEBUG_TAG, DEBUG_TAG + " Start failed. listener == null");
        }
        else if(additionalParams == null || additionalParams.length() == 0){

            Log.e(DEBUG_TAG, DEBUG_TAG + " Start failed! need additionalParams!");
        }
        else{

            final String sId = getParamValue(additionalParams, "STOREID");
            Log.v(DEBUG_TAG, DEBUG_TAG + " sId:'" + sId + "'");
            if(sId == null || sId.length() == 0){

                Log.e(DEBUG_TAG, DEBUG_TAG + " Start failed. storeId == null");
            }
            else {

                try {

                    // Stored before OpenIAP is initialised, because the forwarding callbacks below
                    // dereference it without a null check.
                    this.purchaseEventListener = purchaseEventListener_;

                    final Hashtable<String, Boolean> consumableFlags = parseConsumables(additionalParams);

                    final OpenIAP.Options options = new OpenIAP.Options();
                    options.storeId = sId;
                    options.consumableFlags = consumableFlags;
                    options.b64k = billingKey;
                    options.stateListener = this;

                    OpenIAP.getInstance().init(HCApplication.getInstance(),
                            options,
                            false);

                    HCApplication.addListener(activityEventListener);

                    SystemClock.sleep(10);

                    // Set optimistically here; onInited may later reset it to false if OpenIAP
                    // reports a failed initialisation.
                    enabled = true;
                    result = true;
                } catch (Exception e) {

                    Log.e(DEBUG_TAG, DEBUG_TAG + " Start failed. Exception: " + e);
                    e.printStackTrace();
                    // An exception from init or registration leaves the manager disabled, but the
                    // listener assigned above stays stored.
                    enabled = false;
                }
            }
        }

        return result;
    }

    /**
     * Deinitialises OpenIAP and unhooks activity results. enabled is left unchanged, since only
     * start and onInited write it.
     */
    @Override
    public void stop() {

        OpenIAP.getInstance().deinit();
        HCApplication.removeListener(activityEventListener);
    }

    @Override
    public boolean isStarted() {

        return enabled;
    }

    /**
     * true means only that OpenIAP accepted the purchase request. quantity is not passed on. A
     * null or empty productId returns false without logging, and a thrown exception also gives
     * false.
     */
    @Override
    public boolean addPurchase(String productId, int quantity, String purchaseId) {
        boolean result = false;
        if(!enabled) {
            Log.e(DEBUG_TAG, DEBUG_TAG + " addPurchase failed. not enabled!");
        }
        else if(productId != null && productId.length() > 0) {
            try {
                final OpenIAP.PurchaseResponseCode pvc = OpenIAP.getInstance().purchase(productId, purchaseId);
                if(pvc.isSuccess()) {
                    result = true;
                }
                else {
                    Log.e(DEBUG_TAG, DEBUG_TAG + " GPPM error: " + pvc);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    @Override
    public void finishTransaction(Object pendingTransaction) {
    }

    // ------------------------- OpenIAP.StateListener ---------------

    @Override
    public void onInited(boolean isSuccess) {

        Log.v(DEBUG_TAG, DEBUG_TAG + " ok-" + (isSuccess ? 1 : 0));
        // The initialisation outcome replaces the true written by start, so a failed init makes
        // later addPurchase calls fail.
        enabled = isSuccess;
    }

    @Override
    public void onPurchase(String sku, String purchaseId) {
        // Reports a count of 1 and null in the fifth argument, with OpenIAP's purchase id passed
        // last.
        purchaseEventListener.handlePurchaseEvent(Const.ABILLING_TYPE_OPENIAB, sku, 1,
                Const.ABILLING_PURCHASE_STATE_PURCHASED, null, purchaseId);
    }

    @Override
    public void onRefund(String sku) {
        purchaseEventListener.handlePurchaseEvent(Const.ABILLING_TYPE_OPENIAB,
                sku,
                1,
                Const.ABILLING_PURCHASE_STATE_REFUNDED,
                null,
                null);
    }

    /**
     * An error flagged as a failed online verification maps to FAILED_VERIFY. Any other error,
     * including a null one, maps to plain FAILED.
     */
    @Override
    public void onError(String sku, OpenIAP.Error error) {
        final int purchaseState = (error != null && error.isOnlineVerifyFailed())
                ? Const.ABILLING_PURCHASE_STATE_FAILED_VERIFY : Const.ABILLING_PURCHASE_STATE_FAILED;
        purchaseEventListener.handlePurchaseEvent(Const.ABILLING_TYPE_OPENIAB, sku, 1, purchaseState, null, null);
    }

    /**
     * Flattens the products into one string: four fields per product separated by __FDLM2014__,
     * each record ended by __RECDLM2014__. Null fields are written as empty and null entries are
     * skipped. Example: sku "a", price "1", null name, description "d" gives
     * "a__FDLM2014__1__FDLM2014____FDLM2014__d__RECDLM2014__". A null array sends an empty string.
     */
    @Override
    public void onGotSkuDetails(OpenIAP.ProductInfo[] productInfos) {
        String productDetailsText = "";
        if(productInfos != null) {
            for(int i=0; i<productInfos.length; ++i) {
                final OpenIAP.ProductInfo pi = productInfos[i];
                if(pi == null) {
                    continue;
                }

                productDetailsText += ((pi.sku == null)            ? "" : pi.sku          )               +"__FDLM2014__"
                                   +  ((pi.price == null)          ? "" : pi.price        )               +"__FDLM2014__"
                                   +  ((pi.name == null)           ? "" : pi.name         )               +"__FDLM2014__"
                                   +  ((pi.description == null)    ? "" : pi.description  )               +"__RECDLM2014__";
            }
        }

        purchaseEventListener.handleSkuDetails(Const.ABILLING_TYPE_OPENIAB, productDetailsText);
    }


    // ------------------------- convenience values parsing ---------------

    private final String getParamValue(final String str, final String paramName) {

        // Returns the text between NAME--BEGIN and NAME--END. The capture is greedy, so with
        // repeated markers it spans from the first BEGIN to the last END. Since '.' does not match
        // line breaks by default, a value containing a newline is not found. paramName is compiled
        // as a regex, and null inputs, no match or a regex error all give null.
        String result = null;
        if(str != null && str.length() > 0 && paramName != null && paramName.length() > 0) {
            try {
                final Pattern pattern = Pattern.compile(paramName + "--BEGIN(.*)" + paramName + "--END");
                final Matcher matcher = pattern.matcher(str);
                if(matcher.find()) {
                    result = matcher.group(1);
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Reads the PRDCTS value as semicolon-separated name=flag pairs, where exactly "1" means true
     * and anything else false. Entries without exactly one value part or with an empty name are
     * skipped, and a repeated name overwrites the earlier one. Example: "a=1;b;c=0;=1;d=" gives
     * {a=true, c=false}. An empty map is returned when PRDCTS is missing.
     */
    private final Hashtable<String, Boolean> parseConsumables(final String str) {

        final Hashtable<String, Boolean> consumableFlags = new Hashtable<String, Boolean>();
        final String strCM = getParamValue(str, "PRDCTS");
        if(strCM != null && strCM.length() > 0) {

            try {

                final String[] products = strCM.split(";");
                if(products != null && products.length > 0) {
                    for (String k : products) {
                        final String[] pv = k.split("=");
                        if(pv != null && pv.length == 2 && pv[0] != null && pv[0].length() > 0) {

                            boolean b = false;
                            try {
                                b = "1".equals(pv[1]);
                            } catch(Exception e) {}
                            consumableFlags.put(pv[0], b);
                        }
                    }
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        return consumableFlags;
    }
}
