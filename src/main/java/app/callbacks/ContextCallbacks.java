/*
 * Contract for objects that are started and stopped with a given Context.
 */
package app.callbacks;

import android.content.Context;

public interface ContextCallbacks {
    void start(Context service);
    void stop(Context service);
}
