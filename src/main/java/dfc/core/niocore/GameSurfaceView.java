/*
 * Draws nothing itself: it creates its GameThread up front but starts it only in start, and pause,
 * resume and release just forward to that thread. Each touch becomes a native callback with the
 * pointer id and truncated pixel coordinates, queued for the game thread to run between frames.
 */
package dfc.core.niocore;

import android.content.Context;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import dfc.core.niocore.nativecallback.OnTouchDownNativeCallback;
import dfc.core.niocore.nativecallback.OnTouchMoveNativeCallback;
import dfc.core.niocore.nativecallback.OnTouchUpNativeCallback;

/**
 * The view the engine draws on; it owns the game thread and hands touches to it.
 */
public class GameSurfaceView extends SurfaceView {
	public final GameThread renderView;

	public GameSurfaceView(Context context) {
		super(context);
		// Constructing a GameThread also makes it GameThread.getInstance and clears any earlier
		// exit reason.
		renderView = new GameThread();
		setFocusable(true);
		setFocusableInTouchMode(true);
	}

	public SurfaceHolder getSurfaceHolder() {
		return getHolder();
	}

	public void start() {
		renderView.start();
	}

	public void pause() {
		renderView.onPause();
	}

	public void resume() {
		renderView.onResume();
	}

	public void release() {
		renderView.release();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		System.setProperty("hardware.screen_width", Integer.toString(w));
		System.setProperty("hardware.screen_height", Integer.toString(h));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only down and up events use the action index; a move reports every pointer, so one
		// callback is queued per pointer.
		int index = event.getActionIndex();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_POINTER_DOWN:
			renderView.addNativeCallback(new OnTouchDownNativeCallback(event.getPointerId(index),
					(int) event.getX(index), (int) event.getY(index)));
			break;
		case MotionEvent.ACTION_MOVE:
			for (int i = 0; i < event.getPointerCount(); i++) {
				renderView.addNativeCallback(new OnTouchMoveNativeCallback(event.getPointerId(i),
						(int) event.getX(i), (int) event.getY(i)));
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP:
		// A cancel is queued as a touch up for the pointer at the action index.
		case MotionEvent.ACTION_CANCEL:
			renderView.addNativeCallback(new OnTouchUpNativeCallback(event.getPointerId(index),
					(int) event.getX(index), (int) event.getY(index)));
			break;
		default:
			break;
		}
		// Every touch is consumed, even actions left unhandled.
		return true;
	}
}
