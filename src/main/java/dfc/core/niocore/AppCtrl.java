/*
 * Runs an Android game activity: the constructor loads key/value settings from a bundled asset,
 * publishes device, package and configuration data as Java system properties and picks a starting
 * state, and the activity forwards its lifecycle, focus, configuration and sensor callbacks here,
 * where they branch on the volatile state field. When an archive name is configured, a splash with
 * a progress row, background download and load tasks, and a series of dialogs run before the game
 * starts; the render surface callback begins that path. Without an archive name, onStart starts
 * the game straight away. A single static instance backs the static entry points for timers,
 * language, the web view, screen-on and ending the game, and several of these post work to the UI
 * thread. stop() clears stored records, signals the native side and kills the process.
 */
package dfc.core.niocore;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.Environment;
import android.os.Handler;
import android.os.Process;
import android.provider.Settings.Secure;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalrorel.hcsdk.Game;

import dfc.core.niocore.egl.GlRenderer;
import dfc.core.niocore.nativecallback.OnForceGameCloseCallback;
import dfc.core.niocore.protection.ActivationErrorDialog;
import dfc.core.niocore.protection.DefenseMode;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Locale;
import java.util.NoSuchElementException;
import java.util.Timer;

public class AppCtrl implements SurfaceHolder.Callback{
	
	static {
		// Runs when the class is first initialized, so the native library is loaded before
		// Natives.init in onCreate or any other native call.
		System.loadLibrary("game");
	}
	
	/**
	 * Cached by the first equals call that receives a non-empty table; it is a value taken from
	 * that table and is reused as the key for every later table.
	 */
	private static Object hashKey = null;
	/**
	 * Written only through equals, resetDemo and helpUs; equals pre-increments it, so after
	 * resetDemo the next stored value is 1 and after helpUs it is 0.
	 */
	private static volatile long demoCounter = 0;
	
	volatile public Activity activity;
	GameSurfaceView gameView;
	/**
	 * Allocated with three entries in onCreate, then replaced by each event's own array in
	 * onSensorChanged and zeroed in place by stopAccelerometer.
	 */
	private float[] accelerometerValues;
	
	/**
	 * Rebuilt from scratch by loadHCSettings and handed out through the static getHCSettings.
	 */
	private volatile Hashtable hcSettings;

	private LinearLayout newsBar;
	private TextView newsTitle;
	private ImageView newsCloseButton;
	/**
	 * One Timer thread runs every GameTimerTask started by startTimer.
	 */
	private Timer timer;
	/**
	 * Kept so stopTimer can find a task by its id; a task is added before it is scheduled.
	 */
	private ArrayList<GameTimerTask> timerTasks;
	/**
	 * Set by stop so onDestroy does not repeat the shutdown.
	 */
	private boolean destroyed;
	private StringResolver stringResolver;
	/**
	 * Only one dialog is tracked: showDialog overwrites it and dismissDialog closes whichever one
	 * is stored.
	 */
	private Dialog currentDialog;
	private TextView progressPercentLabel;
	private TextView progressSizeLabel;

	String archivePath;
	/**
	 * Current download candidate; the empty string tells createConnectionWithArchive to build the
	 * candidate list and start from its first entry.
	 */
	String archiveUrl;
	ArchiveInfo archiveInfo;
	private String[] availableUrls;
	/**
	 * Index of the next candidate to move to; createConnectionWithArchive stops trying once it
	 * reaches 5.
	 */
	private int urlIndex;
	/**
	 * Set in the constructor; every static method except getLaunchActivity dereferences it without
	 * a check, so they need the constructor to have run.
	 */
	static AppCtrl instance;
	ResourceLoadTask resourceLoadTask;
	LinearLayout newsLayout;
	WebView newsWebView;
	ProgressBar progressBar;
	/**
	 * Set when the activity pauses while state is 0 and cleared on resume or when a download
	 * starts.
	 */
	boolean pausedWhileLoading;
	/**
	 * Read by onWindowFocusChanged, which starts the game on focus only while this is true and
	 * state is still 0.
	 */
	boolean startOnFocus = false;
	
	/**
	 * The constructor sets 5 or 0, onStart moves 5 to 4, startGame sets 1, showWebView sets 2 and
	 * finish sets 3.
	 */
	volatile int state;			// 0 - init;  1 - running;  2 - web view shown;  3 - finished;  4 - multi sampling request shown;  5 - multi sampling request pending
	
	/**
	 * Looks up id plus language suffix and falls back to the Russian string; for example
	 * "ms_request_yes" with "de" tries "ms_request_yes_de", then "ms_request_yes_ru". It returns
	 * null when neither key exists.
	 */
	private String getMultisamplingRequestString(String id, String langCode) {
		String s = stringResolver.get( id + "_" + langCode);
		if (s == null) {
			s = stringResolver.get( id + "_ru");
		}
		return s;
	}

	/**
	 * Persists the language to the private file "lang_android" as one writeUTF string, then always
	 * sends "lang:" plus the language to the native bridge, because any write error is swallowed.
	 */
	public static void changeLanguage(String language)
	{
		try
		{
			FileOutputStream fos = instance.activity.openFileOutput("lang_android", Context.MODE_PRIVATE);
			DataOutputStream out = new DataOutputStream(fos);
			out.writeUTF(language);
			out.close();
			fos.close();
		}
		catch (Exception e)
		{
		}
		
		NativeCommandBridge.sendCommand("lang:"+language);
	}
	
	/**
	 * Used by finish for end reasons that carry a description; both the key listener and the OK
	 * listener receive this controller.
	 */
	private void showErrorDialog(String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(message).setOnKeyListener(new ErrorDialogKeyListener(this));
        builder.setPositiveButton(getStringResource(new String(Consts.kOkId)), new ErrorDialogOkListener(this));

		AlertDialog alert = builder.create();
		alert.show();
    }
	
