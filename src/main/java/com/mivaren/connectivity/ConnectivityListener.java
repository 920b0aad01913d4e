/*
 * Single callback that receives a ConnectivityInfo describing the active network.
 */
package com.mivaren.connectivity;

public interface ConnectivityListener {
	void OnChange(ConnectivityInfo info);
}
