/*
 * Counts started activities under a lock to tell whether the app is in the foreground, remembers
 * the most recently resumed FragmentActivity, and notifies weakly held ContextCallbacks listeners
 * whenever the started count crosses zero. The framework drives all of this state through the
 * lifecycle callbacks that onCreate registers.
 */
package app.core;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import app.callbacks.ContextCallbacks;
import androidx.fragment.app.FragmentActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * An application that tracks active activities to determine if it is in foreground
 */
public class ForegroundTrackingApplication extends Application implements Application.ActivityLifecycleCallbacks {
    /**
     * Guards startedCount and the listener walk; currentActivity is updated outside it.
     */
    public final Object lock = new Object();
    public int startedCount = 0;
    public FragmentActivity currentActivity = null;
    /**
     * Held as weak references so a listener can be collected without unregistering; cleared
     * entries are skipped, not removed.
     */
    public final ArrayList<WeakReference<ContextCallbacks>> listeners = new ArrayList<>();

    @Override
    public void onCreate() {
        registerActivityLifecycleCallbacks(this);
        super.onCreate();
    }

    public boolean isInForeground() {
        synchronized (lock) {
            return startedCount > 0;
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {}

    @Override
    public void onActivityDestroyed(Activity activity) {}

    @Override
    public void onActivityPaused(Activity activity) {
        // Cleared only if the pausing activity is still the current one, so a late pause of an
        // older activity cannot wipe a newer resumed one.
        if (activity == currentActivity) {
            currentActivity = null;
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (activity instanceof FragmentActivity) {
            currentActivity = (FragmentActivity) activity;
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {}

    @Override
    public void onActivityStarted(Activity activity) {
        synchronized (lock) {
            // Post-increment: listeners fire only on the 0-to-1 transition, when the first
            // activity starts, and receive stop, walked from the last listener to the first.
            if (startedCount++ == 0) {
                int i = listeners.size();
                while (--i >= 0) {
                    final ContextCallbacks listener = listeners.get(i).get();
                    if (listener != null) {
                        listener.stop(this);
                    }
                }
            }
            activity.toString();
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        synchronized (lock) {
            // Pre-decrement: listeners get start only when the last started activity stops, taking
            // the count from 1 to 0.
            if (--startedCount == 0) {
                int i = listeners.size();
                while (--i >= 0) {
                    final ContextCallbacks listener = listeners.get(i).get();
                    if (listener != null) {
                        listener.start(this);
                    }
                }
            }
            activity.toString();
        }
    }

}
