// Stand-in for the Android support library (not served by any registry here): the permission
// check is done with the platform's own call.
package android.support.v4.content;

import android.content.Context;
import android.os.Process;

public class ContextCompat {

	public static int checkSelfPermission(Context context, String permission) {
		return context.checkPermission(permission, Process.myPid(), Process.myUid());
	}
}
