package com.mivaren;

/**
 * Base of the listener wrappers handed to the native engine. The engine keeps its shared pointer
 * for the wrapper in comMivarenSharedPtrWpr, which only native code reads or writes.
 */
public abstract class SharedPtrWrpr {
    private long comMivarenSharedPtrWpr = 0;
}
