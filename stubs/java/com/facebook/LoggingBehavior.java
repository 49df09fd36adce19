// Stand-in for the Facebook SDK's debug logging categories (only the one the game turns on).
package com.facebook;

public enum LoggingBehavior {
	APP_EVENTS
}