    private void showMultiSamplingDialog() {

		// The first two characters of the default locale string, for example "en" from "en_US".
		String languageCode = Locale.getDefault().toString().substring(0, 2);
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		// Not cancelable, so only the Yes and No buttons close it; both listeners receive this
		// controller.
		builder.setTitle(getMultisamplingRequestString("ms_request_header", languageCode)).setMessage(getMultisamplingRequestString("ms_request_message", languageCode)).setCancelable(false)
	    .setPositiveButton(getMultisamplingRequestString("ms_request_yes", languageCode), new MultiSamplingYesListener(this))
	    .setNegativeButton(getMultisamplingRequestString("ms_request_no", languageCode), new MultiSamplingNoListener(this));
	    AlertDialog alert = builder.create();
		alert.show();
    }
    
    /**
     * Maps ids 100 to 106 to their builders and shows the result at once. Callers pass one of
     * these ids, since any other id leaves currentDialog null before show is called.
     */
    protected void showDialog(int id) {
        currentDialog = null; 
        switch (id) {
        case 100:
        	currentDialog = createCheckingForUpdatesDialog();
        	break;
        case 101:
        	currentDialog = createNeedDownloadResourceDialog();
        	break;
        case 102:
        	currentDialog = createResourcesNotAvailableDialog();
        	break;
        case 103:
        	currentDialog = createConnectionFailedDialog();
        	break;
        case 104:
        	currentDialog = createWaitDialog();
        	break;
        case 105:
        	currentDialog = createDownloadFailedDialog();
        	break;
        case 106:
        	currentDialog = createCancelRequestDialog();
        	break;
        	
        default:
        	break;
        }
        currentDialog.show();
    }
    
    /**
     * The id is not used; the dialog from the last showDialog call is dismissed.
     */
    protected void dismissDialog(int id) {
    	currentDialog.dismiss();
    }
    
    private Dialog createCheckingForUpdatesDialog() {
    	String checkingMessage = getStringResource(new String(Consts.kCheckUpdatesId));
        // Built and shown by ProgressDialog.show in one call; the last argument is false here and
        // true in createWaitDialog, selecting whether the progress is indeterminate.
        Dialog dialog = ProgressDialog.show(activity, "", checkingMessage, false);
        Window window = dialog.getWindow();
        // Places the dialog window at the bottom of the screen.
        window.setGravity(Gravity.BOTTOM);
        return dialog;
    }
    
	private Dialog createWaitDialog() {
		String waitMessage = getStringResource(new String(Consts.kWaitRequestId));
        Dialog dialog = ProgressDialog.show(activity, "", waitMessage, true);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        return dialog;
	}
	
	/**
	 * Cancel confirmation: back-press cancelling is off, so keys go to the listener and the
	 * outcome comes from the Yes or No button.
	 */
	private Dialog createCancelRequestDialog ()
	{
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(getStringResource(new String(Consts.kCancelRequestId)));
        builder.setCancelable(false);
        builder.setOnKeyListener(new CancelRequestKeyListener(this));
        builder.setPositiveButton(getStringResource(new String(Consts.kYesId)), new CancelRequestYesListener(this));
        builder.setNegativeButton(getStringResource(new String(Consts.kNoId)), new CancelRequestNoListener(this));
        return builder.create();
	}
    
    private Dialog createNeedDownloadResourceDialog() {
    	AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(getStringResource(new String(Consts.kDownloadRequestHeaderId)));
        builder.setMessage(getStringResource(new String(Consts.kDownloadRequestId)));
        builder.setCancelable(false);
        builder.setOnKeyListener(new DownloadRequestKeyListener(this));
        builder.setPositiveButton(getStringResource(new String(Consts.kYesId)), new DownloadRequestYesListener(this));
        builder.setNegativeButton(getStringResource(new String(Consts.kNoId)), new DownloadRequestNoListener(this));
        return builder.create();
    }
    
    private Dialog createConnectionFailedDialog() {
    	AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(getStringResource(new String(Consts.kConnectionFailedId)));
        builder.setCancelable(false);
        builder.setOnKeyListener(new ConnectionFailedKeyListener(this));
        builder.setPositiveButton(getStringResource(new String(Consts.kRetryId)), new ConnectionFailedRetryListener(this));
        builder.setNegativeButton(getStringResource(new String(Consts.kExitId)), new ConnectionFailedExitListener(this));
        return builder.create();
    }

