// Stand-in for the Samsung store licence checker: there is no licence service here, so every
// check is refused at once (licenseCheckedAsInvalid).
package com.samsung.zirconia;

import android.content.Context;

public class Zirconia {

	private LicenseCheckListener listener = null;

	public Zirconia(Context context) {
	}

	public void setLicenseCheckListener(LicenseCheckListener listener) {
		this.listener = listener;
	}

	public void checkLicense(boolean checkOnline, boolean useCache) {
		if (listener != null) {
			listener.licenseCheckedAsInvalid();
		}
	}
}
