/*
 * Holds the settings for one SMS purchase, parsed from a product id string made of
 * newline-separated key=value lines. parse matches each line against the KEY_ prefixes and stores
 * the rest of the line. isValid tells whether the fields needed to send the SMS and show the
 * confirm dialog are present. useOnlineConfirmation tells whether a confirmation id other than the
 * "-1" default was given.
 */
package com.jalrorel.abilling;

import android.util.Log;

import java.util.StringTokenizer;

public class SmsProductId {
    /**
     * Each key includes its '=', so a line's value is everything after the prefix, including any
     * further '=' characters. No key is a prefix of another, so the order of checks in parse does
     * not change which field a line fills.
     */
    static public final String KEY_SMS_NUMBER                           = "sms-number=";
    static public final String KEY_SMS_TEXT                             = "sms-text=";

    static public final String KEY_SMS_CONFIRM_ONLINE_ID                = "sms-confirm-online-id=";
    static public final String KEY_SMS_CONFIRM_ONLINE_CRC               = "sms-confirm-online-crc=";
    static public final String KEY_SMS_CONFIRM_ONLINE_URL               = "sms-confirm-online-url=";

    static public final String KEY_SMS_CONFIRM_ONLINE_FAIL_TEXT         = "sms-confirm-online-fail-text=";
    static public final String KEY_SMS_CONFIRM_ONLINE_CONN_FAIL_TEXT    = "sms-confirm-online-conn-fail-text=";
    static public final String KEY_SMS_CONFIRM_ONLINE_TRAY_AGAIN_TEXT   = "sms-confirm-online-try-again-text=";

    static public final String KEY_GUI_TITLE                            = "gui-title=";
    static public final String KEY_GUI_MESSAGE                          = "gui-message=";
    static public final String KEY_GUI_YESNO                            = "gui-yesno=";
    static public final String KEY_GUI_ERROR                            = "gui-error=";

    public String productId;

    public String smsNumber;
    public String smsText;

    /**
     * "-1" means no online confirmation. A line "sms-confirm-online-id=" with an empty value
     * enables it, since only null and "-1" disable it.
     */
    public String smsConfirmOnlineId       = "-1";
    public String smsConfirmOnlineCRC;
    public String smsConfirmOnlineURL;

    public String smsConfirmOnlineFailText;
    public String smsConfirmOnlineConnFailText;
    public String smsConfirmOnlineTryAgainText;

    public String guiTitle;
    public String guiMessage;
    /**
     * Button labels from a semicolon-separated value: index 0 is used for the positive button and
     * index 1 for the negative one.
     */
    public String[] guiYesNo;
    public String guiError;

    SmsProductId(String productId) {
        parse(productId);
    }

    boolean useOnlineConfirmation() {

        return smsConfirmOnlineId != null && !smsConfirmOnlineId.equals("-1");
    }

