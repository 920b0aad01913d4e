package com.mivaren.context;

/**
 * Use this to manually set the {@link ActivityRate} attribute of a trip
 */
public enum ActivityRate {
    /**
     * The declaration order is the stored value (LOW=0, MEDIUM=1, HIGH=2), so new constants must
     * only be appended.
     */
    LOW, MEDIUM, HIGH
}
