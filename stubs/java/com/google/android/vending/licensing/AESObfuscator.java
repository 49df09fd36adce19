// Stand-in for the Play licensing library's AES obfuscator: it does not encrypt anything,
// because nothing here calls its methods (the stand-in policy stores no licence data).
package com.google.android.vending.licensing;

public class AESObfuscator implements Obfuscator {

	public AESObfuscator(byte[] salt, String applicationId, String deviceId) {
	}
}
