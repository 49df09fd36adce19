// Stand-in for the Android support library (not served by any registry here): the permission
// request is done with the platform's own call.
package android.support.v4.app;

import android.app.Activity;
import android.os.Build;

public class ActivityCompat {

	public interface OnRequestPermissionsResultCallback {
		void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
	}

	public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
		// Below M this stub does nothing; the support library instead reports results to the
		// callback.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			activity.requestPermissions(permissions, requestCode);
		}
	}
}
