/*
 * Callback that receives each change in whether the device is interactive.
 */
package com.mivaren.interactivity;

public interface InteractivityListener {
	void OnInteractivityChange(InteractivityInfo interactivityInfo);
}
