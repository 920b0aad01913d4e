/*
 * Callback with one method for completion and one that receives the failure's Throwable.
 */
package app.nativelib;

public interface LibraryListener {
    void onComplete();
    void onError(Throwable error);
}
