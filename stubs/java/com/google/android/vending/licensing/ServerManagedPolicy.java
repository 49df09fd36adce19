// Stand-in for the Play licensing library's server-managed policy: it holds nothing, since the
// stand-in checker refuses every check without asking a policy.
package com.google.android.vending.licensing;

import android.content.Context;

public class ServerManagedPolicy implements Policy {

	public ServerManagedPolicy(Context context, Obfuscator obfuscator) {
	}
}
