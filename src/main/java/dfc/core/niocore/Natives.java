package dfc.core.niocore;

/**
 * The engine's entry points that are not tied to one callback, and the AppCtrl the engine-driven
 * controls (nativeinput) build their views with.
 */
public class Natives {

	/**
	 * Volatile, so a controller set by init on one thread is seen by the engine-driven controls
	 * reading it on another.
	 */
	public static volatile AppCtrl gameAppCtrl;

	public static void init(AppCtrl appCtrl) {
		gameAppCtrl = appCtrl;
	}

	public static native void processExit();

	public static native void RegisterError(String error);

	public static native int setUserFlag();

	/**
	 * Tells the engine that the dialog with this id has gone.
	 */
	public static native void removeDialog(int dialogId);
}
