/*
 * Passes an error code, together with the stored native handle, to native code whenever Callback
 * is invoked.
 */
package com.mivaren.geo;

public class FenceMgrCallback {
	private final long hndl;
	
	public FenceMgrCallback(long hndl) {
		this.hndl = hndl;
	}
	
	public void Callback(int error) {
		NtvFencesCallback(hndl, error);
	}
	
	private native void NtvFencesCallback(long hndl, int error);
}
