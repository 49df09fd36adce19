package dfc.core.niocore.protection;

import dfc.core.niocore.ConfigLookup;

/**
 * Defense mode keeps the game's saved data when the game ends; the build turns it on with the
 * DEFENSE_MODE setting "1".
 */
public class DefenseMode {
	public static boolean isEnabled() {
		// The constant comes first, so a missing setting (null) reads as off. Only exactly "1"
		// turns it on.
		return "1".equals(ConfigLookup.get("DEFENSE_MODE"));
	}
}
