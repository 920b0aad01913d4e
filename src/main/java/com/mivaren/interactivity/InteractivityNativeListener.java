/*
 * Forwards each interactivity change, together with its stored handle, to a native method.
 * Equality and hashing depend only on the handle, so two instances with the same handle count as
 * one entry in the monitor's HashSet.
 */
package com.mivaren.interactivity;

public class InteractivityNativeListener implements InteractivityListener
{
	public long hndl;
	
	public InteractivityNativeListener(long hndl)
	{
		this.hndl = hndl;
	}

	@Override
	public void OnInteractivityChange(final InteractivityInfo interactivityInfo) {
		NativeOnChange(this.hndl, interactivityInfo);
	}
	
	private native void NativeOnChange(long hndl, InteractivityInfo interactivityInfo);

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		InteractivityNativeListener other = (InteractivityNativeListener) obj;
		if (hndl != other.hndl)
			return false;
		return true;
	}

	@Override
	public int hashCode() {
		return Long.valueOf(hndl).hashCode();
	}

}
