package dfc.core.niocore;

import dfc.core.niocore.billing.InAppBilling;
import dfc.core.niocore.nativecallback.NativeCallback;
import dfc.core.niocore.nativecallback.OnGameResumeNativeCallback;
import dfc.core.niocore.nativecallback.UpdatePurchaseTransactionNativeCallback;

import com.jalrorel.game.ApplicationDemo;

import java.util.ArrayList;

/**
 * The game loop. The engine is not thread safe, so everything the Java side hands it is queued
 * here and run in order on this thread, between engine frames.
 */
public class GameThread extends Thread implements InAppBilling.OnFinishTransactionListener {
	/**
	 * Sleep between loops, in ms: about 62 loops a second at most (1000 / 16), fewer as frames
	 * take longer.
	 */
	private static final long FRAME_TIME = 16;

	private static volatile GameThread instance;
	private static volatile int finishedReason = 0;
	private static volatile String finishedReasonDescription = null;

	private final ArrayList<NativeCallback> callbacks = new ArrayList<NativeCallback>();
	private volatile boolean paused = false;
	private volatile boolean exitRequested = false;
	private volatile boolean released = false;
	private volatile boolean running = false;

	public GameThread() {
		super("GameThread");
		// The newest thread is the instance; the reasons are reset so a new game does not start
		// with the last one's exit.
		instance = this;
		finishedReason = 0;
		finishedReasonDescription = null;
	}

	public static GameThread getInstance() {
		return instance;
	}

	/**
	 * Reasons as AppCtrl.finish reads them: 0 plain exit, 1 activation failed, 4 signature failed.
	 */
	public static int getFinishedReason() {
		return finishedReason;
	}

	/**
	 * The text the engine gave with its exit reason, or null when none.
	 */
	public static String getFinishedReasonDescription() {
		return finishedReasonDescription;
	}

	public void addNativeCallback(NativeCallback callback) {
		synchronized (callbacks) {
			callbacks.add(callback);
		}
	}

	/**
	 * Stops engine frames; queued callbacks still run.
	 */
	public void onPause() {
		paused = true;
	}

	public void onResume() {
		paused = false;
		addNativeCallback(new OnGameResumeNativeCallback());
	}

	public void requestExit(int reason) {
		requestExit(reason, null);
	}

	public void requestExit(int reason, String description) {
		finishedReason = reason;
		// Reason and text are written before the flag, so a loop that sees the flag reads both.
		finishedReasonDescription = description;
		exitRequested = true;
	}

	/**
	 * Ends the loop without an exit reason and without ending the game again.
	 */
	void release() {
		// Unlike requestExit, the loop then ends without AppCtrl.endGame.
		released = true;
	}

	/**
	 * True while the loop runs.
	 */
	boolean isRunning() {
		return running;
	}

	@Override
	public void run() {
		running = true;
		ApplicationDemo.startDemo();
		// While paused, callbacks and commands still run; only engine frames stop.
		while (!exitRequested && !released) {
			runCallbacks();
			ApplicationDemo.processCommands();
			// exitRequested is checked again, since a callback or command of this loop may have
			// asked to exit.
			if (!paused && !exitRequested && !nativeFrame()) {
				requestExit(0);
			}
			try {
				Thread.sleep(FRAME_TIME);
			} catch (InterruptedException e) {
				// An interrupt ends the loop; without a requested exit, endGame is not called.
				break;
			}
		}
		running = false;
		if (exitRequested) {
			AppCtrl.endGame();
		}
	}

	private void runCallbacks() {
		ArrayList<NativeCallback> pending;
		synchronized (callbacks) {
			if (callbacks.isEmpty()) {
				return;
			}
			// Copied and cleared under the lock, then run outside it. Callbacks may queue more,
			// and those run on the next loop.
			pending = new ArrayList<NativeCallback>(callbacks);
			callbacks.clear();
		}
		for (NativeCallback callback : pending) {
			callback.invoke();
		}
	}

	/**
	 * One engine frame; false when the engine wants the game to end.
	 */
	private native boolean nativeFrame();

	@Override
	public void onFinishTransaction(String prodId, String notificationId, int quantity, int state) {
		// Queued, so the purchase result reaches the engine on this thread.
		addNativeCallback(new UpdatePurchaseTransactionNativeCallback(prodId, quantity, state, notificationId));
	}
}