    /**
     * Walks the candidate URLs and returns the first connection that answers HTTP 200, already
     * open, with a 20 second connect timeout. Starting from an empty archiveUrl, it tries entries
     * 0, 1, 2 and 3 in turn: after each failure archiveUrl moves to availableUrls[urlIndex] until
     * urlIndex reaches 4, and the loop ends at 5. When init supplied a stored URL, urlIndex is 0
     * and availableUrls is null, so that URL is tried up to five times. Any exception while
     * opening counts as a failure for that attempt.
     */
    final HttpURLConnection createConnectionWithArchive() {
    	if (archiveUrl.length() == 0) {
    		initAvailableUrls();
    		archiveUrl = availableUrls[0];
    		urlIndex = 1;
    	}
    	while (urlIndex != 5) {
    		try {
    			HttpURLConnection connection = (HttpURLConnection) new URL(archiveUrl).openConnection();
    			connection.setConnectTimeout(20000);
    			if (connection.getResponseCode() == 200) {
    				AppLogger.log("DOWNLOAD URL mArchiveUrl=" + archiveUrl);
    				return connection;
    			}
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
    		// try the next candidate url
    		if (urlIndex != 4 && availableUrls != null) {
    			archiveUrl = availableUrls[urlIndex];
    		}
    		urlIndex++;
    	}
    	Log.v("DOWNLOAD URL", "mArchiveUrl=" + archiveUrl);
    	// Cleared after every candidate has failed, so the next call rebuilds the list and starts
    	// again from entry 0.
    	archiveUrl = "";
    	return null;
    }
    
    private Dialog createDownloadFailedDialog() {
    	AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(getStringResource(new String(Consts.kDownloadFailedId)));
        builder.setCancelable(false);
        builder.setOnKeyListener(new DownloadFailedKeyListener(this));
        builder.setPositiveButton(getStringResource(new String(Consts.kRetryId)), new DownloadFailedRetryListener(this));
        builder.setNegativeButton(getStringResource(new String(Consts.kExitId)), new DownloadFailedExitListener(this));
        return builder.create();
    }

	private Dialog createResourcesNotAvailableDialog() {
    	AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(getStringResource(new String(Consts.kNoResourcesId)));
        builder.setCancelable(false);
        builder.setOnKeyListener(new NoResourcesKeyListener(this));
        builder.setPositiveButton(getStringResource(new String(Consts.kRetryId)), new NoResourcesRetryListener(this));
        builder.setNegativeButton(getStringResource(new String(Consts.kExitId)), new NoResourcesExitListener(this));
        return builder.create();
    }
    
    /**
     * Deletes each entry directly inside files/rms and then the directory itself; it does nothing
     * while DefenseMode is enabled. stop calls it on every shutdown.
     */
    private void deleteRms() {
    	if (DefenseMode.isEnabled()) {
    		return;
    	}
		File rmsDir = new File(activity.getFilesDir() + "/rms");
    	if (rmsDir.exists()) {
    		String[] rmsFiles = rmsDir.list();
    		for (int i = 0; i < rmsFiles.length; i++) {
    			File file = new File(rmsDir.getAbsolutePath() + '/' + rmsFiles[i]);
    			file.delete();
    		}
    		rmsDir.delete();
    	}
    }
    
    /**
     * When the native bridge is active, it only sends "exit" and leaves teardown to the native
     * side. Otherwise it releases the view, sets state 3 and picks an outcome from the game
     * thread's finish reason: 0 closes the activity, 1 and 4 show the activation error dialog with
     * its flag false or true, and any other reason shows its description in an error dialog or
     * closes the activity when there is none.
     */
    final void finish() {
    	if (NativeCommandBridge.isActive()) {
			NativeCommandBridge.sendCommand("exit");
		} else {
			gameView.release();
			gameView = null;
			state = 3;
			
			if (GameThread.getFinishedReason() == 0) {
				activity.finish();
			} else if (GameThread.getFinishedReason() == 1) {
				
				ActivationErrorDialog errorDialog = new ActivationErrorDialog(activity, stringResolver, false);
				Log.e("HCGame","Activation failed");
				errorDialog.show();
			} else if( GameThread.getFinishedReason() == 4 ){
				
				ActivationErrorDialog errorDialog = new ActivationErrorDialog(activity, stringResolver, true);
				Log.e("HCGame","Signature failed");
				errorDialog.show();
				
			} else {
				
				String reasonDescription = GameThread.getFinishedReasonDescription();
				if (reasonDescription == null) {
					activity.finish();
				} else {
					showErrorDialog(reasonDescription);
				}
			}

		}
    }
    
    /**
     * Only on devices whose name contains "r800": the accelerometer is stopped while navigation is
     * shown and started when it is hidden. onResume applies the same rule.
     */
    public void onConfigurationChanged(Configuration newConfig) {
    	if (android.os.Build.DEVICE.toLowerCase().contains("r800")) {
	    	if (newConfig.navigationHidden == Configuration.NAVIGATIONHIDDEN_NO) {
	    		stopAccelerometer();
	    	} else if (newConfig.navigationHidden == Configuration.NAVIGATIONHIDDEN_YES) {
	    		startAccelerometer();
	    	}
    	}
    }
    
    public static Hashtable getHCSettings()
    {
    	return instance.hcSettings;
    }
    
	/**
	 * Can be called from any thread; the work is posted to the UI thread.
	 */
	public static void endGame()
	{
		instance.activity.runOnUiThread(new EndGameRunnable());
	}
	
    /**
     * Requests url with a 20 second connect timeout and, on HTTP 200, reads the first line of the
     * body and returns it parsed as a URL. A non-200 response returns the requested url unchanged.
     * An IOException, including a malformed URL or a missing first line (new URL(null) throws
     * MalformedURLException), returns the empty string.
     */
    private String getJalrorelResourcesUrl(String url) {
		URL actualUrl = null;
		HttpURLConnection hc = null;
		try {
			actualUrl = new URL(url);
			hc = (HttpURLConnection)actualUrl.openConnection();
			hc.setConnectTimeout(20000);
			if(hc.getResponseCode()== 200){
				hc.connect();
				InputStream is = hc.getInputStream();
				BufferedReader br = new BufferedReader(new InputStreamReader(is));
				String str = br.readLine();
				actualUrl = new URL(str);
				hc.disconnect();
			}
		}	catch (IOException e) {
			actualUrl = null;	
		}
		if (actualUrl != null) {
			return actualUrl.toString();
		}
		return "";
	}
    
	/**
	 * The result can be null; setSystemProperties then falls through to the next identifier
	 * candidate.
	 */
	public static String getDUI()
	{
		TelephonyManager mTelephonyMgr = (TelephonyManager)instance.activity.getSystemService( Context.TELEPHONY_SERVICE ); 
		return mTelephonyMgr.getDeviceId();
	}
   
	/**
	 * Reads res.dat as a sequence of writeUTF strings shaped "key: value". Each string is split at
	 * its first ':' and the character after the colon is skipped, so "lang: en" stores key "lang"
	 * and value "en". Any exception, such as a string without ':' where substring(0, -1) throws,
	 * ends the loop and keeps the entries read so far.
	 */
	private void loadHCSettings() 
	{	
		hcSettings = new Hashtable();
		DataInputStream dis = null;
		try
		{
			InputStream is = activity.getAssets().open("res.dat");
			dis =new DataInputStream( is );
			
			// available() serves as the end-of-data test for the asset stream.
			while (dis.available() > 0)
		    {
					String s = dis.readUTF();
					int idx = s.indexOf(':');
					String key = s.substring(0, idx);
					String value = s.substring(idx + 2);
					hcSettings.put( key, value );
			}
		} catch(Exception e) {
		} finally {
			if (dis != null) {
				try {
					dis.close();
				} catch (Exception ignoredExc) {
				}
			}
		}	
	
	}
	
    /**
     * Callable from any thread; the request is posted to the UI thread as an OpenUrlRunnable.
     */
    public static void openUrlInternally(final String fixedUrl, final boolean hideAutonomous, final boolean showCloseButton, final String title) {
		instance.activity.runOnUiThread(new OpenUrlRunnable(fixedUrl, hideAutonomous, showCloseButton, title));
	}


	/**
	 * Builds, once in onCreate, a vertical layout with a bar (a stretched title and a close icon)
	 * above a web view that fills the rest; showWebView reuses these views. JavaScript is enabled,
	 * and keys in the web view go to NewsKeyListener.
	 */
	private void createNewsView() {
		newsLayout = new LinearLayout(activity);
		newsLayout.setOrientation(LinearLayout.VERTICAL);
		newsWebView = new WebView(activity);
		newsWebView.getSettings().setJavaScriptEnabled(true);
		newsWebView.setOnKeyListener(new NewsKeyListener(this));
		newsBar = new LinearLayout(activity);
		newsBar.setBackgroundResource(android.R.drawable.bottom_bar);
		newsBar.setOrientation(LinearLayout.HORIZONTAL);

		newsTitle = new TextView(activity);
		newsTitle.setGravity(Gravity.CENTER_HORIZONTAL);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		params.weight = 1;
		params.gravity = Gravity.CENTER;
		newsBar.addView(newsTitle, params);

		newsCloseButton = new ImageView(activity);
		newsCloseButton.setImageResource(android.R.drawable.ic_delete);
		params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		newsCloseButton.setOnClickListener(new NewsCloseClickListener(this));

		params.gravity = Gravity.CENTER;
		newsBar.addView(newsCloseButton, params);
		newsLayout.addView(newsBar);

		params = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		params.weight = 1;
		newsLayout.addView(newsWebView, params);
	}

    /**
     * Pauses rendering, then sets up the bar: the close icon appears only when requested, and the
     * bar is hidden only when the title is empty and there is no close button. title must be
     * non-null. A new client carrying hideAutonomous is installed before each load.
     */
    final void showWebView (String fixedUrl, boolean hideAutonomous, boolean showCloseButton, String title) {
    	gameView.renderView.onPause();
    	newsCloseButton.setVisibility(showCloseButton ? View.VISIBLE : View.GONE);
    	newsBar.setVisibility(title.equals("") && !showCloseButton ? View.GONE : View.VISIBLE);
    	newsTitle.setText(title);
		newsWebView.setWebViewClient(new NewsWebViewClient(this, hideAutonomous));
		newsWebView.loadUrl(fixedUrl);
		state = 2;
    }
    
    /**
     * Publishes values that later code reads back through System.getProperty: init uses
     * hardware.sdcard.path and game.version, and initAvailableUrls uses the real screen size. It
     * runs once from the constructor.
     */
    private void setSystemProperties() {
    	Point screenSize = getScreenSize();
    	System.setProperty("hardware.screen.real_width", Integer.toString(screenSize.x));
    	System.setProperty("hardware.screen.real_height", Integer.toString(screenSize.y));
		System.setProperty("hardware.is_landscape", Boolean.toString(false));

    	System.setProperty("game.working_directory", activity.getFilesDir().getPath());
    	try {
    		ApplicationInfo info = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), 0);
    		String apkFullPath = info.sourceDir;
			System.setProperty("game.apk_full_path", apkFullPath );
			// For a source path such as "/data/app/x.apk", the name is "x.apk" and the directory
			// is "/data/app".
			System.setProperty("game.apk_name", apkFullPath.substring(apkFullPath.lastIndexOf('/') + 1));
			System.setProperty("game.apk_directory_path", apkFullPath.substring(0, apkFullPath.lastIndexOf('/')));
		} catch (Exception ex) {
			ex.printStackTrace();
		}
    	
