package dfc.core.niocore;

import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.os.Bundle;
import android.view.KeyEvent;

import com.ideaworks3d.marmalade.LoaderActivity;
import com.jalrorel.game.ApplicationDemo;

import dfc.core.niocore.nativecallback.OnKeyDownNativeCallback;
import dfc.core.niocore.nativecallback.OnKeyUpNativeCallback;

/**
 * The running game activity: hands its lifecycle, sensor events and, while the game runs, key
 * presses to AppCtrl and the game thread, and runs ApplicationDemo with its lifecycle.
 */
public class GameActivity extends LoaderActivity implements SensorEventListener {
	protected AppCtrl appCtrl;
	protected ApplicationDemo applicationDemo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Each hook calls super first, then hands on to ApplicationDemo and then AppCtrl.
		super.onCreate(savedInstanceState);
		applicationDemo = new ApplicationDemo(this);
		applicationDemo.init();
		// AppCtrl is created after ApplicationDemo.init, so its onCreate runs with the demo
		// already set up.
		appCtrl = new AppCtrl(this);
		appCtrl.onCreate();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// ApplicationDemo starts before AppCtrl here, and it also stops first in onStop.
		applicationDemo.onStart();
		appCtrl.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		appCtrl.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		appCtrl.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		applicationDemo.onStop();
		appCtrl.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The demo is stopped before AppCtrl is destroyed.
		applicationDemo.stop();
		appCtrl.onDestroy();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		appCtrl.onWindowFocusChanged(hasFocus);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		appCtrl.onConfigurationChanged(newConfig);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While state is 1, every key goes to the game thread and is consumed, Back included, so
		// the activity never acts on it.
		if (appCtrl.state == 1) {
			GameThread.getInstance().addNativeCallback(new OnKeyDownNativeCallback(keyCode));
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Releases go the same way as presses, so the engine sees each press end.
		if (appCtrl.state == 1) {
			GameThread.getInstance().addNativeCallback(new OnKeyUpNativeCallback(keyCode));
			return true;
		}
		// The web page has no focus in touch mode, so its key listener gets Back from here.
		if (appCtrl.state == 2 && new NewsKeyListener(appCtrl).onKey(appCtrl.newsWebView, keyCode, event)) {
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// Sensor events reach AppCtrl on the thread that delivers them.
		appCtrl.onSensorChanged(event);
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		appCtrl.onAccuracyChanged(sensor, accuracy);
	}

	/**
	 * The key AppCtrl applies to the CAMPAIGN_STORY_FORMAT setting; this build ships no such
	 * setting, so there is no key: 0 leaves any text as it is.
	 */
	public int getComicsFormat() {
		return 0;
	}
}
