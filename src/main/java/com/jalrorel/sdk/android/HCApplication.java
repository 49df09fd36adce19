package com.jalrorel.sdk.android;

import android.content.Intent;
import android.os.Bundle;

import dfc.core.niocore.GameActivity;

import java.util.Vector;

/**
 * The running game activity as the SDK parts (billing) see it: they register here for the
 * activity results of the screens they start.
 */
public class HCApplication extends GameActivity {
	private static HCApplication instance;
	/**
	 * Static, so a listener stays registered across activities until removed.
	 */
	private static final Vector<AbstractActivityEventListener> listeners = new Vector<AbstractActivityEventListener>();

	public static HCApplication getInstance() {
		return instance;
	}

	public static void addListener(AbstractActivityEventListener listener) {
		listeners.add(listener);
	}

	public static void removeListener(AbstractActivityEventListener listener) {
		listeners.remove(listener);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate, so anything started during it can already reach getInstance.
		instance = this;
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Iterates over a copy, so a listener may remove itself inside its callback.
		for (AbstractActivityEventListener listener : new Vector<AbstractActivityEventListener>(listeners)) {
			listener.onActivityResult(requestCode, resultCode, data);
		}
	}
}