		String sdcardPath = Environment.getExternalStorageDirectory().getAbsolutePath();
		System.setProperty("hardware.sdcard.path", sdcardPath);
		String archiveName = getStringResource(new String(Consts.kArchiveNameId));
		String appDirName = getStringResource(new String(Consts.kArchiveDirectoryId));
    	// With no archive name, resources are read from the APK itself; otherwise they are read
    	// from sdcard/appDir/archiveName, the same path init builds.
    	if (archiveName.length() == 0) {
    		System.setProperty("game.resources_path", System.getProperty("game.apk_name"));
    	} else {
    		System.setProperty("game.resources_path", sdcardPath + "/" + appDirName + "/" + archiveName);
    	}
    	System.setProperty("app.sdcard_path", sdcardPath + "/" + appDirName);
    	System.setProperty("system.country_code", Locale.getDefault().toString().substring(0, 2));
    	try{
    		TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
    		if (tm != null) {
    			System.setProperty("wireless.messaging.sms.smsc", tm.getSimOperator());
    		}
    	} catch (Exception exc) {
    	}
    	try {
    		PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
        	System.setProperty("game.version", info.versionName);
    	} catch (Exception ex) {
    		System.setProperty("game.version", "1.0");
    	}
    	// Identifier candidates in order: Wi-Fi MAC, telephony device id, ANDROID_ID, then an
    	// empty string. The first non-null one is used, and the last entry is non-null, so the
    	// property is always set.
    	ArrayList<String> uniqueIds = new ArrayList<String>(4);
    	WifiManager wifiServ = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
    	WifiInfo wifiInfo = wifiServ.getConnectionInfo();
    	uniqueIds.add(wifiInfo.getMacAddress());
    	uniqueIds.add(getDUI());
    	uniqueIds.add(Secure.getString(activity.getContentResolver(), Secure.ANDROID_ID));
    	uniqueIds.add("");

    	for (int i = 0; i < uniqueIds.size(); ++i) {
    		if (uniqueIds.get(i) != null) {
    			System.setProperty("hardware.unique_id", uniqueIds.get(i));
    			break;
    		}
    	}
    	
		// A missing TIMERS entry enables background timers with "1".
		String timers = ConfigLookup.get("TIMERS");
		 
		if (timers == null) {
			System.setProperty("game.enable_background_timers", "1");
		} else {
			System.setProperty("game.enable_background_timers", timers);
		}
		
		System.setProperty("active.flag", "0");
		
