package dfc.core.niocore;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * The build's settings: the meta-data of the manifest's application element.
 */
public class ConfigLookup {
	private static Bundle metaData;

	/**
	 * Must run before get. Until then, or when the package is not found, get returns null for
	 * every key.
	 */
	public static void init(Activity activity) {
		try {
			metaData = activity.getPackageManager().getApplicationInfo(activity.getPackageName(),
					PackageManager.GET_META_DATA).metaData;
		} catch (PackageManager.NameNotFoundException e) {
			metaData = null;
		}
	}

	/**
	 * Returns the value as text (aapt stores "1" as a number), or null when the key is not set.
	 */
	public static String get(String key) {
		// toString gives numbers and booleans as text, so callers always get a String.
		Object value = metaData == null ? null : metaData.get(key);
		return value == null ? null : value.toString();
	}
}
