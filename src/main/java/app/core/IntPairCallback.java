/*
 * Callback interface notified with two integer ids when a pair changes.
 */
package app.core;

public interface IntPairCallback {

	public void onPairChanged(int id1, int id2);
}
