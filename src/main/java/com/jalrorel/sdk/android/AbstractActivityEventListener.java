package com.jalrorel.sdk.android;

import android.content.Intent;

/**
 * Receives the activity results that HCApplication hands on; override what is needed.
 */
public abstract class AbstractActivityEventListener {
	/**
	 * Does nothing by default, so subclasses override only what they use.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
