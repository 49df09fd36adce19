// Stand-in for the wrapper library's utilities: exit kills the process like AppCtrl.stop does,
// and there is nothing to filter in package info here.
package com.buongiorno.wrapper.util;

import android.content.pm.PackageInfo;
import android.os.Process;

public class Utils {

	public static void exit(int code) {
		Process.killProcess(Process.myPid());
	}

	public static void filterPackageInfo(PackageInfo info) {
	}
}
