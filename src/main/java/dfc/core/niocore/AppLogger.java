/*
 * Writes every message at verbose level under the single tag HCGame.
 */
package dfc.core.niocore;

import android.util.Log;

public class AppLogger {
	public static void log(String message) {
		Log.v("HCGame", message);
	}
}
