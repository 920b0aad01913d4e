package app.prefs;

/**
 * Common type for preference stores.
 */
public interface PreferenceStore {
}
