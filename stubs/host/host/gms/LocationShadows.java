/*
 * Host stand-in, not the product's code: Robolectric shadows of the Play Services location
 * clients, as the device would answer them.
 * - FusedLocationProviderClient answers from the framework LocationManager: getLastLocation gives
 *   the newest last known fix of its providers, requestLocationUpdates listens on the providers
 *   its priority uses and hands each fix to the LocationCallback on the given looper (or the
 *   caller's). Fixes come labelled "fused", as the fused provider labels them. A test sets a
 *   location with shadowOf(locationManager).simulateLocation(location).
 * - GeofencingClient and ActivityRecognitionClient keep the requests they are given with their
 *   PendingIntents (geofences(), activityUpdates()); fireGeofence and deliverActivity send a
 *   transition or a result to those PendingIntents in the extras Play Services uses, so it
 *   reaches the app's own receiver or service (a service is created, started and, once its
 *   intent is handled, destroyed, as the system does).
 * Registered in src/test/resources/robolectric.properties.
 */
package host.gms;

import android.app.Application;
import android.app.IntentService;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.internal.safeparcel.SafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelableSerializer;
import com.google.android.gms.location.ActivityRecognitionClient;
import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPendingIntent;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class LocationShadows {
    /** Play Services keeps at most 100 geofences per app (GEOFENCE_TOO_MANY_GEOFENCES). */
    static final int MAX_GEOFENCES = 100;
    static final int GEOFENCE_TOO_MANY_GEOFENCES = 1001;

    private LocationShadows() {
    }

    /** What the device's location service holds for the running application. */
    static final class Held {
        final Application app;
        final Map<LocationCallback, LocationListener> updates = new IdentityHashMap<>();
        final Map<PendingIntent, List<Geofence>> geofences = new LinkedHashMap<>();
        final Map<PendingIntent, Long> activityUpdates = new LinkedHashMap<>();

        Held(Application app) {
            this.app = app;
        }
    }

    private static Held held;

    /** Each test's application gets a fresh store. */
    static synchronized Held held() {
        Application app = RuntimeEnvironment.getApplication();
        if (held == null || held.app != app) {
            held = new Held(app);
        }
        return held;
    }

    /** The geofences added per PendingIntent, in the order they were added. */
    public static synchronized Map<PendingIntent, List<Geofence>> geofences() {
        return Collections.unmodifiableMap(held().geofences);
    }

    /** The activity-update requests: PendingIntent to detection interval in milliseconds. */
    public static synchronized Map<PendingIntent, Long> activityUpdates() {
        return Collections.unmodifiableMap(held().activityUpdates);
    }

    /**
     * Sends a geofence transition (Geofence.GEOFENCE_TRANSITION_ENTER, _EXIT or _DWELL) at the
     * given location for the named geofences that asked for that transition, one intent per
     * PendingIntent holding any of them. Returns the number of intents sent.
     */
    public static int fireGeofence(int transition, Location triggering, String... requestIds) {
        List<String> ids = Arrays.asList(requestIds);
        Map<PendingIntent, ArrayList<byte[]>> hits = new LinkedHashMap<>();
        synchronized (LocationShadows.class) {
            for (Map.Entry<PendingIntent, List<Geofence>> e : held().geofences.entrySet()) {
                ArrayList<byte[]> hit = new ArrayList<>();
                for (Geofence fence : e.getValue()) {
                    if (ids.contains(fence.getRequestId()) && (fence.getTransitionTypes() & transition) != 0) {
                        hit.add(SafeParcelableSerializer.serializeToBytes((SafeParcelable) fence));
                    }
                }
                if (!hit.isEmpty()) {
                    hits.put(e.getKey(), hit);
                }
            }
        }
        for (Map.Entry<PendingIntent, ArrayList<byte[]>> e : hits.entrySet()) {
            Intent event = new Intent();
            event.putExtra("com.google.android.location.intent.extra.transition", transition);
            event.putExtra("com.google.android.location.intent.extra.geofence_list", e.getValue());
            event.putExtra("com.google.android.location.intent.extra.triggering_location", triggering);
            send(e.getKey(), event);
        }
        return hits.size();
    }

    /** Sends an activity-recognition result to every PendingIntent that asked for updates. */
    public static int deliverActivity(ActivityRecognitionResult result) {
        List<PendingIntent> targets;
        synchronized (LocationShadows.class) {
            targets = new ArrayList<>(held().activityUpdates.keySet());
        }
        for (PendingIntent target : targets) {
            Intent event = new Intent();
            SafeParcelableSerializer.serializeToIntentExtra(result, event,
                    "com.google.android.location.internal.EXTRA_ACTIVITY_RESULT");
            send(target, event);
        }
        return targets.size();
    }

    /**
     * Sends the PendingIntent with the extras filled in. A broadcast reaches the registered
     * receivers when the main looper runs; a service is run through its start at once.
     */
    static void send(PendingIntent target, Intent fillIn) {
        ShadowPendingIntent shadow = Shadows.shadowOf(target);
        if (shadow.isImmutable()) {
            // The system fills nothing into an immutable PendingIntent.
            fillIn = new Intent();
        }
        if (shadow.isServiceIntent() || shadow.isForegroundServiceIntent()) {
            Intent intent = new Intent(shadow.getSavedIntent());
            intent.fillIn(fillIn, 0);
            runService(intent);
            return;
        }
        try {
            target.send(shadow.getSavedContext(), 0, fillIn);
        } catch (PendingIntent.CanceledException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void runService(Intent intent) {
        Class<? extends Service> type;
        try {
            type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        ServiceController<? extends Service> controller = Robolectric.buildService(type, intent).create();
        controller.startCommand(0, 1);
        Service service = controller.get();
        if (service instanceof IntentService) {
            // The intent is handled on the service's own thread; wait for it.
            Looper looper = ReflectionHelpers.getField(service, "mServiceLooper");
            Shadows.shadowOf(looper).idle();
        }
        controller.destroy();
    }

    static LocationManager locationManager() {
        return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
    }

    /** The fused provider hands out its fixes under its own name. */
    static Location fused(Location location) {
        Location copy = new Location(location);
        copy.setProvider("fused");
        return copy;
    }

    @Implements(value = FusedLocationProviderClient.class, isInAndroidSdk = false)
    public static class ShadowFusedLocationProviderClient {
        @Implementation
        protected Task<Location> getLastLocation() {
            LocationManager manager = locationManager();
            Location newest = null;
            for (String provider : manager.getAllProviders()) {
                Location last = manager.getLastKnownLocation(provider);
                if (last != null && (newest == null || last.getTime() > newest.getTime())) {
                    newest = last;
                }
            }
            return Tasks.forResult(newest == null ? null : fused(newest));
        }

        @Implementation
        protected Task<Void> requestLocationUpdates(LocationRequest request, final LocationCallback callback, Looper looper) {
            Looper target = looper != null ? looper : Looper.myLooper();
            if (target == null) {
                throw new IllegalStateException("Looper must not be null");
            }
            removeLocationUpdates(callback);
            LocationListener listener = new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    callback.onLocationResult(LocationResult.create(Collections.singletonList(fused(location))));
                }
            };
            LocationManager manager = locationManager();
            for (String provider : providers(request.getPriority())) {
                if (manager.getAllProviders().contains(provider)) {
                    manager.requestLocationUpdates(provider, request.getInterval(), request.getSmallestDisplacement(), listener, target);
                }
            }
            synchronized (LocationShadows.class) {
                held().updates.put(callback, listener);
            }
            return Tasks.forResult(null);
        }

        @Implementation
        protected Task<Void> removeLocationUpdates(LocationCallback callback) {
            LocationListener listener;
            synchronized (LocationShadows.class) {
                listener = held().updates.remove(callback);
            }
            if (listener != null) {
                locationManager().removeUpdates(listener);
            }
            return Tasks.forResult(null);
        }

        /** High accuracy uses GPS and network, no power only what others receive, the rest network. */
        private static List<String> providers(int priority) {
            if (priority == LocationRequest.PRIORITY_HIGH_ACCURACY) {
                return Arrays.asList(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER);
            }
            if (priority == LocationRequest.PRIORITY_NO_POWER) {
                return Collections.singletonList(LocationManager.PASSIVE_PROVIDER);
            }
            return Collections.singletonList(LocationManager.NETWORK_PROVIDER);
        }
    }

    @Implements(value = GeofencingClient.class, isInAndroidSdk = false)
    public static class ShadowGeofencingClient {
        /** A request id is unique in the app: a new geofence replaces the old one of that id. */
        @Implementation
        protected Task<Void> addGeofences(GeofencingRequest request, PendingIntent pendingIntent) {
            synchronized (LocationShadows.class) {
                Map<PendingIntent, List<Geofence>> all = held().geofences;
                int count = 0;
                for (List<Geofence> fences : all.values()) {
                    for (Geofence fence : fences) {
                        if (!contains(request.getGeofences(), fence.getRequestId())) {
                            count++;
                        }
                    }
                }
                if (count + request.getGeofences().size() > MAX_GEOFENCES) {
                    return Tasks.forException(new ApiException(new Status(GEOFENCE_TOO_MANY_GEOFENCES)));
                }
                for (Geofence added : request.getGeofences()) {
                    for (List<Geofence> fences : all.values()) {
                        fences.removeIf(fence -> fence.getRequestId().equals(added.getRequestId()));
                    }
                }
                List<Geofence> fences = all.get(pendingIntent);
                if (fences == null) {
                    all.put(pendingIntent, fences = new ArrayList<>());
                }
                fences.addAll(request.getGeofences());
            }
            return Tasks.forResult(null);
        }

        @Implementation
        protected Task<Void> removeGeofences(PendingIntent pendingIntent) {
            synchronized (LocationShadows.class) {
                held().geofences.remove(pendingIntent);
            }
            return Tasks.forResult(null);
        }

        private static boolean contains(List<Geofence> fences, String requestId) {
            for (Geofence fence : fences) {
                if (fence.getRequestId().equals(requestId)) {
                    return true;
                }
            }
            return false;
        }
    }

    @Implements(value = ActivityRecognitionClient.class, isInAndroidSdk = false)
    public static class ShadowActivityRecognitionClient {
        @Implementation
        protected Task<Void> requestActivityUpdates(long detectionIntervalMillis, PendingIntent pendingIntent) {
            synchronized (LocationShadows.class) {
                held().activityUpdates.put(pendingIntent, detectionIntervalMillis);
            }
            return Tasks.forResult(null);
        }

        @Implementation
        protected Task<Void> removeActivityUpdates(PendingIntent pendingIntent) {
            synchronized (LocationShadows.class) {
                held().activityUpdates.remove(pendingIntent);
            }
            return Tasks.forResult(null);
        }
    }
}
