/*
 * Starts a license check through Google Play licensing, Samsung Zirconia or a Nook broadcast
 * exchange, and reports the outcome to native code through licenseResult. The outcome arrives
 * later on a callback: 0 when access is allowed, 1 when refused, 2 to 8 for licensing application
 * errors. The checker and Zirconia objects are held in static fields so they stay reachable while
 * the check runs.
 */
package com.jalrorel.licensing;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.Settings;
import android.util.Log;

import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.ServerManagedPolicy;
import com.jalrorel.hcsdk.Game;
import com.samsung.zirconia.LicenseCheckListener;
import com.samsung.zirconia.Zirconia;

public class Licenser {

	public static native void licenseResult(int valid);

	public static void checkAndroidMarketLicense(String publicKey) {
		final byte[] salt = new byte[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
				0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };

		final Activity activity = Game.getActivity();

		String deviceId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);

		mChecker = new LicenseChecker(activity, new ServerManagedPolicy(activity, new AESObfuscator(salt,
				activity.getPackageName(), deviceId)), publicKey);

		mChecker.checkAccess(new MyLicenseCheckerCallback());
	}

	public static void checkSamsungLicense() {
		Log.v("Licenser.checkSamsungLicense", "-->");
		zirconia = new Zirconia(Game.getActivity());

		zirconia.setLicenseCheckListener(new MyLicenseCheckerCallback());
		zirconia.checkLicense(false, false);
		Log.v("Licenser.checkSamsungLicense", "<--");
	}

	public static void checkBnNLicense(String vendor) {
		Log.v("Licenser.checkBnNLicense", "-->");

		BnN_DRM.start(vendor);

		Log.v("Licenser.checkBnNLicense", "<--");
	}

	/**
	 * start registers this receiver for a response action suffixed with the activity's simple
	 * class name, then broadcasts a request carrying vendor as the EAN plus package and class
	 * names. intentFilter acts as a started flag, so repeated start calls do nothing until destroy
	 * clears it.
	 */
	private static final class BnN_DRM extends BroadcastReceiver {
		private static IntentFilter intentFilter = null;

		public static final void start(String vendor) {
			if (intentFilter == null) {
				Log.v("BnN_DRM", "start -->");

				final Activity activity = Game.getActivity();

				String intentFilterArg = "com.bn.nook.intent.action.APP_AUTHORIZATION_CHECK_RESPONSE"
						+ "." + getMainClass().getSimpleName();

				Log.v("BnN_DRM", "IntentFilterArg = " + intentFilterArg);

				intentFilter = new IntentFilter(intentFilterArg);
				activity.registerReceiver(new BnN_DRM(), intentFilter);

				String intentArg = "com.bn.nook.intent.action.APP_AUTHORIZATION_CHECK_REQUEST";
				Log.v("BnN_DRM", "IntentArg = " + intentArg);

				Intent intent = new Intent(intentArg);
				intent.putExtra("com.bn.nook.intent.extra.APP_EAN", vendor);
				intent.putExtra("com.bn.nook.intent.extra.APP_PACKAGE", getMainClass().getPackage().getName());
				intent.putExtra("com.bn.nook.intent.extra.APP_CLASS", getMainClass().getSimpleName());

				activity.sendBroadcast(intent);

				Log.v("BnN_DRM", "start <--");
			}
		}

		/**
		 * Uses the current activity's class, so the package sent is that class's Java package.
		 */
		private static Class<? extends Activity> getMainClass() {
			return (Class<? extends Activity>) Game.getActivity().getClass();
		}

		public static final void destroy() {
			if (intentFilter != null) {
				intentFilter = null;
			}
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			Log.v("BnN_DRM", "onReceive -->");
			// A missing or zero authorization extra is reported as 1, any nonzero value as 0.
			final int isAuth = intent.getIntExtra("com.bn.nook.intent.extra.APP_AUTHORIZATION", 0);
			final int fail = intent.getIntExtra("com.bn.nook.intent.extra.APP_AUTHORIZATION_FAILURE_REASON", 0);
			if (isAuth != 0) {
				Log.v("BnN_DRM.onReceive", "SUCCESS: licenseResult -->");
				licenseResult(0);
				Log.v("BnN_DRM.onReceive", "SUCCESS: licenseResult <--");
			} else {
				Log.v("BnN_DRM.onReceive", "FAILED: licenseResult -->");
				licenseResult(1);
				Log.v("BnN_DRM.onReceive", "FAILED: licenseResult <--");
			}
			Log.v("BnN_DRM", "onReceive <--");
		}

	}

	private static Zirconia zirconia;
	private static LicenseChecker mChecker;

	private static class MyLicenseCheckerCallback implements LicenseCheckerCallback, LicenseCheckListener {

		/**
		 * The three LVL callbacks skip reporting once the activity is finishing.
		 */
		public void allow(int reason) {
			Log.v("MyLicenseCheckerCallback", "allow");
			if (Game.getActivity().isFinishing()) {
				return;
			}
			Log.v("MyLicenseCheckerCallback.allow", "licenseResult -->");
			licenseResult(0);
			Log.v("MyLicenseCheckerCallback.allow", "licenseResult <--");
		}

		public void dontAllow(int reason) {
			Log.v("MyLicenseCheckerCallback", "dontAllow");
			if (Game.getActivity().isFinishing()) {
				return;
			}
			Log.v("MyLicenseCheckerCallback.dontAllow", "licenseResult -->");
			licenseResult(1);
			Log.v("MyLicenseCheckerCallback.dontAllow", "licenseResult <--");
		}

		public void applicationError(int errorCode) {
			Log.v("MyLicenseCheckerCallback", "applicationError");
			if (Game.getActivity().isFinishing()) {
				return;
			}
			Log.v("MyLicenseCheckerCallback.applicationError", "licenseResult --> errorCode = " + errorCode);
			// errorCode 1 gives 2, codes 2 to 6 give 3 to 7, and anything else gives 8; for
			// example 4 gives 5.
			int result = 2;
			if (errorCode != 1) {
				if (errorCode == 2) {
					result = 3;
				} else if (errorCode == 3) {
					result = 4;
				} else if (errorCode == 4) {
					result = 5;
				} else if (errorCode == 5) {
					result = 6;
				} else if (errorCode == 6) {
					result = 7;
				} else {
					result = 8;
				}
			}

			licenseResult(result);

			Log.v("MyLicenseCheckerCallback.applicationError", "licenseResult <-- " + result);
		}

		/**
		 * The Zirconia callbacks report without checking whether the activity is finishing.
		 */
		public void licenseCheckedAsValid() {
			Log.v("MyLicenseCheckerCallback.licenseCheckedAsValid", "licenseResult -->");
			licenseResult(0);
			Log.v("MyLicenseCheckerCallback.licenseCheckedAsValid", "licenseResult <--");
		}

		public void licenseCheckedAsInvalid() {
			Log.v("MyLicenseCheckerCallback.licenseCheckedAsInvalid", "licenseResult -->");
			licenseResult(1);
			Log.v("MyLicenseCheckerCallback.licenseCheckedAsInvalid", "licenseResult <--");
		}

	}
}