    /**
     * Tokens split only on '\n', and StringTokenizer skips empty lines, so a line ending in '\r'
     * keeps it in its value. A repeated key overwrites the earlier value, and unknown lines are
     * ignored. Example: "sms-number=123\nsms-text=BUY\ngui-yesno=Yes;No" sets smsNumber "123",
     * smsText "BUY" and guiYesNo {"Yes","No"}.
     */
    void parse(String prodId) {
        Log.v(getClass().getName(), "parse -->");

        this.productId = prodId;

        StringTokenizer tokenizer = new StringTokenizer(prodId, "\n");
        while(tokenizer.hasMoreTokens()) {
            String nextToken = tokenizer.nextToken();
            Log.v(getClass().getName(), "parse: " + nextToken);

            if(nextToken.startsWith(KEY_SMS_NUMBER)) {
                this.smsNumber = nextToken.substring(KEY_SMS_NUMBER.length());
                Log.v(getClass().getName(), this.smsNumber);
            }
            else if(nextToken.startsWith(KEY_SMS_TEXT)) {
                this.smsText = nextToken.substring(KEY_SMS_TEXT.length());
                Log.v(getClass().getName(), this.smsText);
            }
            else if(nextToken.startsWith(KEY_SMS_CONFIRM_ONLINE_ID)) {
                this.smsConfirmOnlineId = nextToken.substring(KEY_SMS_CONFIRM_ONLINE_ID.length());
                Log.v(getClass().getName(), this.smsConfirmOnlineId);
            }
            else if(nextToken.startsWith(KEY_SMS_CONFIRM_ONLINE_CRC)) {
                this.smsConfirmOnlineCRC = nextToken.substring(KEY_SMS_CONFIRM_ONLINE_CRC.length());
                Log.v(getClass().getName(), this.smsConfirmOnlineCRC);
            }
            else if(nextToken.startsWith(KEY_SMS_CONFIRM_ONLINE_URL)) {
                this.smsConfirmOnlineURL = nextToken.substring(KEY_SMS_CONFIRM_ONLINE_URL.length());
                Log.v(getClass().getName(), this.smsConfirmOnlineURL);
            }
            else if(nextToken.startsWith(KEY_SMS_CONFIRM_ONLINE_CONN_FAIL_TEXT)) {
                this.smsConfirmOnlineConnFailText = nextToken.substring(KEY_SMS_CONFIRM_ONLINE_CONN_FAIL_TEXT.length());
                Log.v(getClass().getName(), this.smsConfirmOnlineConnFailText);
            }
            else if(nextToken.startsWith(KEY_SMS_CONFIRM_ONLINE_FAIL_TEXT)) {
                this.smsConfirmOnlineFailText = nextToken.substring(KEY_SMS_CONFIRM_ONLINE_FAIL_TEXT.length());
                Log.v(getClass().getName(), this.smsConfirmOnlineFailText);
            }
            else if(nextToken.startsWith(KEY_SMS_CONFIRM_ONLINE_TRAY_AGAIN_TEXT)) {
                this.smsConfirmOnlineTryAgainText = nextToken.substring(KEY_SMS_CONFIRM_ONLINE_TRAY_AGAIN_TEXT.length());
                Log.v(getClass().getName(), this.smsConfirmOnlineTryAgainText);
            }
            else if(nextToken.startsWith(KEY_GUI_TITLE)) {
                this.guiTitle = nextToken.substring(KEY_GUI_TITLE.length());
                Log.v(getClass().getName(), this.guiTitle);
            }
            else if(nextToken.startsWith(KEY_GUI_MESSAGE)) {
                this.guiMessage = nextToken.substring(KEY_GUI_MESSAGE.length());
                Log.v(getClass().getName(), this.guiMessage);
            }
            else if(nextToken.startsWith(KEY_GUI_YESNO)) {
                String yesNo = nextToken.substring(KEY_GUI_YESNO.length());
                Log.v(getClass().getName(), yesNo);
                if(yesNo != null) {
                    // split drops trailing empty strings, so "Yes;" yields a single label; isValid
                    // requires at least two.
                    this.guiYesNo = yesNo.split(";");
                    Log.v(getClass().getName(), this.guiYesNo[0]);
                    Log.v(getClass().getName(), this.guiYesNo[1]);
                }
            }
            else if(nextToken.startsWith(KEY_GUI_ERROR)) {
                this.guiError = nextToken.substring(KEY_GUI_ERROR.length());
                Log.v(getClass().getName(), this.guiError);
            }
        }

        Log.v(getClass().getName(), "parse <--");
    }

    /**
     * Requires the id, number, text, title, message and error strings, plus at least two button
     * labels. The online confirmation id, CRC, URL and message texts are not checked, even when
     * useOnlineConfirmation is true.
     */
    boolean isValid() {

        return  productId != null
                && smsNumber != null
                && smsText != null
                && guiTitle != null
                && guiMessage != null
                && guiYesNo != null && guiYesNo.length > 1
                && guiError != null;
    }
}
