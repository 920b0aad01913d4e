/*
 * Exercises the engine from the host app's side. started() signs a driver up, grants location and
 * activity-recognition permissions and starts the engine. Each test then pushes it through manual
 * trips, simulated locations, recognition results, alarms, battery broadcasts or the public
 * Init/Destroy calls. Callback answers land in the shared results list as "name:ok" or
 * "name:code", and runUntil polls a condition until the callback or side effect has happened.
 */
package org.aaafoundation.fleet;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.PowerManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import app.core.AppConfig;
import app.service.DatabaseService;
import app.service.ServiceFactory;

import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;
import com.mivaren.context.ActivityEvent;
import com.mivaren.context.ActivityManager;
import com.mivaren.context.ContextService;
import com.mivaren.context.Drive;
import com.mivaren.context.Engine;
import com.mivaren.context.EngineManager;
import com.mivaren.context.FleetManager;
import com.mivaren.context.QueryHandler;
import com.mivaren.context.Region;
import com.mivaren.util.Digest;
import com.talvolia.common.BWApplication;

import host.engine.EngineStore;
import host.gms.LocationShadows;

import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPowerManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 69, 70 and 71: drives kept in the local trips, the engine's platform layer, the public SDK API. */
public class SdkJobsTest extends HostTestBase {
    /**
     * Successes and failures go to different places: Result appends to the caller's list, so a
     * test can wait for it to become non-empty, while OnFail records "name:code" in results, as in
     * the "after:4" the last test expects.
     */
    private <T> QueryHandler<T> keep(final List<T> out, final String name) {
        return new QueryHandler<T>() {
            @Override
            public void Result(T result) {
                out.add(result);
            }

            @Override
            public void OnFail(int code, String message) {
                results.add(name + ":" + code);
            }
        };
    }

