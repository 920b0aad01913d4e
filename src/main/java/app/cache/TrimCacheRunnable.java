/*
 * Empties a FileCache by trimming it to zero, then resets its total to zero.
 */
package app.cache;

public class TrimCacheRunnable implements Runnable {
    public final FileCache owner;

    public TrimCacheRunnable(FileCache ft) { owner = ft; }

    @Override
    public void run() {
        FileCache.trimToSize(owner, 0);
        owner.totalSize = 0;
    }
}
