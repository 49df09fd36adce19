// Stand-in for the Facebook app-events analytics SDK: nothing is sent anywhere; kept events go
// to android.util.Log (tag "AppEvents") when flushed.
package com.facebook;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppEventsLogger {

	static final String TAG = "AppEvents";

	// Events kept per app id until flushed.
	private static final Map<String, List<String>> pending = new HashMap<String, List<String>>();

	private final String appId;

	private AppEventsLogger(String appId) {
		this.appId = appId;
	}

	public static AppEventsLogger newLogger(Context context, String appId) {
		return new AppEventsLogger(appId);
	}

	public static void activateApp(Context context, String appId) {
		Log.i(TAG, "activateApp " + appId);
	}

	public void logEvent(String eventName) {
		synchronized (pending) {
			List<String> events = pending.get(appId);
			if (events == null) {
				events = new ArrayList<String>();
				pending.put(appId, events);
			}
			events.add(eventName);
		}
	}

	public void flush() {
		List<String> events;
		synchronized (pending) {
			events = pending.remove(appId);
		}
		if (events != null) {
			for (String event : events) {
				Log.i(TAG, appId + ": " + event);
			}
		}
	}
}
