package com.mivaren.context;

/**
 * Receives engine events as their EngineEvent type code.
 */
public interface EngineEventListener {
    void OnEvent(int type);
}
