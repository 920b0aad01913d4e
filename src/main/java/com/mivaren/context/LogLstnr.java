package com.mivaren.context;

/**
 * Receives the engine's log lines, with the same arguments as ContextEngine.NtvLog.
 */
public interface LogLstnr {
    void OnLog(char level, String logArea, String message);
}
