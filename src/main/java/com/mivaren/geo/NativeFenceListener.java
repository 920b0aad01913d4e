/*
 * Wraps a native handle as a fence listener: OnEvent hands each FenceEvent and the handle to
 * native code, ordering comes from a native comparison, and finalization frees the native side.
 */
package com.mivaren.geo;

public class NativeFenceListener implements Comparable {
	@SuppressWarnings("unused")
	private static final String LOG_AREA = "NativeFenceListener";
	
	public int NONE = 0;
	public int ENGINE_NOT_STARTED = 1;
	
	private long handle;
	
	public NativeFenceListener(long d) { handle = d; }
	
	public void OnEvent(FenceEvent event) {
		NtvOnEvent(handle, event);
	}
	
	public void finalize() throws Throwable {
		super.finalize();
		FreeNative();
	}
	
	@Override
	public int compareTo(Object o) {
		// Any argument that is not a NativeFenceListener throws ClassCastException here.
		return NativeCompare((NativeFenceListener) o);
	}
	
	private native void FreeNative();
	private native int NativeCompare(NativeFenceListener other);
	private native void NtvOnEvent(long hndl, FenceEvent e);
}
