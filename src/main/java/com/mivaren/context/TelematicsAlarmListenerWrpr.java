/*
 * TelematicsAlarmListenerWrpr adapts a TelematicsAlarmListener to the SharedPtrWrpr base type and
 * forwards each callback unchanged to the wrapped listener.
 */
package com.mivaren.context;

import com.mivaren.SharedPtrWrpr;

public class TelematicsAlarmListenerWrpr extends SharedPtrWrpr implements TelematicsAlarmListener {
    /**
     * There is no null check here, so a null listener fails with NullPointerException on the first
     * callback.
     */
    private final TelematicsAlarmListener lstnr;
    public TelematicsAlarmListenerWrpr(TelematicsAlarmListener listener) {
        super();
        lstnr = listener;
    }

    @Override
    public void OnEvent(TelematicsEvent event, TelematicsAlarmRule rule) {
        lstnr.OnEvent(event, rule);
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
