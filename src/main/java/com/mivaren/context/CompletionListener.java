package com.mivaren.context;

/**
 * Outcome of an engine operation: exactly one of OnSuccess or OnFail is called.
 */
public interface CompletionListener {
    void OnSuccess();

    /**
     * code is the engine's error code (4 means no engine is running), message its text.
     */
    void OnFail(int code, String message);
}
