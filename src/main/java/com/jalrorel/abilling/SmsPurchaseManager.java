/*
 * Sells products by SMS. addPurchase parses the product id into an SmsProductId, shows a confirm
 * dialog on the UI thread, and on the positive button sends the message through SmsHandler with a
 * PurchaseInfo as metadata. SmsHandler reports to onMessageSendResult, which then does one of
 * three things: reports success, runs onlineConfirm to compare a value fetched from a URL with the
 * expected CRC, or shows an error and reports failure. Events go to the listener stored by start
 * as raw codes: type 1, with state 1 on success paths and state 2 on failure and cancel paths.
 */
package com.jalrorel.abilling;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;
import android.view.KeyEvent;

import com.jalrorel.sdk.android.HCApplication;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.GregorianCalendar;

public class SmsPurchaseManager implements SmsHandler.OnMessageSendResultListener,
                                                      IPurchaseManager                          {

    private IPurchaseEventListener purchaseEventListener;
    /**
     * Gates addPurchase and onMessageSendResult. start ignores the billing key and params and
     * always sets it.
     */
    private boolean isStarted = false;

    /**
     * Passed through SmsHandler as opaque metadata and returned in onMessageSendResult, carrying
     * the parsed product and the purchase id used in every later event.
     */
    private class PurchaseInfo {

        public final SmsProductId prodId;
        public String purchaseId;
        public int quantity;

        public PurchaseInfo(SmsProductId prodId, int quantity, String purchaseId) {
            this.prodId = prodId;
            this.quantity = quantity;
            this.purchaseId = purchaseId;
        }
    }

    @Override
    public boolean start(IPurchaseEventListener purchaseEventListener_,
                  String billingKey, String additionalParams) {

        purchaseEventListener = purchaseEventListener_;

        isStarted = true;

        return isStarted;
    }

    @Override
    public void stop() {

        isStarted = false;
    }

    @Override
    public boolean isStarted() {

        return isStarted;
    }

    /**
     * productId is the whole newline-separated SMS description that SmsProductId parses. The
     * method returns true as soon as the dialog is queued, before the user answers. It returns
     * false when the manager is stopped or the description lacks required fields.
     */
    @Override
    public boolean addPurchase(String productId, int quantity, String purchaseId) {

        boolean result = false;

        if (!isStarted) {
            Log.e(getClass().getName(), "Call addPurchase while Sms purchase manager is not started");
        } else {

            Log.e(getClass().getName(), "addPurchase prodId:\n" + productId + "\n\n");

            final SmsProductId smsProdId = new SmsProductId(productId);
            if( !smsProdId.isValid() ) {
                Log.e(getClass().getName(), "addPurchase prodId is not valid\n" + productId);
            } else {

                final Activity context = HCApplication.getInstance();
                context.runOnUiThread(new Runnable() {

                    public void run() {

                        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setTitle(smsProdId.guiTitle);
                        builder.setMessage(smsProdId.guiMessage).setCancelable(false)
                                .setOnKeyListener(new DialogInterface.OnKeyListener() {

                                    @Override
                                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

                                        // The search key is consumed on its first press so the
                                        // non-cancelable dialog ignores it; every other key passes
                                        // through.
                                        if (keyCode == KeyEvent.KEYCODE_SEARCH) {
                                            if (event.getRepeatCount() == 0) {

                                                return true;
                                            }
                                        }
                                        return false;
                                    }
                                })
                                .setPositiveButton(smsProdId.guiYesNo[0], new DialogInterface.OnClickListener() {

                                    public void onClick(DialogInterface dialog, int id) {

                                        // The purchase id becomes the current time in
                                        // milliseconds; addPurchase's purchaseId argument is not
                                        // used here.
                                        final PurchaseInfo pi = new PurchaseInfo(smsProdId, quantity,
                                                Long.toString(GregorianCalendar.getInstance().getTime().getTime()));
                                        // Non-blocking send: the return value is ignored, and the
                                        // outcome arrives later in onMessageSendResult with pi as
                                        // metadata.
                                        SmsHandler.sendMessage(context, smsProdId.smsNumber, smsProdId.smsText, SmsPurchaseManager.this, pi);

                                        dialog.dismiss();
                                    }
                                })
                                .setNegativeButton(smsProdId.guiYesNo[1], new DialogInterface.OnClickListener() {

                                    public void onClick(DialogInterface dialog, int id) {

                                        // Declining reports state 2 with a fresh millisecond
                                        // timestamp as the fifth argument. The send paths instead
                                        // pass pi.purchaseId there.
                                        purchaseEventListener.handlePurchaseEvent(1,
                                                smsProdId.productId,
                                                quantity,
                                                2,
                                                Long.toString(GregorianCalendar.getInstance().getTime().getTime()),
                                                null);
                                        dialog.dismiss();
                                    }
                                });

                        final AlertDialog alert = builder.create();
                        alert.show();
                    }
                });

                result = true;
            }
        }

        return result;
    };

    @Override
    public void finishTransaction(Object pendingTransaction) {
    }

    /**
     * metadata is cast to the PurchaseInfo built in addPurchase. Results that arrive after stop
     * are only logged, and no event is reported for them.
     */
    @Override
    public void onMessageSendResult(boolean result, Object metadata) {
        Log.e(getClass().getName(), "onMessageSendResult 0");
        if (!isStarted) {
            Log.w(getClass().getName(), "Get a purchase event notification on stopped purchase manager");
        } else {

            final PurchaseInfo pi = (PurchaseInfo) metadata;
            if (result) {
                if (pi.prodId.useOnlineConfirmation()) {
                    // With a confirmation id set, the success event is sent only after
                    // onlineConfirm matches the server's answer.
                    onlineConfirm(pi);
                } else {
                    Log.e(getClass().getName(), "onMessageSendResult 1");
                    purchaseEventListener.handlePurchaseEvent(1,
                            pi.prodId.productId,
                            pi.quantity,
                            1,
                            pi.purchaseId,
                            null);
                }
            } else {

                Log.e(getClass().getName(), "onMessageSendResult 2");
                showErrorDialog(pi.prodId.guiError);
                purchaseEventListener.handlePurchaseEvent(1,
                        pi.prodId.productId,
                        pi.quantity,
                        2,
                        pi.purchaseId,
                        null);
            }
        }
    }

    /**
     * Makes up to three attempts to fetch the URL and parse its body as a long equal to
     * smsConfirmOnlineCRC. On a match it reports state 1 and stops. If no attempt matched, a
     * dialog offers retry, which reruns this whole method, or cancel, which reports state 2. The
     * message uses the conn-fail text when the last attempt got no data and the fail text when
     * data came back unmatched, each followed by the try-again text.
     */
    void onlineConfirm(final PurchaseInfo pi) {

        final SmsProductId prodId = pi.prodId;
        int countOfAttempts = 3;
        boolean confirmed = false;
        String errorMessage = null;
        try {
            for (int i = 0; i < countOfAttempts; i++) {
                byte[] data = null;
                try {
                    data = onlineRequest(prodId.smsConfirmOnlineURL);
                    // Whitespace such as a trailing newline makes parseLong throw, so "123\n"
                    // counts as a failed attempt, as does a non-numeric CRC.
                    long serverCRC = Long.parseLong(new String(data));
                    long CRC = Long.parseLong(prodId.smsConfirmOnlineCRC);
                    Log.v(getClass().getName(), "Server CRC = " + serverCRC + "; CRC = " + CRC + ";");
                    if (serverCRC == CRC) {
                        try {
                            purchaseEventListener.handlePurchaseEvent(1,
                                    pi.prodId.productId,
                                    pi.quantity,
                                    1,
                                    pi.purchaseId,
                                    null);
                            confirmed = true;
                            break;
                        } catch (Exception e) {
                            confirmed = true;
                        }
                    }
                } catch (Exception e) {
                }

                if (data == null) {
                    errorMessage = prodId.smsConfirmOnlineConnFailText + " " + prodId.smsConfirmOnlineTryAgainText;
                } else {
                    errorMessage = prodId.smsConfirmOnlineFailText + " " + prodId.smsConfirmOnlineTryAgainText;
                }
            }

            if (!confirmed) {

                final HCApplication context = HCApplication.getInstance();
                final AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(prodId.guiTitle);
                builder.setMessage(errorMessage).setCancelable(false)
                        .setOnKeyListener(new DialogInterface.OnKeyListener() {


                            @Override
                            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

                                if (keyCode == KeyEvent.KEYCODE_SEARCH) {
                                    if (event.getRepeatCount() == 0) {

                                        return true;
                                    }
                                }
                                return false;
                            }
                        })
                        .setPositiveButton(prodId.guiYesNo[0], new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int id) {

                                // нужно повторить
                                dialog.dismiss();
                                onlineConfirm(pi);
                            }
                        })
                        .setNegativeButton(prodId.guiYesNo[1], new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int id) {

                                dialog.dismiss();
                                purchaseEventListener.handlePurchaseEvent(1,
                                        pi.prodId.productId,
                                        pi.quantity,
                                        2,
                                        pi.purchaseId,
                                        null);
                            }
                        });

                final AlertDialog alert = builder.create();
                alert.show();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Returns the body only for HTTP 200. Any other status, an IOException, or a null or malformed
     * URL gives null, which onlineConfirm treats as a connection failure. getResponseCode already
     * opens the connection, so the later connect call has no further effect.
     */
    byte[] onlineRequest(String url) {

        try {
            URL u = new URL(url);

            Log.v(getClass().getName(), "Performe http request ....");
            HttpURLConnection uc = (HttpURLConnection) u.openConnection();
            int responseCode = uc.getResponseCode();

            if (responseCode == HttpURLConnection.HTTP_OK) {

                Log.v(getClass().getName(), ".... responseCode = HTTP_OK");
                uc.connect();

                InputStream in = uc.getInputStream();
                int available = in.available();

                // Without a valid length the stream is read byte by byte
                if(available <= 0) {

                    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                    DataOutputStream out = new DataOutputStream(byteArrayOutputStream);

                    int writeData = -1;
                    while ((writeData = in.read()) >= 0) {
                        out.write(writeData);
                    }

                    return byteArrayOutputStream.toByteArray();
                } else if(available >=0 ) {

                    byte[] input = new byte[available];
                    in.read(input, 0, available);

                    return input;
                }

            } else {
                Log.v(getClass().getName(), ".... responseCode = ERROR");
            }
        } catch (IOException e) {
        }

        return null;
    }

    /**
     * Posts a single-button dialog to the UI thread, so callers on any thread can use it. The
     * button label is the fixed "Ok", not the product's labels.
     */
    void showErrorDialog(final String message) {

        final Activity context = HCApplication.getInstance();
        context.runOnUiThread(new Runnable() {

            public void run() {
                final AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage(message).setCancelable(false)
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int id) {

                                dialog.dismiss();
                            }
                        });

                final AlertDialog alert = builder.create();
                alert.show();
            }
        });
    }
}
