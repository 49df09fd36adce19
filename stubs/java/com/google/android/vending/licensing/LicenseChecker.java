// Stand-in for the Play licensing library's checker: there is no licence service here, so every
// check is refused at once (dontAllow with Policy.NOT_LICENSED).
package com.google.android.vending.licensing;

import android.content.Context;

public class LicenseChecker {

	public LicenseChecker(Context context, Policy policy, String publicKey) {
	}

	/**
	 * Answers on the caller's thread before returning; the library answers later, asynchronously.
	 */
	public synchronized void checkAccess(LicenseCheckerCallback callback) {
		callback.dontAllow(Policy.NOT_LICENSED);
	}
}
