/*
 * Filename filter that accepts a file only when its name starts with the given prefix,
 * case-sensitively; the directory argument plays no part.
 */
package app.nativelib;

import java.io.File;
import java.io.FilenameFilter;

/**
 * FilenameFilter which matches filenames with a prefix String.
 */
public class PrefixFilenameFilter implements FilenameFilter {

    public final String prefix;

    public PrefixFilenameFilter(LibraryObserver observer, String prefix) {
        this.prefix = prefix;
    }

    @Override
    public boolean accept(File dir, String filename) {
        return filename.startsWith(prefix);
    }
}
