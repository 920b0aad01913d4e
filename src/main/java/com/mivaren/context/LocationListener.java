package com.mivaren.context;

/**
 * Listener for the locations the engine records. RegisterFailed gets 1 when no engine is running.
 */
public interface LocationListener {
    void RegisterFailed(int error);
    void RegisterSucceeded();

    void OnLocationUpdated(Location location);
}
