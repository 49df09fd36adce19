/*
 * Counts down a stored counter in the shared settings table on each frame and reports when it has
 * run out.
 */
package com.jalrorel.game.protoxide;

import java.util.Hashtable;

public class ProtoxideIterator {
	public static boolean doFrame() {
		boolean isFinish = false;
		Hashtable<String, String> settings_ = dfc.core.niocore.AppCtrl.getHCSettings();
		String activationUrl = settings_.get(new String(dfc.core.niocore.Consts.kActivationUrl));
		if (activationUrl != null) {
			// The counter is stored under the activation URL value itself as the key.
			String countStr = settings_.get(activationUrl);
			if (countStr != null) {
				Integer count = Integer.valueOf(countStr);
				Integer decremented = count - 1;
				// With "3" the table gets "2" and false is returned; with "0" yeald is called,
				// true is returned and the value stays "0".
				if (count > 0) {
					settings_.put(activationUrl, decremented.toString());
				} else {
					dfc.core.niocore.AppCtrl.yeald();
					isFinish = true;
				}
			}
		}
		return isFinish;
	}	
}
