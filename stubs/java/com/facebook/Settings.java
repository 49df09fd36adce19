// Stand-in for the Facebook SDK's settings: only the debug logging behaviours, kept in a set and
// written to android.util.Log (tag "AppEvents").
package com.facebook;

import android.util.Log;

import java.util.EnumSet;
import java.util.Set;

public final class Settings {

	private static final Set<LoggingBehavior> loggingBehaviors = EnumSet.noneOf(LoggingBehavior.class);

	private Settings() {}

	public static void addLoggingBehavior(LoggingBehavior behavior) {
		synchronized (loggingBehaviors) {
			loggingBehaviors.add(behavior);
		}
		Log.i(AppEventsLogger.TAG, "logging behavior " + behavior.name());
	}
}
