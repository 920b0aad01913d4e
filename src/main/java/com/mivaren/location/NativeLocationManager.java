/*
 * Registers and unregisters NativeLocationListener objects with the fused location provider. Both
 * jobs are posted to a dedicated HandlerThread, so they run in posting order and off the caller's
 * thread. Listeners sit in a TreeSet ordered by the native comparison, guarded by the lock, and
 * the current mute state is pushed to each listener and to new ones as they join. When a request
 * fails, whether by throwing or through its task result, every known listener gets an unavailable
 * error sample.
 */
package com.mivaren.location;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;
import com.mivaren.capability.NativeDeviceCapabilityManager;
import com.mivaren.context.Diag;

import java.util.TreeSet;
import java.util.concurrent.locks.ReentrantLock;

public class NativeLocationManager {
    private static final String LOG_AREA = "AndroidLocationManager";
    private FusedLocationProviderClient locationClient;

    /**
     * Accuracy codes for RegisterNativeListener; COARSE only lengthens the maximum wait time, and
     * any other value keeps the default request.
     */
    private static final int COARSE = 1;
    private static final int FINE = 2;

    private NativeDeviceCapabilityManager capabilityManager;
    private Handler handler;
    private TreeSet<NativeLocationListener> listeners;
    private ReentrantLock lock;
    private boolean mute;

    public NativeLocationManager(Context ctx, NativeDeviceCapabilityManager capabilityManager) {
        this.mute = false;
        HandlerThread handlerThread = new HandlerThread("NativeLocationManager");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
        listeners = new TreeSet<NativeLocationListener>();
        lock = new ReentrantLock();
        this.capabilityManager = capabilityManager;
        locationClient = new FusedLocationProviderClient(ctx);
    }

    /**
     * The field is set before the lock is taken, so a registration running concurrently may pick
     * up either value.
     */
    private void Mute(boolean mute) {
        Diag.i(LOG_AREA, mute ? "Mute" : "Unmute");
        this.mute = mute;
        // mute all the listeners
        lock.lock();
        for (NativeLocationListener listener : listeners) {
            listener.Mute(mute);
        }
        lock.unlock();
    }

    private boolean Mute() {
        return mute;
    }

    /**
     * Takes no lock itself; both callers already hold the lock.
     */
    private void NotifyListenersOfError()
    {
        for (NativeLocationListener listener : listeners) {
            listener.OnLocationUnavailable();
        }
    }

    private void RegisterNativeListener(final int accuracy, final double frequency, final NativeLocationListener l) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                lock.lock();

                capabilityManager.checkLocationPermission();

                // TreeSet membership uses compareTo, so a listener that compares equal to a stored
                // one is not added again, yet location updates are still requested for it.
                listeners.add(l);
                l.Mute(mute);

                // The request asks for updates every 1000 ms, at most every 500 ms, with no
                // displacement threshold, at priority 100, the library's high-accuracy level.
                LocationRequest locationRequest = new LocationRequest();
                locationRequest.setFastestInterval(500);
                locationRequest.setInterval(1000);
                locationRequest.setMaxWaitTime(0);
                locationRequest.setSmallestDisplacement(0.f);
                locationRequest.setPriority(100);
                if(accuracy == COARSE)
                {
                    // COARSE requests allow the provider to batch fixes for up to 10 seconds.
                    locationRequest.setMaxWaitTime(10 * 1000);
                }
                try {
                    OnCompleteListener<Void> completeListener = new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(Task<Void> task) {
                            // This callback runs later on the main thread, after the posting
                            // runnable has released the lock, so it takes the lock itself.
                            if(!task.isSuccessful()) {
                                Diag.w(LOG_AREA, "Request for location updates unsuccessful, notify listeners of error");
                                lock.lock();
                                try {
                                    NotifyListenersOfError();
                                } finally {
                                    lock.unlock();
                                }
                            }
                        }
                    };

                    Task<Void> task = locationClient.requestLocationUpdates(locationRequest, l, null);
                    task.addOnCompleteListener(TaskExecutors.MAIN_THREAD, completeListener);

                } catch (Exception e) {
                    Diag.w(LOG_AREA, "Got exception when registering for location: " + e);
                    // The lock is still held here, which NotifyListenersOfError expects.
                    NotifyListenersOfError();
                } finally {
                    lock.unlock();
                }
            }
        });
    }

    private void UnRegisterNativeListener(final NativeLocationListener l) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                lock.lock();

                // A null check after lock.lock() requires an explicit unlock before the early
                // return.
                if(l == null)
                {
                    Diag.e(LOG_AREA, "Tried to unregister location listener that is null");
                    lock.unlock();
                    return;
                }

                // Scans for the stored instance that compares equal to l, because the caller may
                // pass a different object with the same native identity.
                NativeLocationListener listener = null;
                for( NativeLocationListener it : listeners)
                {
                    if(it.compareTo(l)==0)
                        listener = it;
                }
                // call cleanup method on l, it might use a different instance of NativeLocationListener
                l.Cleanup();

                if(listener != null){
                    // Updates are removed for the stored instance, the object that was passed to
                    // requestLocationUpdates.
                    locationClient.removeLocationUpdates(listener);
                    listeners.remove(listener);
                    // Cleanup may run twice on the same object when l is the stored instance
                    // itself.
                    listener.Cleanup();

                } else {
                    Diag.e(LOG_AREA, "Tried to unregister location listener that is not registered.");
                }

                lock.unlock();
            }
        });
    }
}
