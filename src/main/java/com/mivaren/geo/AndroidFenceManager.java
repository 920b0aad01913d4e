/*
 * Maintains two independent sets of Google Play geofences, ordinary and stationary. Each set is
 * owned by a FenceReceiver that pairs a broadcast receiver with its own PendingIntent. SetFences
 * replaces a receiver's whole set: it removes every geofence registered under that PendingIntent,
 * adds the new ones, and only then records them by id. When the platform broadcasts a transition,
 * onReceive looks up each triggering geofence id in that record, turns the event into a FenceEvent
 * and notifies the receiver's listeners. The constructor registers both receivers; OnDestroy
 * unregisters them and nulls the fields, so the other methods must be called before it.
 */
package com.mivaren.geo;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Build;
import android.os.Parcel;

import app.log.DiagLog;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.GeofencingEvent;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;

import com.mivaren.context.Diag;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

public class AndroidFenceManager {
    /**
     * These are action prefixes; Register appends the package name to each, so each receiver
     * listens on its own action.
     */
    private static final String FNC_EVT_ACTION = "com.tourmalinelabs.FenceEvent";
    private static final String LOG_AREA = "NativeFenceManager";
    private static final String STATIONARY_FNC_EVT_ACTION = "com.tourmalinelabs.StationaryFenceEvent";
    /**
     * These are the status codes handed to FenceMgrCallback; the code below passes the literals 0
     * and 1, which match them.
     */
    private static final int STATUS_FAIL = 1;
    private static final int STATUS_SUCCESS = 0;
    private final Context ctx;
    private GeofencingClient geofencingClient;
    private FenceReceiver fenceReceiver;
    private FenceReceiver stationaryFenceReceiver;

    /**
     * Receives the geofence broadcasts for one fence set. currentFences maps each request id to
     * the Fence from the last successful add, and onReceive uses it to decide which transitions to
     * report.
     */
    public class FenceReceiver extends BroadcastReceiver {
        public PendingIntent intent;
        private final NativeFenceListeners ntvLstnrs = new NativeFenceListeners();
        /**
         * The map is emptied as soon as a removal succeeds and refilled only after the add
         * succeeds, so transitions that arrive in between are dropped.
         */
        private Map<String, Fence> currentFences = new HashMap<>();

        public FenceReceiver() {
        }

        /**
         * If two fences share an id, the later one replaces the earlier one in the map.
         */
        private void SetCurrentFences(List<Fence> list) {
            this.currentFences.clear();
            for (Fence fence : list) {
                this.currentFences.put(fence.id, fence);
            }
        }

        public void AddNativeListener(NativeFenceListener nativeFenceListener) {
            this.ntvLstnrs.Add(nativeFenceListener);
        }

        /**
         * Builds the action as prefix + "." + package name; for example, the ordinary receiver
         * listens for FNC_EVT_ACTION followed by ".com.example.app". If the package lookup throws,
         * the current time in milliseconds takes the package name's place. The same string feeds
         * both the PendingIntent and the IntentFilter, and that shared string routes the geofence
         * broadcasts back to this receiver.
         */
        public void Register(String str) {
            String string;
            try {
                string = str + "." + AndroidFenceManager.this.ctx.getPackageManager().getApplicationInfo(AndroidFenceManager.this.ctx.getPackageName(), 128).packageName;
            } catch (Exception e) {
                string = DiagLog.concat(str, ".").append(System.currentTimeMillis()).toString();
            }
            Intent fenceIntent = new Intent(string);
            // Restricting the intent to this package keeps the broadcast inside the app.
            fenceIntent.setPackage(AndroidFenceManager.this.ctx.getPackageName());
            // Both receivers use request code 0, but their actions differ, so they get distinct
            // PendingIntents. On Android 12+ the intent is mutable so the geofencing service can
            // fill in event extras.
            this.intent = PendingIntent.getBroadcast(AndroidFenceManager.this.ctx, 0, fenceIntent, Build.VERSION.SDK_INT >= 31 ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE : PendingIntent.FLAG_UPDATE_CURRENT);
            Diag.i(AndroidFenceManager.LOG_AREA, "Register FenceReceiver");
            if (Build.VERSION.SDK_INT >= 33) {
                // Receiver only accepts broadcasts sent on behalf of this app (RECEIVER_NOT_EXPORTED)
                AndroidFenceManager.this.ctx.registerReceiver(this, new IntentFilter(string), 4);
            } else {
                AndroidFenceManager.this.ctx.registerReceiver(this, new IntentFilter(string));
            }
        }

        public void RemoveNativeListener(NativeFenceListener nativeFenceListener) {
            this.ntvLstnrs.Remove(nativeFenceListener);
        }

