/*
 * TelematicsEventListenerWrpr adapts a TelematicsEventListener to the SharedPtrWrpr base type and
 * forwards each event and registration callback unchanged to the wrapped listener.
 */
package com.mivaren.context;

import com.mivaren.SharedPtrWrpr;

public class TelematicsEventListenerWrpr extends SharedPtrWrpr implements TelematicsEventListener {
    private final TelematicsEventListener lstnr;
    public TelematicsEventListenerWrpr(TelematicsEventListener listener) {
        super();
        lstnr = listener;
    }

    @Override
    public void OnEvent(TelematicsEvent event) {
        lstnr.OnEvent(event);
    }

    @Override
    public void RegisterFailed(int error) {
        lstnr.RegisterFailed(error);
    }

    @Override
    public void RegisterSucceeded() {
        lstnr.RegisterSucceeded();
    }
}
