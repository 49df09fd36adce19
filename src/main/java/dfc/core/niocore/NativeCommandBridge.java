package dfc.core.niocore;

import dfc.core.niocore.nativecallback.NativeCallback;

/**
 * Text commands to the engine ("lang:xx", "exit", "purchase"), run on the game thread.
 */
public class NativeCommandBridge {

	public static boolean isActive() {
		GameThread thread = GameThread.getInstance();
		return thread != null && thread.isRunning();
	}

	/**
	 * The command is queued to run on the game thread rather than sent from the caller's thread.
	 * With no game thread, the command is silently dropped.
	 */
	public static void sendCommand(final String command) {
		GameThread thread = GameThread.getInstance();
		if (thread != null) {
			thread.addNativeCallback(new NativeCallback() {
				@Override
				public void invoke() {
					nativeSendCommand(command);
				}
			});
		}
	}

	private static native void nativeSendCommand(String command);
}
