/*
 * Defines the integer codes for purchase states and billing types that the purchase managers pass
 * to their listeners. It also has a helper that loads a key/value table from an app asset.
 */
package com.jalrorel.abilling;

import com.jalrorel.sdk.android.HCApplication;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Hashtable;

public class Const {
	
	public static final int ABILLING_PURCHASE_STATE_PURSCHASING	= 0;
	public static final int ABILLING_PURCHASE_STATE_PURCHASED	= 1;
	public static final int ABILLING_PURCHASE_STATE_FAILED		= 2;
	public static final int ABILLING_PURCHASE_STATE_RESTORED	= 3;
	public static final int ABILLING_PURCHASE_STATE_REFUNDED	= 4;
	public static final int ABILLING_PURCHASE_STATE_FAILED_VERIFY	= 5;

	public static final int ABILLING_TYPE_UNKNOWN	= 0;
	public static final int ABILLING_TYPE_SMS		= 1;
	public static final int ABILLING_TYPE_SAMSUNG	= 2;
	public static final int ABILLING_TYPE_AMAZON	= 3;
	public static final int ABILLING_TYPE_GOOGLEPLAY	= 4;
	public static final int ABILLING_TYPE_NOKIA	= 5;
	public static final int ABILLING_TYPE_OPENIAB = 6;

	/**
	 * Reads the asset as a series of modified-UTF strings until the stream reports nothing
	 * available. Each string is split at the first splitter: the key is the text before it, and
	 * the value starts two characters after it. So "name= Bob" with '=' gives "name" -> "Bob". Any
	 * failure ends reading and returns the entries read so far, including a string that has no
	 * splitter, because substring(0, -1) throws.
	 */
	public static Hashtable<String, String> loadStringManager(String resource, char splitter) {
		Hashtable<String, String> ht = new Hashtable<String, String>();

		DataInputStream dis = null;
		try {
			InputStream resourceStream = HCApplication.getInstance().getAssets().open(resource);
			dis = new DataInputStream(resourceStream);
			while (dis.available() > 0) {
				String nf = dis.readUTF();
				int iEq = nf.indexOf(splitter);
				ht.put(nf.substring(0, iEq), nf.substring(iEq + 2));
			}
		} catch (Exception e) {
		} finally {
			if (dis != null) {
				try {
					dis.close();
				} catch (Exception e) {
				}
			}
		}

		return ht;
	}
	
	public static void sleep(long mls) {
		try {
			Thread.sleep(10);
		} catch (Exception e2) {
		}
	}

}
