/*
 * Sends a text message through SmsManager and tracks its sent status with a one-shot broadcast
 * receiver. sendSms registers a fresh receiver, splits the text into parts and gives every part
 * the same sent PendingIntent. onReceive counts successful part reports down and unregisters
 * itself once the status leaves STATUS_WAIT. One sendMessage overload polls that status until it
 * settles; the other attaches a listener and metadata that onReceive hands back.
 */
package com.jalrorel.abilling;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;
import android.telephony.SmsManager;
import android.util.Log;

import com.jalrorel.sdk.android.HCApplication;

import java.util.ArrayList;

public class SmsHandler extends BroadcastReceiver {

    public static final boolean SMS_ENABLED = true;

    public static final boolean isSupported() {

        return SMS_ENABLED;
    }

    /**
     * Shared by the PendingIntent and the IntentFilter; they must match for onReceive to run.
     */
    private static String ACTION_SENT = "SMS_SENT";

    private static final int STATUS_WAIT = 0;
    private static final int STATUS_OK = 1;
    private static final int STATUS_FAIL = 2; 

    public interface OnMessageSendResultListener {

        void onMessageSendResult(boolean result, Object metadata);
    }

    /**
     * Volatile because onReceive writes these on the thread delivering broadcasts, while
     * sendMessage reads status from the calling thread.
     */
    private volatile OnMessageSendResultListener resultListener = null;
    /**
     * Parts still awaiting an OK report, initialised from the part count that divideMessage
     * returns.
     */
    private volatile int parts2send = 0;
    private volatile int status = STATUS_WAIT;
    private volatile Object metadata = null;

    private SmsHandler() {
    }

    /**
     * Blocking variant: it sleeps in 40 ms steps with no timeout until onReceive settles the
     * status. If called on the thread that delivers this receiver's broadcasts (the main thread,
     * for a receiver registered without a handler), it never returns. The result is true only when
     * every part reported RESULT_OK.
     */
    public static boolean sendMessage(Context context, String smsNumber, String smsText) {

        boolean result = true;
        try {
            final SmsHandler sh = sendSms(context,smsNumber,smsText);
            // onReceive unregisters the receiver once the status is known
            while (sh.status == STATUS_WAIT) {

                SystemClock.sleep(40);
            }

            result = (sh.status == STATUS_OK ? true : false);
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }

    /**
     * Non-blocking variant: the returned value is the status at the moment right after sending.
     * The settled outcome reaches listener.onMessageSendResult together with the given metadata.
     */
    public static boolean sendMessage(Context context, String smsNumber, String smsText, OnMessageSendResultListener listener, Object metadata) {

        boolean result = true;
        try {
            final SmsHandler sh = sendSms(context,smsNumber,smsText);
            sh.setMetadata(metadata);
            sh.setMessageSendResultListener(listener);

            result = (sh.status == STATUS_OK ? true : false);
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }

    private void setMessageSendResultListener(OnMessageSendResultListener l) {

        resultListener = l;
    }

    private void setMetadata(Object o) {

        metadata = o;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        synchronized(this) {
            Log.e(getClass().getName(), "onReceive 0");
            // Each RESULT_OK report decrements the counter, and the status becomes OK when the
            // counter reaches zero. Any other result code fails the whole message at once.
            // Example: three parts need three OK reports, while an error on the second part
            // settles FAIL immediately.
            switch (getResultCode()) {
                case Activity.RESULT_OK:
                    if(--parts2send <= 0) {
                        status = STATUS_OK;
                    }
                    break;
                default: 
                    status = STATUS_FAIL;
                    break;
            }
            Log.e(getClass().getName(), "onReceive 0");

            // Once settled, the receiver unregisters itself, so it receives no later part reports
            // and the listener is called once.
            if(status != STATUS_WAIT) {
                // This is our Broadcast Receiver and it has nothing to do anymore
                context.unregisterReceiver(this);

                if(resultListener != null) {
                    Log.e(getClass().getName(), "onReceive 0");
                    resultListener.onMessageSendResult(status == STATUS_OK ? true : false, metadata);
                }
            }
        }
    }


    /**
     * The receiver is registered before sending so no sent report can be missed. The list holds
     * one intent per part, so the countdown in onReceive ends exactly at zero.
     */
    private static SmsHandler sendSms(Context context, String phoneNumber, String message)
    {
        final SmsHandler sh = new SmsHandler();

        context.registerReceiver(sh, new IntentFilter(ACTION_SENT));
        final PendingIntent broadcast = PendingIntent.getBroadcast(HCApplication.getInstance(),
              0,
              new Intent(ACTION_SENT),
              0);
        // Sending the text message
        final SmsManager sms = SmsManager.getDefault();

        final ArrayList<String> parts = sms.divideMessage(message);
        sh.parts2send = parts.size();

        final ArrayList<PendingIntent> brs = new ArrayList<PendingIntent>();
        for(int i=0; i<sh.parts2send; ++i) {
            brs.add(broadcast);
        }

        sms.sendMultipartTextMessage(phoneNumber, null, parts, brs, null);

        return sh;
    }
}
