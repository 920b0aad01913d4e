/*
 * Callback interface with one method that receives a boolean success flag.
 */
package app.core;

public interface BoolCallback {

	public void onResult(boolean success);
	
}