		// multisampling property
		boolean needMultiRequest = needMultiSamplingRequest();
		System.setProperty("hardware.multisampling", needMultiRequest ? "true" : "false");
		
		String serviceType = "empty";
		
		// Outside a binder transaction these return this process's own pid and uid, so the check
		// asks whether this app holds the billing permission: granted gives "googleplay",
		// otherwise "empty".
		int pid = Binder.getCallingPid();
		int uid = Binder.getCallingUid();
		
		if (activity.checkPermission("com.android.vending.BILLING", pid, uid) == PackageManager.PERMISSION_GRANTED)
		{
			serviceType = "googleplay";
		}
		else
		{
			serviceType = "empty";
		}
		
		System.setProperty("game.service.type", serviceType);
		
		String story_string_format = ConfigLookup.get("CAMPAIGN_STORY_FORMAT");
		
		if (story_string_format != null)
		{
			// Each byte of the configured value, taken in the platform default charset, is XORed
			// with the single byte from getComicsFormat; XORing again with the same byte restores
			// the input.
			byte[] buf = story_string_format.getBytes();
			byte xor_byte = (byte) ((GameActivity) activity).getComicsFormat();
			
			for (int j = 0; j < buf.length; ++j) {
				buf[j] ^= xor_byte;
			}
	
			story_string_format = new String(buf);
	
			System.setProperty("game.story.format", story_string_format);
		}
    }
    
    /**
     * With no archive name, only archivePath is cleared and onStart starts the game directly.
     * Otherwise it builds the SD card archive path, creates ArchiveInfo from the app version,
     * starts the URL search from its stored URL at index 0, and clears the candidate list. It
     * depends on setSystemProperties having run.
     */
    final void init() {
    	String archiveName = getStringResource(new String(Consts.kArchiveNameId));
		if (archiveName.length() == 0) {
			archivePath = "";
		} else {
			String sdcardPath = System.getProperty("hardware.sdcard.path");
			
			String appDirName = getStringResource(new String(Consts.kArchiveDirectoryId));
			archivePath = sdcardPath + "/" + appDirName + "/" + archiveName;
			
			String version = System.getProperty("game.version");
			String metaName = getStringResource(new String(Consts.kArchiveMetadataId));
			archiveInfo = new ArchiveInfo(version, appDirName, metaName);
			archiveUrl = archiveInfo.getArchiveUrl();
			urlIndex = 0;
			availableUrls = null;
		}
    }

    /**
     * Texture type comes from the renderer: PVRTC gives "pvrtc", ATITC gives "atitc", and anything
     * else stays "etc". The four slots rank candidates as resolution-specific before common, and
     * template-server URLs before default ones: 0 and 1 come from the template server, 2 and 3 are
     * defaults. The resolution is the matcher's result for the real screen size.
     */
    private void initAvailableUrls() {
    	String textureType = "etc";
    	switch (GlRenderer.getTextureType()) {
    	case TexturePvrtc:
    		textureType = "pvrtc";
    		break;
    	case TextureAtitc:
    		textureType = "atitc";
    		break;
    	case TextureNone:
    		textureType = "etc";
    		break;
    	default:
    		break;
    	}
    	availableUrls = new String[4];
    	int[] resolution = ResolutionMatcher.match(Integer.parseInt(System.getProperty("hardware.screen.real_width")),
    			Integer.parseInt(System.getProperty("hardware.screen.real_height")), activity);
    	int width = resolution[0];
    	int height = resolution[1];
    	initJalrorelUrls(width, height, textureType);
    	initDefaultUrls(width, height, textureType);
    }

    private void initDefaultUrls(int width, int height, String textureType) {
    	// "{type}" is filled first; the same URL then gets "{resolution}" as "common" for slot 3
    	// and as, for example, "800x480" for slot 2.
    	String url = getStringResource(new String(Consts.kArchiveDefaultUrlId)).replace("{type}", textureType);
    	availableUrls[3] = url.replace("{resolution}", "common");
    	availableUrls[2] = url.replace("{resolution}", width + "x" + height);
    }

    /**
     * Entries 0 and 1 are resolved through the template server; an empty template leaves them
     * empty, and an empty string is what getJalrorelResourcesUrl also returns on failure.
     */
    private void initJalrorelUrls(int width, int height, String textureType) {
    	String urlTemplate = getStringResource(new String(Consts.kArchiveUrlId));
    	if (urlTemplate.length() == 0) {
    		availableUrls[0] = "";
    		availableUrls[1] = "";
    	} else {
    		String url = urlTemplate.replace("{type}", textureType);
    		// These calls go over the network, one request per slot.
    		availableUrls[1] = getJalrorelResourcesUrl(url.replace("{resolution}", "common"));
    		String resolutionUrl = url.replace("{resolution}", width + "x" + height);
    		availableUrls[0] = getJalrorelResourcesUrl(resolutionUrl);
    	}
    }
    
    public static AppCtrl getInstance() {
    	return instance;
    }

    public static Activity getLaunchActivity() {
    	return instance == null ? null : instance.activity;
    }
	
	/**
	 * True only for the exact value "1"; a missing entry gives false.
	 */
	private boolean needMultiSamplingRequest() {
		String multiSampling = ConfigLookup.get("SHOW_MULTISAMPLING_REQUEST");
		return multiSampling != null && multiSampling.equals("1") ? true : false;
	}
	
    /**
     * The order matters: setupUi creates the progress views that the download task updates, and
     * init sets the archive fields before the task starts. Dialog 100 stays up while the task
     * runs.
     */
    public void downloadResources() {
    	setupUi();
    	init();

    	showDialog(100);
    	new ArchiveDownloadTask(this).execute();
    	pausedWhileLoading = false;
		startOnFocus = false;
    }
    
	/**
	 * A max of 1 makes the labels read "0 Kb / 1 Kb" and "0%" while dialog 104 is shown; the load
	 * task is kept in a field.
	 */
	final void runResourceLoading() {
    	progressBar.setProgress(0);
    	progressBar.setMax(1);
    	updateLabels();
    	showDialog(104);
    	resourceLoadTask = new ResourceLoadTask(this);
    	resourceLoadTask.execute();
    }
    
    /**
     * Shows the progress row with the bar from 0, sized to max Kb.
     */
    final void showProgress(int max) {
    	progressBar.setProgress(0);
    	progressBar.setMax(max);
    	updateLabels();
    	// View id 2 is the progress row from createProgressLayout, which starts INVISIBLE; setupUi
    	// must have installed it as content.
    	activity.findViewById(2).setVisibility(View.VISIBLE);
    }
    
    final void incrementProgressBy(int value) {
        // Callable from any thread; the increment is posted to the UI thread.
        activity.runOnUiThread(new ProgressIncrementRunnable(this, value));        
    }
    
    final void updateLabels() {
    	int progress = progressBar.getProgress();
    	int max = progressBar.getMax();
    	progressSizeLabel.setText(String.format("%d Kb / %d Kb", progress, max));
    	// Division in double before scaling: 512 of 2048 gives 25%, where integer division would
    	// give 0.
    	progressPercentLabel.setText(String.format("%d%%", (int) ((double) progress / max * 100.0)));
    }
    
    /**
     * The label colour comes from RESOURCE_LOADING_FONT_COLOR through Color.parseColor, which
     * throws unless the entry holds a colour string such as "#FFFFFF".
     */
    private LinearLayout createProgressLayout() {
    	LinearLayout progressLayout = new LinearLayout(activity);
    	progressLayout.setId(2);
    	LinearLayout.LayoutParams hlp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
    	hlp.gravity = Gravity.BOTTOM;
    	progressLayout.setLayoutParams(hlp);
    	progressLayout.setOrientation(LinearLayout.VERTICAL);
    	
    	TextView label = new TextView(activity);
    	String fontColor = ConfigLookup.get("RESOURCE_LOADING_FONT_COLOR");
		label.setText(getStringResource(new String(Consts.kLoadinResourceId)));
		label.setTextColor(Color.parseColor(fontColor));    	
		progressLayout.addView(label);
		
		progressBar = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
		progressBar.setPadding(0, 10, 0, 10);
    	progressLayout.addView(progressBar, hlp);
    	progressLayout.addView(createProgressInfoLayout());
    	progressLayout.setVisibility(View.INVISIBLE);
       	
    	return progressLayout;
    }
    
    private LinearLayout createProgressInfoLayout() {
    	LinearLayout progressLayout = new LinearLayout(activity);
    	progressLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
    	progressLayout.setOrientation(LinearLayout.HORIZONTAL);
    	String fontColor = ConfigLookup.get("RESOURCE_LOADING_FONT_COLOR");
    	progressPercentLabel = new TextView(activity);
    	// Placeholder texts; updateLabels replaces them before showProgress makes the row visible.
    	progressPercentLabel.setText("10%");
    	progressPercentLabel.setTextColor(Color.parseColor(fontColor));
    	progressLayout.addView(progressPercentLabel);
    	progressSizeLabel = new TextView(activity);
    	progressSizeLabel.setText("12334 Kb / 123456 Kb");
    	LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
    	llp.weight = 1;
    	progressSizeLabel.setGravity(Gravity.RIGHT);
    	progressSizeLabel.setTextColor(Color.parseColor(fontColor));
    	progressLayout.addView(progressSizeLabel, llp);
    	return progressLayout;
    } 
    
	/**
	 * Never returns null: a missing key gives "", so callers' length() == 0 checks cover both
	 * absent and empty entries.
	 */
	public String getStringResource(String name) {
		String result = stringResolver.get(name);
		return result != null ? result : "";
	}
	/**
	 * Returns the default display's width and height, which follow the current orientation.
	 */
	private Point getScreenSize() {
		Log.e("RESOLUTION TEST", "RESOLUTION START");
		Display display = activity.getWindowManager().getDefaultDisplay();
		try 
		{
			Method mGetRawW = Display.class.getMethod("getRawWidth");
			Method mGetRawH = Display.class.getMethod("getRawHeight");

			mGetRawH.invoke(display);
			mGetRawW.invoke(display);
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		
		// the raw size is only probed; the reported size is the display size
		Point screenSize = new Point(display.getWidth(), display.getHeight());

		Log.e("RESOLUTION TEST", "RESOLUTION END: SIZE: " + screenSize.x + " " + screenSize.y);
		return screenSize;
	}
    
    /**
     * Callable from any thread; the change is posted to the UI thread.
     */
    public static void keepScreenOn(final boolean keepOn) {
        instance.activity.runOnUiThread(new KeepScreenOnRunnable(keepOn));
    }
	
	public static void helpUs()
	{
		// Set to -1 so that the next equals call stores 0.
		demoCounter = -1;
		NativeCommandBridge.sendCommand("purchase");
	}
	
	public void resetDemo()
	{
		demoCounter = 0;
	}
	
	/**
	 * Returns the INFO config entry; getAccelerometerValues uses it as the package prefix for a
	 * class name.
	 */
	public static String getPackageName()
	{
		return ConfigLookup.get("INFO");
	}
	
	/**
	 * Not an equality test. On the first call that finds a value in the table, it caches that
	 * value as hashKey, then stores the pre-incremented demoCounter, boxed as a Long, under
	 * hashKey. It returns false, unless the argument is not a Hashtable or another exception
	 * occurs, in which case it returns Object's identity comparison.
	 */
	@Override
	public boolean equals(Object obj) 
	{
		boolean result = false;
		
		if (obj == null)
		{
			return result;
		}
		
		try 
		{
			if (hashKey == null)
			{
				try
				{
					hashKey = ((Hashtable)obj).elements().nextElement();
				} 
				catch(NoSuchElementException e) 
				{
					if (NativeCommandBridge.isActive())
					{
						Natives.RegisterError("No such element: trialLogicHTKey." + Natives.setUserFlag());
					}			
					// If no key is cached yet and the table is empty, nothing is stored and
					// hashKey stays null; the native side is told of the error only when the
					// bridge is active.
					return false;
				}
			}
				
			((Hashtable)obj).put(hashKey, ++demoCounter);
		} 
		catch (Exception e) 
		{
			result = super.equals(obj);
		}
		
		return result;
	}

	/**
	 * Before returning the current values, it joins ITERATOR and INVOKE as "ITERATOR/INVOKE",
	 * splits at the first '/', and invokes the no-argument static method INVOKE of class
	 * INFO.ITERATOR by reflection; for example, INFO "p", ITERATOR "A" and INVOKE "b" call
	 * p.A.b(). A missing entry becomes the text "null" through concatenation. Any failure requests
	 * a game exit with code 0, and the array is returned either way.
	 */
	public float[] getAccelerometerValues()
	{
		String iterator = ConfigLookup.get("ITERATOR");
		String invoke = ConfigLookup.get("INVOKE");
		String path = iterator + "/" + invoke;
		int index = path.indexOf('/');
		
		if (path != null)
		{
			try
			{
				String packName = AppCtrl.getPackageName();
				String className = packName + "." + path.substring(0, index);
				String methodName = path.substring(index + 1);
			
				Class cl = Class.forName(className);
				Method method = cl.getDeclaredMethod(methodName);
				method.invoke(null);
			}
			catch (Exception e)
			{
				e.printStackTrace();
				GameThread.getInstance().requestExit(0);
			}
		}
		
		return accelerometerValues;
	}

	/**
	 * Cancels and removes the first task with a matching id; an unknown id changes nothing.
	 */
	public static void stopTimer(int timerID)
	{
		for (int i = 0; i < instance.timerTasks.size(); ++i)
		{
			if (instance.timerTasks.get(i).getId() == timerID)
			{
				instance.timerTasks.get(i).cancel();
				instance.timerTasks.remove(i);
				break;
			}
		}
	}
	
	/**
	 * period is used both as the first delay and as the period in milliseconds; timerId is passed
	 * to the task.
	 */
	public static boolean startTimer(int timerId, int period)
	{
		// Timer.schedule rejects a negative delay or a period of zero or less with
		// IllegalArgumentException, and the task is already in timerTasks by then.
		GameTimerTask task = new GameTimerTask(instance, timerId);
			
		instance.timerTasks.add(task);
		
		instance.timer.schedule(task, period, period);
		
		return true;
	}

	public static void yeald()
	{
		// Queues a callback on the game thread rather than acting at once.
		GameThread.getInstance().addNativeCallback(new OnForceGameCloseCallback());
	}
	
	/**
	 * Null before onStart creates the view and after finish releases it.
	 */
	public SurfaceView getView() {
		return gameView;
	}
	
	/**
	 * Picks an asset by the display's longer side: 1024 or more gives hsplash, 800 or more gives
	 * msplash, anything less gives lsplash. For example, 854x480 gives msplash. Any exception
	 * returns null, which leaves the splash image empty.
	 */
	private BitmapDrawable loadSplash() {
    	BitmapDrawable res = null;
    	try {
    		Display display = activity.getWindowManager().getDefaultDisplay();
    		int maxDimension = Math.max(display.getWidth(), display.getHeight());
    		Bitmap b = null;
    		if (maxDimension >= 1024) {
    			b = BitmapFactory.decodeStream(activity.getAssets().open("hsplash.bmp"));
    		} else if (maxDimension >= 800) {
    			b = BitmapFactory.decodeStream(activity.getAssets().open("msplash.bmp"));
    		} else {
    			b = BitmapFactory.decodeStream(activity.getAssets().open("lsplash.bmp"));
    		}
			res = new BitmapDrawable(b);
    	} catch (Exception ex) {
    	}
    	return res;
    }
    
    /**
     * Replaces the content with a padded vertical layout (id 1) coloured by SPLASH_COLOR: the
     * splash image takes the spare height through weight 1 and the progress row sits below it. The
     * layout is focusable and requests focus so SplashKeyListener receives keys.
     */
    private void setupUi() {
    	LinearLayout layout = new LinearLayout(activity);
    	layout.setId(1);
    	LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
    	layout.setPadding(10, 10, 10, 10);
    	layout.setLayoutParams(lp);
    	layout.setOrientation(LinearLayout.VERTICAL);
    	
		layout.setBackgroundColor(Color.parseColor(ConfigLookup.get("SPLASH_COLOR")));
		
		ImageView splashIV = new ImageView(activity);
		splashIV.setImageDrawable(loadSplash());
		LinearLayout.LayoutParams splashLP = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		splashLP.weight = 1;
		splashLP.gravity = Gravity.CENTER;
		layout.addView(splashIV, splashLP);
		
	 	layout.addView(createProgressLayout());
	 	layout.setOnKeyListener(new SplashKeyListener(this));
 	    layout.setFocusable(true);
 	    layout.setFocusableInTouchMode(true);
 	    activity.setContentView(layout);
 	    layout.requestFocus();
    }
    
	/**
	 * Registers only while the property is not "true", so repeated resumes do not register twice.
	 * The activity must implement SensorEventListener. A device without an accelerometer makes
	 * registerListener return false, which records "false".
	 */
	private void startAccelerometer()
	{
		String flag = System.getProperty("hardware.has_accelerometer", "false");
		
		if (!flag.equals("true"))
		{
			SensorManager sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
			Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
			boolean accelerometerSupported = sensorManager.registerListener((SensorEventListener) activity, sensor, SensorManager.SENSOR_DELAY_GAME);
			
			if (!accelerometerSupported)
			{
				System.setProperty("hardware.has_accelerometer", Boolean.toString(false));
			}
			else
			{
				System.setProperty("hardware.has_accelerometer", Boolean.toString(true));
			}
		}
	}

	/**
	 * Unregisters the activity from every sensor and resets the property so the next start
	 * registers again. It zeroes whichever array accelerometerValues currently references.
	 */
	private void stopAccelerometer()
	{
		SensorManager sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
		sensorManager.unregisterListener((SensorEventListener) activity);
		
		System.setProperty("hardware.has_accelerometer", Boolean.toString(false));
		
		accelerometerValues[0] = 0;
		accelerometerValues[1] = 0;
		accelerometerValues[2] = 0;
	}
		
	public void onAccuracyChanged(Sensor arg0, int arg1) {
		
	}
	
	/**
	 * Keeps the event's own array and remaps it in place into screen axes by display rotation: 0
	 * negates x, 90 swaps x and y, 180 negates both, and 270 sets x to -y and y to the old x. For
	 * example, (1, 2) at 270 becomes (-2, 1). If the reflective getRotation call fails, rotation
	 * stays 0.
	 */
	@SuppressWarnings("deprecation")
	public void onSensorChanged(SensorEvent event) 
	{
		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) 
		{
			accelerometerValues = event.values;
			
			Display display = activity.getWindowManager().getDefaultDisplay();
			int rotation = 0;
			
			if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.ECLAIR_MR1) {
				rotation = display.getOrientation();
			} else {
				try {
					Method m = display.getClass().getMethod("getRotation");
					rotation = (Integer) m.invoke(display);
				} catch (Exception ex) {
				}
			}
			switch (rotation) {
			case Surface.ROTATION_0:
				accelerometerValues[0] = -accelerometerValues[0];
				break;
			case Surface.ROTATION_90:
			{
				float temp = accelerometerValues[0];				
				accelerometerValues[0] = accelerometerValues[1];
				accelerometerValues[1] = temp;
				break;
			}
			case Surface.ROTATION_180:
				accelerometerValues[0] = -accelerometerValues[0];
				accelerometerValues[1] = -accelerometerValues[1];
				break;
			case Surface.ROTATION_270:
			{
				float temp = accelerometerValues[0];				
				accelerometerValues[0] = -accelerometerValues[1];
				accelerometerValues[1] = temp;
				break;
			}
			}
		}
	}
	
	/**
	 * The accelerometer always stops. A running game is paused, and a pause during loading is
	 * recorded. When the activity is finishing, stop() ends the process.
	 */
	public void onPause() {
		AppLogger.log("On pause");
		stopAccelerometer();
		if (state == 1) {
			gameView.pause();
		} else if (state == 0) {
			pausedWhileLoading = true;
		}
    	
    	if (activity.isFinishing()) {
    		stop();
    	}
	}
	@SuppressWarnings("deprecation")
	public void onResume() {
		AppLogger.log("On resume");
		if (state == 1) {
			gameView.resume();
		} else if (state == 0) {
			pausedWhileLoading = false;
		}
		
		if (!android.os.Build.DEVICE.toLowerCase().contains("r800")) {
			startAccelerometer();
		} else if (activity.getResources().getConfiguration().navigationHidden == Configuration.NAVIGATIONHIDDEN_YES) {
			startAccelerometer();
		}
	}
	/**
	 * State 5 shows the multisampling dialog and moves to 4, so it appears once; while the state
	 * is 4 nothing else happens. Otherwise the game view is created once: with no archive name the
	 * game starts at once, and otherwise this controller waits for surfaceCreated.
	 */
	public void onStart() {
		if (state == 5) {
			showMultiSamplingDialog();
			state = 4;
		} else if (state != 4) {
			if (gameView == null) {
				gameView = new GameSurfaceView(activity);
				activity.setContentView(gameView);
				String archiveName = getStringResource(new String(Consts.kArchiveNameId));
				if (archiveName.length() == 0) {
					state = 1;
					startGame();
				} else {
					gameView.getSurfaceHolder().addCallback(this);
				}
			}
		}
	}
	/**
	 * Only a finishing activity triggers shutdown here; an ordinary stop keeps the process alive.
	 */
	public void onStop() {
		if (activity.isFinishing()) {
    		stop();
    	}
	}
	public void onDestroy() {
		if (!destroyed)
		{			
			stop();
		}
	}
	
	public void onCreate() {
		// Window flags and the no-title feature are set before any content view, which
		// requestWindowFeature requires.
		activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);			
		activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		createNewsView();
		Natives.init(this);
		
		// Allocated here, so stopAccelerometer and getAccelerometerValues need onCreate to have
		// run.
		accelerometerValues = new float[3];
	}
	
	/**
	 * Records are deleted and the native side told to exit before the flag is set; the last step
	 * kills this app's own process.
	 */
	public void stop() {
		deleteRms();
		Natives.processExit();

		destroyed = true;
		Process.killProcess(Process.myPid());
	}
	
	/**
	 * Runs equals on a new, empty table, then shows and starts the game view and marks the state
	 * as running.
	 */
	final void startGame() {
		equals(new Hashtable()); // stores the incremented demo counter in the table
		activity.setContentView( gameView );

		gameView.start();
		state = 1;
	}

	/**
	 * Only while still initializing, and only after startOnFocus has been set, does gaining or
	 * losing focus start the game.
	 */
	public void onWindowFocusChanged(boolean hasFocus) {	
		if (state == 0) {
			if ( startOnFocus ) {
				startGame();
			}
		}

	}
    
	/**
	 * Order matters: instance and stringResolver must exist before setSystemProperties, which
	 * calls getDUI and getStringResource. ConfigLookup.init must precede the ConfigLookup.get
	 * calls in setSystemProperties and needMultiSamplingRequest.
	 */
	public AppCtrl(Activity activity) {
		this.activity = activity;
		Game.setActivity(activity);
		timer = new Timer();
		timerTasks = new ArrayList<GameTimerTask>();
		destroyed = false;
		instance = this;
		stringResolver = new StringResolver(this.activity);
		ConfigLookup.init(this.activity);
		loadHCSettings();
		setSystemProperties();
		state = needMultiSamplingRequest() ? 5 : 0;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {

		// Multisampling is on only when MULTISAMPLING is exactly "1"; the renderer is bound to the
		// game view's holder.
		GlRenderer renderer = new GlRenderer();
		String multisampling = ConfigLookup.get("MULTISAMPLING");
		renderer.setMultisampling(multisampling != null && multisampling.equals("1"));
		renderer.setSurfaceHolder( getInstance().getView().getHolder() );
		renderer.init();

        // SurfaceCreatedRunnable runs one second later on the looper of the thread delivering this
        // callback.
        new Handler().postDelayed(new SurfaceCreatedRunnable(this), 1000);

		// Removing this callback makes the setup run once even if the surface is recreated.
		holder.removeCallback(this);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}
}
