// Stand-in for the Play licensing library's obfuscator type: no methods, as nothing here
// stores licence data.
package com.google.android.vending.licensing;

public interface Obfuscator {
}
