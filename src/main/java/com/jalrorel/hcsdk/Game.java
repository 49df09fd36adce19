package com.jalrorel.hcsdk;

import android.app.Activity;

/**
 * The running game activity, for the parts that have no other way to reach it (licensing).
 */
public class Game {
	private static Activity activity;

	/**
	 * Kept until the next call replaces it; nothing here clears it.
	 */
	public static void setActivity(Activity activity) {
		Game.activity = activity;
	}

	public static Activity getActivity() {
		return activity;
	}
}
