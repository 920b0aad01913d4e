/*
 * Forwards connectivity changes to native code, passing the stored handle. equals and hashCode
 * depend only on hndl, so a new wrapper built for the same handle can remove an earlier one from
 * ConnectivityMonitor's HashSet.
 */
package com.mivaren.connectivity;

public class ConnectivityNativeListener implements ConnectivityListener {
	public long hndl;
	
	public ConnectivityNativeListener(long hndl) {
		this.hndl = hndl;
	}

	private native void NativeOnChange(long hndl, ConnectivityInfo ci);

	public void OnChange(ConnectivityInfo ci) {
		NativeOnChange(hndl, ci);
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		
		if (o == null) {
			return false;
		}
		
		// Requires the exact class, so a subclass instance never equals a plain instance even when
		// the handles match.
		if (o.getClass() != this.getClass()) {
			return false;
		}
		
		ConnectivityNativeListener other = (ConnectivityNativeListener) o;
		
		return hndl == other.hndl;
	}

	@Override
	public int hashCode() {
		return Long.valueOf(hndl).hashCode();
	}
}
