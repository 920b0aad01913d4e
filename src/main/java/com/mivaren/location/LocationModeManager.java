/*
 * Maps the system location mode setting to a LocationProvider and pushes it to listeners. The
 * receiver pushes only when a mode-change broadcast yields a value different from the last one it
 * delivered. register calls the new listener at once with the current mode, and registers this
 * object for MODE_CHANGED_ACTION when the set was empty. unregister unregisters the receiver and
 * forgets the cached value once the set empties. The lock guards the listener set.
 */
package com.mivaren.location;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.provider.Settings;

import com.mivaren.context.Diag;

import java.util.HashSet;
import java.util.concurrent.locks.ReentrantLock;

public class LocationModeManager extends BroadcastReceiver {
    private static String LOG_AREA = "LocationModeManager";

    public enum LocationProvider {
        NONE,
        GPS_ONLY,
        NETWORK_ONLY,
        FULL
    }

    /**
     * Holds the last value delivered by onReceive; a null currentProvider means nothing has been
     * delivered since the receiver was last registered.
     */
    public class Provider {
        public LocationProvider provider;

        public Provider(LocationProvider provider) {
            this.provider = provider;
        }
    }

    private Context context;
    private LocationManager locationManager;
    private HashSet<LocationModeListener> listeners;
    private Provider currentProvider;
    private ReentrantLock lock = new ReentrantLock();

    public LocationModeManager(Context ctx) {
        context = ctx;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        listeners = new HashSet<LocationModeListener>();
    }

    /**
     * Values 0 to 3 map to the enum as the switch shows; any other value, or a missing setting,
     * leaves the result at NONE.
     */
    private LocationProvider provider() {
        LocationProvider provider = LocationProvider.NONE;
        try {
            int locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
            switch (locationMode) {
                case 3:
                    provider = LocationProvider.FULL;
                    break;
                case 2:
                    provider = LocationProvider.NETWORK_ONLY;
                    break;
                case 1:
                    provider = LocationProvider.GPS_ONLY;
                    break;
                case 0:
                    provider = LocationProvider.NONE;
                    break;
            }
        } catch(Settings.SettingNotFoundException e) {
            Diag.d(LOG_AREA, "SecurityException" + e);
        }
        Diag.i(LOG_AREA, "LocationModeUpdate provider:" + provider);
        return provider;
    }

    public void onReceive(Context ctx, Intent intent) {
        LocationProvider provider = provider();
        // Because the cache starts null, the first broadcast after registering always notifies,
        // even if the mode equals what register already reported.
        if(currentProvider == null || currentProvider.provider != provider) {
            lock.lock();
            for(LocationModeListener listener : listeners) {
                listener.onLocationModeUpdate(provider);
            }
            lock.unlock();
            currentProvider = new Provider(provider);
        }
    }

    public void register(LocationModeListener listener) {
        // This first callback happens outside the lock, before the listener joins the set.
        listener.onLocationModeUpdate(provider());

        lock.lock();
        // The receiver is registered only on the transition from no listeners to one.
        if (listeners.isEmpty()) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(LocationManager.MODE_CHANGED_ACTION);
            context.registerReceiver(this, filter);
        }
        listeners.add(listener);
        lock.unlock();
    }

    public void unregister(LocationModeListener listener) {
        lock.lock();
        listeners.remove(listener);
        if (listeners.isEmpty()) {
            context.unregisterReceiver(this);
            // Clearing the cache makes the next broadcast after re-registering notify
            // unconditionally.
            currentProvider = null;
        }
        lock.unlock();
    }

}
