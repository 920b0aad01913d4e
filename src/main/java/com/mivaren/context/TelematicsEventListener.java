package com.mivaren.context;

/**
 * Listener for telematics events. RegisterFailed gets 1 when no engine is running.
 */
public interface TelematicsEventListener {
    void RegisterFailed(int error);
    void RegisterSucceeded();

    void OnEvent(TelematicsEvent event);
}
