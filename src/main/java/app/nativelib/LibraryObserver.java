package app.nativelib;

/**
 * Receives the progress messages of a library lookup.
 */
public interface LibraryObserver {
    void log(String message);
}
