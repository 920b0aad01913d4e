package app.nativelib;

import android.content.Context;

/**
 * Finds a native library file for one of the given ABIs.
 */
public interface LibraryLocator {
    ApkLibraryLocator.LibraryEntry findLibraryEntry(
            Context context,
            String[] abis,
            String name,
            LibraryObserver logger);
}
