// Stand-in for the Play licensing library's result callback (only the three answers the game
// handles).
package com.google.android.vending.licensing;

public interface LicenseCheckerCallback {

	public void allow(int reason);

	public void dontAllow(int reason);

	public void applicationError(int errorCode);
}
