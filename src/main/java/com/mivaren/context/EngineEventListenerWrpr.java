/*
 * Adapts an EngineEventListener to SharedPtrWrpr by forwarding each OnEvent code, unchanged, to
 * the wrapped listener.
 */
package com.mivaren.context;

import com.mivaren.SharedPtrWrpr;

public class EngineEventListenerWrpr extends SharedPtrWrpr implements EngineEventListener {
    private final EngineEventListener lstnr;

    public EngineEventListenerWrpr(EngineEventListener l) {
        lstnr = l;
    }

    @Override
    public void OnEvent(int engEvent) {
        lstnr.OnEvent(engEvent);
    }
}
