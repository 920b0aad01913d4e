/*
 * Callback receiving a single int, which IntInputDialogListener sends for changed input.
 */
package app.core;

public interface IntValueCallback {

	public void onValue(int value);
	
}