        /**
         * Replacement runs as a chain of Task callbacks: remove, then add, then record.
         * fenceMgrCallback gets 1 for a caught exception or a failed task. It gets 0 when the
         * removal succeeds and the list is empty, or when the add succeeds. Passing an empty list
         * therefore clears all of this receiver's fences.
         */
        public void SetFences(final List<Fence> list, final FenceMgrCallback fenceMgrCallback) {
            Task<Void> removeTask;
            try {
                GeofencingClient client = AndroidFenceManager.this.geofencingClient;
                PendingIntent pendingIntent = this.intent;
                // Removing by PendingIntent drops every geofence this receiver registered, so the
                // add that follows starts from an empty set and does not merge with the old one.
                removeTask = client.removeGeofences(pendingIntent);
            } catch (SecurityException | NullPointerException e) {
                Diag.e(AndroidFenceManager.LOG_AREA, "removeGeofences exception" + e);
                fenceMgrCallback.Callback(1);
                removeTask = null;
            }
            if (removeTask != null) {
                removeTask.addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        if (!task.isSuccessful()) {
                            Diag.e(AndroidFenceManager.LOG_AREA, "Failed to first remove fences");
                            fenceMgrCallback.Callback(1);
                            return;
                        }
                        Diag.i(AndroidFenceManager.LOG_AREA, "remove fences succeeded");
                        FenceReceiver.this.currentFences.clear();
                        if (list.isEmpty()) {
                            Diag.i(AndroidFenceManager.LOG_AREA, "No new fences to set");
                            fenceMgrCallback.Callback(0);
                            return;
                        }
                        List<Geofence> geofences = new ArrayList<>();
                        // Null entries are filtered out before the request is built; the
                        // conversion rules live in Fence.toGoogleFence.
                        List<Geofence> googleFences = Fence.ToGoogleFences(list);
                        if (googleFences != null && !googleFences.isEmpty()) {
                            for (Geofence googleFence : googleFences) {
                                if (googleFence != null) {
                                    geofences.add(googleFence);
                                }
                            }
                        }
                        // INITIAL_TRIGGER_ENTER makes the platform report an enter at once for any
                        // fence the device is already inside when the fence is added.
                        GeofencingRequest request = new GeofencingRequest.Builder().setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER).addGeofences(geofences).build();
                        Task<Void> addTask;
                        try {
                            addTask = AndroidFenceManager.this.geofencingClient.addGeofences(request, FenceReceiver.this.intent);
                        } catch (SecurityException | IllegalArgumentException | NullPointerException e) {
                            Diag.e(AndroidFenceManager.LOG_AREA, "addGeofences exception" + e);
                            fenceMgrCallback.Callback(1);
                            return;
                        }
                        if (addTask != null) {
                            // The success callback runs on the main thread, so currentFences is
                            // refilled there. It records the Fence list passed in, keyed by id,
                            // not the converted Geofence list.
                            addTask.addOnCompleteListener(TaskExecutors.MAIN_THREAD, new OnCompleteListener<Void>() {
                                @Override
                                public void onComplete(Task<Void> addResult) {
                                    if (addResult.isSuccessful()) {
                                        Diag.i(AndroidFenceManager.LOG_AREA, "add fences succeeded");
                                        FenceReceiver.this.SetCurrentFences(list);
                                        fenceMgrCallback.Callback(0);
                                        return;
                                    }
                                    Diag.e(AndroidFenceManager.LOG_AREA, "Failed to add fences");
                                    fenceMgrCallback.Callback(1);
                                }
                            });
                        }
                    }
                });
            }
        }

        public void Unregister() {
            Diag.i(AndroidFenceManager.LOG_AREA, "Unregister FenceReceiver");
            AndroidFenceManager.this.ctx.unregisterReceiver(this);
        }

        /**
         * A gms_error_code extra other than -1 (its default when absent) marks an error and stops
         * processing. Otherwise, each triggering geofence with a non-empty request id is looked up
         * in currentFences. Ids not recorded there, such as those from before the last successful
         * SetFences, are skipped.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            Diag.d(AndroidFenceManager.LOG_AREA, "FenceReceiver onReceive");
            if (intent == null) {
                Diag.w(AndroidFenceManager.LOG_AREA, "Got null geo fence intent");
                return;
            }
            int errorCode = intent.getIntExtra("gms_error_code", -1);
            boolean hasError = true;
            int transition = intent.getIntExtra("com.google.android.location.intent.extra.transition", -1);
            if (transition != -1 && transition != 1 && transition != 2 && transition != 4) {
                transition = -1;
            }
            GeofencingEvent event = GeofencingEvent.fromIntent(intent);
            List<Geofence> fences = event.getTriggeringGeofences();
            if (errorCode == -1) {
                hasError = false;
            }
            if (hasError) {
                Diag.e(AndroidFenceManager.LOG_AREA, DiagLog.startWith("Geofencing error: ").append(event.getErrorCode()).toString());
                return;
            }
            if (fences == null) {
                Diag.w(AndroidFenceManager.LOG_AREA, "Got null fences list");
                return;
            }
            for (Geofence googleFence : fences) {
                String string = googleFence.getRequestId();
                if (string == null || string.equals("")) {
                    Diag.w(AndroidFenceManager.LOG_AREA, "Got empty id ignoring.");
                } else {
                    // Each matched fence produces its own FenceEvent, and all of them are built
                    // from the same GeofencingEvent location and transition.
                    Fence fence = this.currentFences.get(googleFence.getRequestId());
                    if (fence != null) {
                        this.ntvLstnrs.Notify(AndroidFenceManager.this.TranslateGFenceEvent(event, fence));
                    }
                }
            }
        }
    }

    /**
     * Both receivers share one geofencing client; each receiver's own PendingIntent keeps their
     * geofence sets apart.
     */
    public AndroidFenceManager(Context context) {
        this.ctx = context;
        this.geofencingClient = LocationServices.getGeofencingClient(context);
        FenceReceiver fenceReceiver = new FenceReceiver();
        this.fenceReceiver = fenceReceiver;
        fenceReceiver.Register(FNC_EVT_ACTION);
        FenceReceiver fenceReceiver2 = new FenceReceiver();
        this.stationaryFenceReceiver = fenceReceiver2;
        fenceReceiver2.Register(STATIONARY_FNC_EVT_ACTION);
    }

    /**
     * Maps transition code 2 (GEOFENCE_TRANSITION_EXIT) to Exit and 4 (GEOFENCE_TRANSITION_DWELL)
     * to Dwell; any other value, including 1 for enter, becomes Enter.
     */
    private FenceEvent TranslateGFenceEvent(GeofencingEvent event, Fence fence) {
        int transition = event.getGeofenceTransition();
        int eventType = FenceEvent.Enter;
        if (transition == 2) {
            eventType = FenceEvent.Exit;
        } else if (transition == 4) {
            eventType = FenceEvent.Dwell;
        }
        Location geoLoc = event.getTriggeringLocation();
        // The time zone is frozen into a SimpleTimeZone whose raw offset is the device zone's
        // offset at the fix time, with DST included. For example, a fix in a UTC+1 zone during
        // summer time gets an offset of 7200000 ms.
        TimeZone zone = TimeZone.getDefault();
        long time = geoLoc.getTime();
        com.mivaren.context.Location location = new com.mivaren.context.Location(geoLoc.getLatitude(), geoLoc.getLongitude(), geoLoc.getAltitude(), geoLoc.getBearing(), geoLoc.getSpeed(), geoLoc.getAccuracy(), 0, time, new SimpleTimeZone(zone.getOffset(time), zone.getDisplayName()), "");
        return new FenceEvent(fence, location, eventType, location.ts);
    }

    /**
     * Each receiver is unregistered at most once, because its field is nulled after the first
     * call.
     */
    public void OnDestroy() {
        FenceReceiver fenceReceiver = this.fenceReceiver;
        if (fenceReceiver != null) {
            fenceReceiver.Unregister();
            this.fenceReceiver = null;
        }
        FenceReceiver fenceReceiver2 = this.stationaryFenceReceiver;
        if (fenceReceiver2 != null) {
            fenceReceiver2.Unregister();
            this.stationaryFenceReceiver = null;
        }
    }

    /**
     * Each of these delegates to the matching receiver; its listeners hear only the transitions of
     * fences set through that same receiver.
     */
    public void RegisterNativeFenceListener(NativeFenceListener nativeFenceListener) {
        this.fenceReceiver.AddNativeListener(nativeFenceListener);
    }

    public void RegisterNativeStationaryFenceListener(NativeFenceListener nativeFenceListener) {
        this.stationaryFenceReceiver.AddNativeListener(nativeFenceListener);
    }

    public void SetFences(List<Fence> list, FenceMgrCallback fenceMgrCallback) {
        this.fenceReceiver.SetFences(list, fenceMgrCallback);
    }

    public void SetStationaryFences(List<Fence> list, FenceMgrCallback fenceMgrCallback) {
        this.stationaryFenceReceiver.SetFences(list, fenceMgrCallback);
    }

    public void UnregisterNativeFenceListener(NativeFenceListener nativeFenceListener) {
        this.fenceReceiver.RemoveNativeListener(nativeFenceListener);
    }

    public void UnregisterNativeStationaryFenceListener(NativeFenceListener nativeFenceListener) {
        this.stationaryFenceReceiver.RemoveNativeListener(nativeFenceListener);
    }
}
