package dfc.core.niocore;

import android.app.Activity;

/**
 * Looks up the app's string resources by name.
 */
public class StringResolver {
	private final Activity activity;

	public StringResolver(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Returns the string resource with this name, or null when there is none.
	 */
	public String get(String name) {
		// getIdentifier gives 0 for an unknown name. That case returns null instead of calling
		// getString, which would throw.
		int id = activity.getResources().getIdentifier(name, "string", activity.getPackageName());
		return id == 0 ? null : activity.getString(id);
	}
}
