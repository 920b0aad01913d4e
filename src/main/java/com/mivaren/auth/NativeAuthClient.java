/*
 * Wraps a native handle as an engine auth client: the first token update goes to native code with
 * the handle, which is then freed and set to zero, and finalize frees whatever handle value
 * remains.
 */
package com.mivaren.auth;

import com.mivaren.context.Diag;
import com.mivaren.context.Engine;

public class NativeAuthClient implements Engine.AuthClient {
    private static final String LOG_AREA = "NativeAuthClient";

    private long hndl;

    public NativeAuthClient(long hndl) {
        this.hndl = hndl;
    }

    @Override
    public void OnUpdateToken(int h, String token, String error) {
        Diag.d(LOG_AREA, "Calling into native OnToken callback!");
        NtvOnUpdateToken(hndl, h, token, error);
        NtvFree(hndl);
        hndl = 0;
    }

    @Override
    public void finalize() {
        NtvFree(hndl);
    }

    private native void NtvOnUpdateToken(long hndl, int h, String token, String error);
    private native void NtvFree(long hndl);
}
