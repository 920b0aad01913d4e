package com.mivaren.connectivity;

/**
 * The active network: its ConnectivityManager type and whether it is connected. The defaults, -1
 * and false, mean no active network.
 */
public class ConnectivityInfo {
	public int type = -1;
	public boolean connected = false;

	@Override
	public String toString() {
		return "ConnectivityInfo{type=" + type + ", connected=" + connected + "}";
	}
}
