/*
 * Callback for a picked time: a cancel flag plus epoch milliseconds, which shown callers set to 0
 * on cancel.
 */
package app.core;

public interface TimeCallback {

	public void onTimeSet(final boolean isCancelled, final long timeInMillis);
	
}
