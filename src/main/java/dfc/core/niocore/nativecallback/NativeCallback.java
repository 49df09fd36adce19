/*
 * Single-method hook for deferred work; the implementations here forward one event to native code.
 */
package dfc.core.niocore.nativecallback;

public interface NativeCallback {
	public void invoke();
}
