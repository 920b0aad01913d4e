package com.mivaren.context;

/**
 * Receives the result of an engine query, or the failure code and message.
 */
public interface QueryHandler<T> {
    void Result(T result);

    void OnFail(int code, String message);
}
