/*
 * Callbacks reporting the outcome of an alarm registration and each event that matched an alarm
 * rule.
 */
package com.mivaren.context;

public interface TelematicsAlarmListener {
    // Register errors
    int NONE = 0;
    int ENGINE_NOT_STARTED = 1;

    void RegisterFailed(int error);
    void RegisterSucceeded();

    void OnEvent(TelematicsEvent event, TelematicsAlarmRule rule);
}
