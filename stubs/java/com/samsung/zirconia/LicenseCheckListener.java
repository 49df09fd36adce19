// Stand-in for the Samsung store licence checker's result listener.
package com.samsung.zirconia;

public interface LicenseCheckListener {

	public void licenseCheckedAsValid();

	public void licenseCheckedAsInvalid();
}
