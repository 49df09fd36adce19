/*
 * Invoking it calls the native game-resume handler; it holds no state.
 */
package dfc.core.niocore.nativecallback;

public class OnGameResumeNativeCallback implements NativeCallback {

	private native void onGameResume();
	@Override
	public void invoke() {
		onGameResume();
	}

}
