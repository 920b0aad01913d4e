/*
 * Listener interface that receives one int identifying the selected entry.
 */
package app.core;

public interface IntSelectionListener {

	public void onSelected(int which);
}
