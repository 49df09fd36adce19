// Stand-in for the Marmalade loader activity, the host program that starts the game's engine.
// It only keeps the running activity where the extensions look for it.
package com.ideaworks3d.marmalade;

import android.app.Activity;
import android.os.Bundle;

public class LoaderActivity extends Activity {
	public static LoaderActivity m_Activity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		m_Activity = this;
	}
}
