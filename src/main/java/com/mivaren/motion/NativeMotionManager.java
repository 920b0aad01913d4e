/*
 * Keeps a sorted set of native motion listeners. While the set is non-empty, a single local
 * receiver listens for the ACTIVITY_RECOGNITION broadcast. Adding the first listener creates and
 * registers the receiver; removing the last one unregisters it and clears the field. Each received
 * result is passed to every listener unless muted.
 */
package com.mivaren.motion;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;
import com.mivaren.context.Diag;

import java.util.TreeSet;

public class NativeMotionManager {

	private static final String LOG_AREA = "NativeMotionManager";

	/**
	 * Ordered by NativeCompare, so a listener comparing equal to one already present is treated as
	 * a duplicate and not added; the set is also the lock for all listener and receiver changes.
	 */
	private final TreeSet<NativeMotionListener> listeners = new TreeSet<NativeMotionListener>();
    private Context ctx;
    private BroadcastReceiver broadcastReceiver;
    /**
     * Checked on each broadcast; results arriving while muted are dropped, not queued.
     */
    private boolean mute = false;

    public NativeMotionManager(Context ctx) {
        this.ctx = ctx;
    }

    private void Mute(boolean value) {
        Diag.i(LOG_AREA, value ? "Mute" : "Unmute");
        mute = value;
    }

    private boolean Mute() {
        return mute;
    }

    /**
     * Always reports availability.
     */
    private boolean IsMotionActivityAvailable() {
        return true;
    }

    private void RegisterListener(NativeMotionListener listener) {
		synchronized (listeners) {
			Diag.i(LOG_AREA, "RegisterListener");

			// The null check ensures only one receiver is ever registered.
			if (listeners.isEmpty() && this.broadcastReceiver == null) {
                Diag.i(LOG_AREA, "Register to ACTIVITY_RECOGNITION");
                this.broadcastReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        if (intent == null) {
                            return;
                        }

                        // Returns null when the intent carries no result, which is handled just
                        // below.
                        ActivityRecognitionResult result = ActivityRecognitionResult.extractResult(intent);
                        if (result == null) {
                            return;
                        }

                        if (mute)
                            return;

                        // The inner loop takes the confidence of the first entry with the same
                        // type, which is this entry itself unless an earlier one repeats the type.
                        for (DetectedActivity activity : result.getProbableActivities()) {
                            int type = activity.getType();
                            // confidence of the first reported activity of this type
                            int confidence = 0;
                            for (DetectedActivity a : result.getProbableActivities()) {
                                if (a.getType() == type) {
                                    confidence = a.getConfidence();
                                    break;
                                }
                            }

                            // Scales percent to a fraction, e.g. 75 becomes 0.75.
                            double conf = (double) confidence / 100.0;
                            // All activities from one result share the result's time.
                            long tstamp = result.getTime();

                            // Holding the lock while iterating keeps register and unregister from
                            // changing the set mid-loop.
                            synchronized (listeners) {
                                for (NativeMotionListener l : listeners) {
                                    l.OnMotionChange(type, conf, tstamp);
                                }
                            }
                        }

                    }
                };
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction(ActivityRecognitionService.ACTIVITY_RECOGNITION);

                LocalBroadcastManager.getInstance(ctx).registerReceiver(broadcastReceiver, intentFilter);
            }

			// The receiver is set up before the add, so the first listener misses no broadcasts
			// registered after this point.
			listeners.add(listener);
        }
	}

    private void UnregisterListener(NativeMotionListener listener) {
        synchronized (listeners) {
            Diag.i(LOG_AREA, "UnregisterListener");

            listeners.remove(listener);

            // Tearing down on the last removal lets the next RegisterListener create a fresh
            // receiver.
            if (listeners.isEmpty() && broadcastReceiver != null) {

                Diag.i(LOG_AREA, "UnregisterListener->no more listener");
                LocalBroadcastManager.getInstance(ctx).unregisterReceiver(broadcastReceiver);
                broadcastReceiver = null;
            }
        }
    }
}
