// Stand-in for the Play licensing library's policy type: only the reason a refused check
// reports.
package com.google.android.vending.licensing;

public interface Policy {

	public static final int NOT_LICENSED = 1;
}
