/*
 * Delivers HTTP results to native code: Call passes the status or error code, message, body and
 * headers with the stored handle, then releases the native side and clears the handle, and
 * finalize releases it again with whatever handle remains.
 */
package com.mivaren.http;

import java.util.List;
import java.util.Map;

public class NativeHttpCallback extends HttpCallback {
	@SuppressWarnings("unused")
	private static final String LOG_AREA = "NativeHTTPCallback";
	
	private long hndl;
	
	public NativeHttpCallback(long hndl) {
		this.hndl = hndl;
	}
	
	@Override
	public void Call(int code, String domain, String resp, Map<String, List<String>> rspHeaders) {
		NativeCallback(hndl, code, domain, resp, rspHeaders);
		// discard pointer to prevent double free
		NativeFreeCallback(hndl);
		hndl = 0;
	}

	@Override
	public void finalize() {
		// After Call has run, hndl is 0 here, so the native release receives a zero handle.
		NativeFreeCallback(hndl);
	}

	private native void NativeCallback(long hndl, int httpRspCode, String errDomain, String resp, Map<String, List<String>> rspHeaders);
	private native void NativeFreeCallback(long hndl);
}
