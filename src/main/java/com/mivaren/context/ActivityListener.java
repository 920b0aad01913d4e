package com.mivaren.context;

/**
 * Listener for activity (drive) events. RegisterFailed gets 1 when no engine is running.
 */
public interface ActivityListener {
    void RegisterFailed(int error);
    void RegisterSucceeded();

    void OnEvent(ActivityEvent event);
}
