package app.core;

/**
 * Section, aka page, of the app
 */
public enum Section {
    /**
     * Declaration order fixes each ordinal; UNDEFINED has ordinal 0.
     */
    UNDEFINED,
    JOBLOGS,
    MESSAGES,
    SCORE,
    JOBS,
    TRIPS,
    STATUS,
    COLLECTOR,
    SETTINGS;
}
