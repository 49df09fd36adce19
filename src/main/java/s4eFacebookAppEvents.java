/*
 * Wraps the Facebook AppEventsLogger for the Marmalade loader activity.
 * s4eFacebookAppEventsSetDefaultAppId must be called first: it stores the app id used by
 * activation and creates the logger that flush and logEvent use.
 */
import com.facebook.AppEventsLogger;
import com.facebook.LoggingBehavior;
import com.facebook.Settings;
import com.ideaworks3d.marmalade.LoaderActivity;

/**
 * Insttrument facebook App  events metric tracking service 
 * 
 */

class s4eFacebookAppEvents {
	String appId;
	AppEventsLogger appEventsLogger;

	public void s4eFacebookAppEventsSetDefaultAppId(String appId) {
		this.appId = appId;
        appEventsLogger = AppEventsLogger.newLogger(LoaderActivity.m_Activity, this.appId);
	}

	public void s4eFacebookAppEventsActivateApp() {
		AppEventsLogger.activateApp(LoaderActivity.m_Activity, appId);
	}

	public void s4eFacebookAppEventsEnableLogging() {
		Settings.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
	}
	
	public void s4eFacebookAppEventsFlush() {
		appEventsLogger.flush();
	}
	
	public void s4eFacebookAppEventsLogEvent(String event) {
		appEventsLogger.logEvent(event);
	}
	
}