    /** A signed-up driver whose app has started the engine. */
    private BWApplication started() {
        signUp("ann@example.com", "secret-pw1");
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACTIVITY_RECOGNITION);
        BWApplication bw = (BWApplication) app;
        bw.startEngine(bw.computeMonitoringMode(), record("start"));
        // The wait needs both the "start:ok" result and engineStarting to be cleared, so every
        // test begins with a fully started engine.
        runUntil(() -> results.contains("start:ok") && !bw.engineStarting);
        return bw;
    }

    /**
     * Builds a GPS fix with 5 m accuracy at the given wall-clock time, stamped with the
     * elapsed-realtime clock at the moment of the call.
     */
    private static Location at(double lat, double lng, long time) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setAccuracy(5);
        l.setTime(time);
        l.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
        return l;
    }

    @Test
    public void engineDrivesAreKeptInLocalTripsAndRemovedWithThem() {
        BWApplication bw = started();
        DatabaseService db = (DatabaseService) ServiceFactory.getInstance(app).getService(15);
        UUID id = ActivityManager.StartSingleManualTrip();
        // A manual trip shows up in the database only once the engine has written it, so the test
        // waits for that before stopping the trip.
        runUntil(() -> db.getTrip(id) != null);
        ActivityManager.StopAllManualTrips();
        List<ArrayList<Drive>> drives = new ArrayList<>();
        // The query window runs from the epoch to a minute past now, so the trip that was just
        // stopped falls inside it.
        ActivityManager.GetDrives(new Date(0), new Date(System.currentTimeMillis() + 60000), keep(drives, "drives"));
        runUntil(() -> !drives.isEmpty());
        // Feeding an ACTIVITY_REMOVED event for the first returned drive to the app's listener
        // must delete the matching trip, which the last wait proves.
        bw.activityListener.OnEvent(new ActivityEvent(ActivityEvent.ACTIVITY_REMOVED, drives.get(0).get(0)));
        runUntil(() -> db.getTrip(id) == null);
    }

    @Test
    public void deviceLocationsReachTheEngineDuringATrip() {
        started();
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        UUID id = ActivityManager.StartSingleManualTrip();
        screens.settle(1000);
        long now = System.currentTimeMillis();
        shadowOf(lm).simulateLocation(at(45.0, 7.0, now));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The two fixes are 0.01 degrees of latitude apart, about 1.1 km, so a trip that took in
        // both ends up longer than the 1000 m the final wait requires.
        shadowOf(lm).simulateLocation(at(45.01, 7.0, now + 2000));
        screens.settle(200);
        ActivityManager.StopAllManualTrips();
        DatabaseService db = (DatabaseService) ServiceFactory.getInstance(app).getService(15);
        runUntil(() -> db.getTrip(id) != null && db.getTrip(id).getDistanceMeters() > 1000);
    }

    private static ActivityRecognitionResult activity(int type, int confidence) {
        return new ActivityRecognitionResult(new DetectedActivity(type, confidence), System.currentTimeMillis(),
                android.os.SystemClock.elapsedRealtime());
    }

    @Test
    public void drivingRestartsAnEngineTheSystemStopped() {
        started();
        // Stopping ContextService from outside shuts the engine down, which the next wait
        // confirms.
        app.stopService(new Intent(app, ContextService.class));
        runUntil(() -> !Engine.IsInitialized());
        List<Integer> states = new ArrayList<>();
        // Lifecycle states are recorded only from here on, so the final check counts only
        // broadcasts sent after the stop.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                states.add(intent.getIntExtra("state", -1));
            }
        }, new IntentFilter(Engine.ACTION_LIFECYCLE));
        screens.settle(2000); // past the 2 s throttle of the first start's synchronization broadcast
        assertEquals(WorkInfo.State.ENQUEUED, state(WorkManager.getInstance(app), "com.mivaren.worker.restart"));
        // In-vehicle at confidence 50 leaves the engine down, as the next assert shows, while the
        // same activity at 80 restarts it.
        LocationShadows.deliverActivity(activity(DetectedActivity.IN_VEHICLE, 50));
        screens.settle(300);
        assertFalse(Engine.IsInitialized());
        LocationShadows.deliverActivity(activity(DetectedActivity.IN_VEHICLE, 80));
        runUntil(Engine::IsInitialized);
        // The restarted engine's synchronization is broadcast again.
        runUntil(() -> states.contains(60));
    }

    @Test
    public void engineAlarmsRunShortOnATimerAndLongAsWork() throws Exception {
        started();
        // A 1000 ms alarm takes a wake lock at once and releases it when it fires; the fired alarm
        // shows up as "7" stored under alarmExpired.
        EngineManager.AlarmManager().Set("7", 99, 1000, "sync");
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(lock.isHeld());
        runUntil(() -> "7".equals(EngineStore.platform.get("alarmExpired")));
        assertFalse(lock.isHeld());
        // A 120 s alarm becomes unique work named LongAlarm_ plus its tag, first and second
        // argument, here LongAlarm_upload_8_98, and Cancel with the same two keys cancels that
        // work.
        EngineManager.AlarmManager().Set("8", 98, 120000, "upload");
        WorkManager wm = WorkManager.getInstance(app);
        assertEquals(WorkInfo.State.ENQUEUED, wm.getWorkInfosForUniqueWork("LongAlarm_upload_8_98").get().get(0).getState());
        EngineManager.AlarmManager().Cancel("8", 98);
        runUntil(() -> state(wm, "LongAlarm_upload_8_98") == WorkInfo.State.CANCELLED);
        // A short alarm still pending when the engine is destroyed lets the CPU sleep.
        EngineManager.AlarmManager().Set("9", 97, 60000, "sync");
        lock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(lock.isHeld());
        // Destroy must release the lock of the still-pending 60 s alarm before that alarm fires.
        Engine.Destroy(app, record("destroy"));
        runUntil(() -> results.contains("destroy:ok"));
        assertFalse(lock.isHeld());
    }

    /**
     * Reads the first WorkInfo under a unique work name, blocking on the future. Any failure,
     * including an empty list, is rethrown unchecked so the method can be used inside runUntil
     * lambdas.
     */
    private static WorkInfo.State state(WorkManager wm, String name) {
        try {
            return wm.getWorkInfosForUniqueWork(name).get().get(0).getState();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Sends a sticky battery-changed broadcast that carries only the status extra, then settles so
     * receivers react before the next step.
     */
    private void battery(int status) {
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_STATUS, status));
        screens.settle(300);
    }

    @Test
    public void pendingSdkUpdateStopsTheEngineWhileChargingAndStationary() {
        // The minimum SDK version is set before start so the engine sees an update pending; Wi-Fi
        // connected and no screen showing then leave charging and stillness as the conditions
        // under test.
        EngineStore.minimalSdkVersion = "16.1";
        started();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI,
                0, true, NetworkInfo.State.CONNECTED));
        // No screen shows: the app runs in the background, in its foreground service.
        android.app.ActivityManager.RunningAppProcessInfo process = new android.app.ActivityManager.RunningAppProcessInfo(app.getPackageName(),
                android.os.Process.myPid(), null);
        process.importance = android.app.ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND_SERVICE;
        shadowOf((android.app.ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
        // Discharging is sent first so the next broadcast is a change to charging.
        battery(BatteryManager.BATTERY_STATUS_DISCHARGING);
        battery(BatteryManager.BATTERY_STATUS_CHARGING);
        // Not yet known to be stationary: the engine runs on and a retry is queued.
        assertTrue(Engine.IsInitialized());
        assertEquals(WorkInfo.State.ENQUEUED, state(WorkManager.getInstance(app), "com.mivaren.worker.autoupdate.retry"));
        // A STILL result at confidence 90 followed by a fresh charging broadcast stops the engine,
        // and going back to discharging starts it again.
        LocationShadows.deliverActivity(activity(DetectedActivity.STILL, 90));
        battery(BatteryManager.BATTERY_STATUS_CHARGING);
        runUntil(() -> !Engine.IsInitialized());
        battery(BatteryManager.BATTERY_STATUS_DISCHARGING);
        runUntil(Engine::IsInitialized);
    }

    @Test
    public void sdkCallerInitsQueriesAndDestroys() {
        String key = AppConfig.getApiKey(app);
        Engine.Init(app, key, "not a hash", Engine.MonitoringMode.UNMONITORED, null, record("bad id"));
        // An id that is not a hash is refused synchronously: results already holds "bad id:10" on
        // this line, with no wait.
        assertEquals("[bad id:10]", results.toString());
        Engine.Init(app, key, Digest.Sha256("driver-7"), Engine.MonitoringMode.UNMONITORED, null, record("init"));
        runUntil(() -> results.contains("init:ok"));
        assertTrue(Engine.IsInitialized());
        List<ArrayList<Region>> regions = new ArrayList<>();
        FleetManager.GetRegions(keep(regions, "regions"));
        runUntil(() -> !regions.isEmpty());
        assertFalse(regions.get(0).isEmpty());
        Engine.Destroy(app, record("destroy"));
        runUntil(() -> results.contains("destroy:ok"));
        assertFalse(Engine.IsInitialized());
        FleetManager.GetRegions(keep(regions, "after"));
        // After Destroy the query fails at once, so the last entry in results is already the
        // failure without any wait.
        assertEquals("after:4", results.get(results.size() - 1));
    }
}
