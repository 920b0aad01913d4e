/*
 * Boots app-wide services when the process starts and runs the telematics Engine lifecycle: it
 * picks a monitoring mode, initializes or restarts the engine, then attaches listeners, workers
 * and receivers once the engine runs. A start flows through startEngineAndMonitor,
 * computeMonitoringMode, startEngine, initEngine and startEngineServices. Each write of the shared
 * engineStarting flag is posted to mainHandler, so a second start request is refused while one is
 * in progress. A lifecycle receiver registered in onCreate tracks GPS, permission, power-save and
 * update status and shows or cancels matching alerts. logout undoes startEngineServices and
 * destroys the engine, and the rooted-device check runs at process start and after each engine
 * start.
 */
package com.talvolia.common;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.text.format.DateUtils;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.multidex.MultiDex;
import androidx.work.Constraints;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import app.util.AppUtils;

import app.base.BaseSettings;
import app.core.AppConfig;
import app.core.BackgroundExecutor;
import app.core.DeviceId;
import app.core.ForegroundTrackingApplication;
import app.core.SoundManager;
import app.core.ThreadChecks;
import app.core.UserSession;
import app.journey.geofence.JourneyManager;
import app.prefs.MivarenPrefs;
import app.security.SecurityHelper;
import app.service.ChatService;
import app.service.DatabaseService;
import app.service.JobManager;
import app.service.OrganizationService;
import app.service.ScoreReportService;
import app.service.ServiceFactory;
import app.service.SessionManager;
import app.service.SyncDownManager;
import app.service.ThemeManager;
import app.service.TripDeleteTask;
import app.service.TripListener;
import app.service.DriveTripSaveTask;
import app.service.TripService;
import app.service.VinliTokenService;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import com.talvolia.messaging.twilio.TwilioNotificationReceiver;
import com.talvolia.workers.MonitorModeWorker2;
import com.talvolia.workers.SyncTripWorker;
import com.talvolia.workers.SyncUpWorker;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.mivaren.context.Activity;
import com.mivaren.context.ActivityEvent;
import com.mivaren.context.ActivityListener;
import com.mivaren.context.ActivityManager;
import com.mivaren.context.CompletionListener;
import com.mivaren.context.Diag;
import com.mivaren.context.Drive;
import com.mivaren.context.Engine;
import com.mivaren.context.FleetManager;
import com.mivaren.context.Location;
import com.mivaren.context.LocationListener;
import com.mivaren.context.LocationManager;
import com.mivaren.context.NotificationInfo;
import com.mivaren.context.TelematicsAlarmListener;
import com.mivaren.context.TelematicsAlarmRule;
import com.mivaren.context.TelematicsEvent;

import java.io.File;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.aaafoundation.fleet.R;

/**
 * Android creates one instance per process; its public fields hold the engine-start and
 * device-status state shared by the methods below.
 */
public class BWApplication extends ForegroundTrackingApplication {

    private final static String TAG = "BWApplication";

    /**
     * Each listener is kept so the matching stop or clear method can unregister the same instance.
     * Every start method removes the previous listener first, so at most one of each is registered
     * through these methods.
     */
    public LocationListener locationListener = null;
    public ActivityListener activityListener = null;
    public TelematicsAlarmListener telematicsAlarmListener = null;
    /**
     * Runnable queued by scheduleDelayedRestart, kept so a newer call can remove it from
     * mainHandler; null when nothing is queued.
     */
    public Runnable delayedStartTask = null;

    public boolean pendingStart = false;
    /**
     * Wall-clock milliseconds taken in onCreate.
     */
    public long startTime = 0;

    /**
     * gpsEnabled, locationPermitted, pushPermitted and powerSaveEnabled are written only by the
     * lifecycle receiver in onCreate. They start in the enabled or permitted state until a
     * broadcast reports otherwise.
     */
    public boolean gpsEnabled = true;
    public boolean locationPermitted = true;
    public boolean pushPermitted = true;
    public boolean powerSaveEnabled = false;
    public boolean lifecycleReady = true;
    /**
     * True from the moment startEngine accepts a start until that start ends in success or
     * failure. Every write happens inside a runnable on mainHandler, so the flag is read and
     * written on the main thread, and a second request made meanwhile fails with -1078.
     */
    public boolean engineStarting = false;

    /**
     * Main-looper handler created in onCreate; engine state changes and callbacks are moved onto
     * it, so nothing that posts to it may run before onCreate.
     */
    public Handler mainHandler;
    public LocalBroadcastManager localBroadcastManager;

    @Override
    public void onCreate() {
        super.onCreate();
        Diag.w(TAG, "onCreate");
        // Taken right after super.onCreate, before any of the setup below adds time.
        startTime = System.currentTimeMillis();
        final Context appContext = getApplicationContext();

        mainHandler = new Handler(getMainLooper());
        // The same manager later carries the schedule-update receiver. The lifecycle receiver
        // below is anonymous and no reference is kept, so it stays registered for the life of the
        // process.
        localBroadcastManager = LocalBroadcastManager.getInstance(appContext);

        SecurityHelper.initKeystore(appContext, AppConfig.getApiKey(appContext));

        setDiagnosticsInfo(appContext);
        // A crash in the previous run is only logged here; nothing else reacts to it.
        if (FirebaseCrashlytics.getInstance().didCrashOnPreviousExecution()) {
            Diag.e(TAG, "FirebaseCrashlytics has recorded a crash in the previous session!");
        }

        DeviceId.initDeviceUuid(appContext);

        // Initialize static thread checks
        ThreadChecks.init(appContext);

        // Initialize service factory
        ServiceFactory.getInstance(appContext);

        // Remove outdated app version update notification
        cancelNotification(NotificationType.UPDATE);

        // Engine lifecycle listener
        localBroadcastManager.registerReceiver(
                new BroadcastReceiver() {
                    // Dispatches on the integer state extra. An intent without that extra reads as
                    // 0 and is logged as a successful start, and codes with no case are ignored.
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        int state = intent.getIntExtra("state", 0);
                        switch (state) {
                            case 0:
                                Diag.i(TAG, "Engine start OK ");
                                break;
                            case 1:
                                String message = intent.getStringExtra("message");
                                int reason = intent.getIntExtra("reason", 0);
                                Diag.i(TAG, "Engine start KO reason " + reason + ": " + message);
                                break;
                            // Does the same as startEngineAndMonitor(null, true): refresh the
                            // restart worker, recompute the mode, then start. startEngine restarts
                            // only when the engine is not initialized or the mode differs from the
                            // stored one.
                            case 2:
                                Diag.i(TAG, "Engine will restart...");
                                MonitorModeWorker2.checkRestart(getApplicationContext());
                                startEngine(computeMonitoringMode(), null);
                                break;
                            // Once the engine reports it is synchronized, a muted state is lifted
                            // to its unmonitored counterpart. For example, MUTED_FORCED, chosen by
                            // computeMonitoringMode while the engine was unsynchronized, becomes
                            // UNMONITORED_FORCED. Any other state passes through the inner switch
                            // with no restart.
                            case 60:
                                Diag.i(TAG, "SYNCHRONIZED");
                                ThreadChecks.MonitoringState monitoringMode = ThreadChecks.getMonitoringState(appContext);
                                switch (monitoringMode) {
                                    case MUTED_FORCED:
                                        startEngine(ThreadChecks.MonitoringState.UNMONITORED_FORCED, null);
                                        break;
                                    case MUTED:
                                        startEngine(ThreadChecks.MonitoringState.UNMONITORED, null);
                                        break;
                                }
                                break;
                            // Each status pair sets its flag and shows or cancels the notification
                            // of the same type, so the ids used by showNotification and
                            // cancelNotification must stay in step.
                            case 10:
                                Diag.i(TAG, "GPS_ENABLED");
                                gpsEnabled = true;
                                cancelNotification(NotificationType.GPS);
                                break;
                            case 11:
                                Diag.i(TAG, "GPS_DISABLED");
                                gpsEnabled = false;
                                showNotification(NotificationType.GPS);
                                break;
                            case 20:
                                // A granted permission cancels the warning whether or not the app
                                // is in the foreground.
                                Diag.i(TAG, "LOCATION_PERMISSION_GRANTED");
                                locationPermitted = true;
                                cancelNotification(NotificationType.PERM_LOC);
                                break;
                            case 21:
                                Diag.i(TAG, "LOCATION_PERMISSION_DENIED");
                                locationPermitted = false;
                                // Only warn when not in foreground
                                if (!isInForeground()) {
                                    showNotification(NotificationType.PERM_LOC);
                                }
                                break;
                            // Activity recognition outcomes are only logged; no flag or
                            // notification changes.
                            case 70:
                                Diag.i(TAG, "ACTIVITY_RECOGNITION_PERMISSION_GRANTED");
                                break;
                            case 71:
                                Diag.i(TAG, "ACTIVITY_RECOGNITION_PERMISSION_DENIED");
                                break;
                            case 31:
                                Diag.i(TAG, "POWER_SAVE_MODE_DISABLED");
                                powerSaveEnabled = false;
                                cancelNotification(NotificationType.POWER);
                                break;
                            case 30:
                                Diag.i(TAG, "POWER_SAVE_MODE_ENABLED");
                                powerSaveEnabled = true;
                                showNotification(NotificationType.POWER);
                                break;
                            case 50:
                                Diag.i(TAG, "SDK_UP_TO_DATE");
                                break;
                            // Update-available and update-mandatory both take the UPDATE path,
                            // whose timing rules in showNotification may only schedule the notice
                            // instead of posting it.
                            case 52:
                                Diag.i(TAG, "SDK_UPDATE_AVAILABLE");
                                showNotification(NotificationType.UPDATE);
                                break;
                            case 51:
                                Diag.i(TAG, "SDK_UPDATE_MANDATORY");
                                showNotification(NotificationType.UPDATE);
                                break;
                            case 40:
                                Diag.i(TAG, "PUSH_PERMISSION_GRANTED");
                                pushPermitted = true;
                                cancelNotification(NotificationType.PERM_PUSH);
                                break;
                            // The flag is recorded, but showNotification returns without posting
                            // anything for PERM_PUSH.
                            case 41:
                                Diag.i(TAG, "PUSH_PERMISSION_DENIED");
                                pushPermitted = false;
                                showNotification(NotificationType.PERM_PUSH);
                                break;
                        }
                    }
                }, new IntentFilter("com.tourmalinelabs.engine.LIFECYLCE"));

        // Check rooting after everything is started
        checkRootedDevice(true);
    }

    /**
     * Registers the Firebase push token with the engine.
     */
    public final void registerPushToken() {
        // Register for push token and pass to engine
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(Task<String> task) {
                // A failed task or a null token is only logged at debug level. Otherwise the token
                // goes to Engine.SetPushToken, which is called from startEngineServices after the
                // engine has started.
                if (!task.isSuccessful() || task.getResult() == null) {
                    Diag.d(TAG, "getInstanceId failed", task.getException());
                } else {
                    // Get new Instance ID token
                    String token = task.getResult();
                    // Both outcomes of SetPushToken are ignored, so a rejected token is neither
                    // retried nor logged.
                    Engine.SetPushToken(token, new CompletionListener() {
                        @Override
                        public void OnFail(int reason, String message) {
                        }

                        @Override
                        public void OnSuccess() {
                        }
                    });
                }
            }
        });
    }

    /**
     * Types of notification to show to driver
     */
    public enum NotificationType {
        /**
         * Each value except PERM_PUSH maps to one fixed notification id in showNotification and
         * cancelNotification.
         */
        GPS,
        PERM_LOC,
        PERM_PUSH,
        POWER,
        UPDATE
    }

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installed right after the base context is attached and before onCreate, so classes in
        // secondary dex files resolve on devices without built-in multidex support.
        MultiDex.install(this);
    }

    /**
     * Both paths run only when the device looks rooted and AppConfig.isDeviceRootedCheckEnabled
     * returns false. With forceKill true, as at process start, the process is ended only when no
     * credentials are stored. With false, as after an engine start, a device with credentials is
     * logged out and then ended, whatever the logout result.
     */
    public void checkRootedDevice(boolean forceKill) {
        Context appContext = getApplicationContext();
        String androidId = Settings.Secure.getString(appContext.getContentResolver(), "android_id");
        // A device counts as an emulator when the product is sdk or google_sdk, or when no android
        // id is returned.
        boolean isEmulator = "sdk".equals(Build.PRODUCT) || "google_sdk".equals(Build.PRODUCT) || androidId == null;
        // && binds tighter than ||, so this reads (not emulator and build tags contain test-keys)
        // or Superuser.apk exists or (not emulator and su exists). The Superuser.apk test
        // therefore also applies on emulators.
        boolean isRooted = !isEmulator && Build.TAGS != null && Build.TAGS.contains("test-keys")
                || new File("/system/app/Superuser.apk").exists()
                || !isEmulator && new File("/system/xbin/su").exists();

        // We may force allow rooted device
        if (isRooted && !AppConfig.isDeviceRootedCheckEnabled(appContext)) {
            UserSession session = UserSession.getInstance(appContext);
            if (forceKill) {
                // If rooted and we have no credentials then kill
                if (!session.hasCredentials()) {
                    abortOnRootedDevice();
                }
            } else {
                // If rooted and we have credentials then logout
                if (session.hasCredentials()) {
                    logout(new LogoutCallback() {

                        @Override
                        public void onComplete(boolean success) {
                            // The logout result is ignored, so the abort happens even if
                            // Engine.Destroy failed.
                            abortOnRootedDevice();
                        }
                    });
                }
            }
        }
    }

    /**
     * Cancels by the same ids that showNotification posts under. PERM_PUSH has no case, so nothing
     * is cancelled for it, and the method returns quietly when no NotificationManager is
     * available.
     */
    public void cancelNotification(NotificationType notif_type) {
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (notificationManager == null) {
            return;
        }
        switch (notif_type) {
            case GPS:
                notificationManager.cancel(24352);
                break;
            case PERM_LOC:
                notificationManager.cancel(24354);
                break;
            case POWER:
                notificationManager.cancel(24356);
                break;
            case UPDATE:
                notificationManager.cancel(24358);
                // Resetting to -1 puts the update timer back in its first state, so the next
                // UPDATE request only schedules a notice three days ahead. onCreate calls this, so
                // every process start begins that wait again.
                MivarenPrefs.getInstance(getApplicationContext()).putLong2("keyNextUpdateNotification", -1);
                break;
        }
    }

    /**
     * Sync workers stop and the schedule-update receiver is removed first, so no periodic sync or
     * schedule broadcast can restart work during cleanup. Cached service data, journeys and
     * diagnostics are cleared next, then listeners and the restart worker are dropped, and the
     * engine is destroyed last. callback may be null; otherwise it gets true or false from
     * Engine.Destroy.
     */
    public void logout(LogoutCallback callback) {
         Diag.d(TAG, "logout");
         stopSyncWorkers();

        Context appContext = getApplicationContext();

        // LocalBroadcastManager returns without effect for a receiver that is not registered, so
        // this also works when startEngineServices never ran.
        localBroadcastManager.unregisterReceiver(
                scheduleUpdateReceiver);
         // Services are looked up by numeric key and cast, so each key must match the type
         // registered under it or the cast throws ClassCastException.
         ServiceFactory services = ServiceFactory.getInstance(appContext);
         ((ChatService) services.getService(26)).logout();
         ((ScoreReportService) services.getService(27)).clear();
         ((OrganizationService) services.getService(2)).clearCache();
         ((VinliTokenService) services.getService(28)).clearToken();
         ((ThemeManager) services.getService(29)).clearTheme();
         ((TripService) services.getService(16)).resetDistance();
         Objects.requireNonNull((BaseSettings) services.getService(30));
         ((JobManager) services.getService(31)).reset();

         JourneyManager.getInstance(appContext).clear();
         ((app.service.UserSession) services.getService(13)).clearUserData();
         ((SessionManager) services.getService(23)).clearIdentity();

         ThreadChecks.clearDiagnostics(appContext);

         // Each stop or clear method does nothing when its listener is already null, so logout can
         // run before any listener was started.
         stopActivityListener();
         stopLocationListener();
         clearTelematicsAlarmListener();
         MonitorModeWorker2.cancelRestart(appContext);

         // Destroy engine and call back
         Engine.Destroy(appContext, new CompletionListener() {

             @Override
             public void OnSuccess() {
                 Diag.d(TAG, "Engine Destroy OK");
                 // Avoid restarting engine at next updates
                 ThreadChecks.setMonitoringState(ThreadChecks.MonitoringState.AUTOMATIC);
                 if (callback != null) {
                     callback.onComplete(true);
                 }
             }

             @Override
             public void OnFail(int errorCode, String message) {
                 Diag.d(TAG, "Engine Destroy KO");
                 if (callback != null) {
                     callback.onComplete(false);
                 }
             }
         });
     }

    /**
     * Turns the stored monitoring state into the state the next start should use, without saving
     * it; initEngine saves it only after the engine starts. Duty state is refreshed with
     * updateDutyState before isOnDuty is read. Stored states with no case in the active branch are
     * returned unchanged, such as MANUAL when opted in.
     */
    public ThreadChecks.MonitoringState computeMonitoringMode() {
        Context appContext = getApplicationContext();
        ThreadChecks.MonitoringState monitoringMode = ThreadChecks.getMonitoringState(appContext);
        ThreadChecks.MonitoringState startMonitoringMode = monitoringMode;

        ServiceFactory services = ServiceFactory.getInstance(appContext);
        OrganizationService organizationService = ((OrganizationService) services.getService(2));
        SessionManager sessionManager = ((SessionManager) services.getService(23));
        organizationService.updateDutyState();
        boolean onDuty =  organizationService.isOnDuty();

        boolean isDriveMonitoringEnabled = UserSession.getInstance(appContext).isDriveMonitoringEnabled();
        if (isDriveMonitoringEnabled) {
            switch (monitoringMode) {
                case AUTOMATIC:
                    // Example: opted in, stored AUTOMATIC, off duty and no off-duty tracking
                    // allowed. A synchronized engine gives UNMONITORED_FORCED and an
                    // unsynchronized one MUTED_FORCED, which the SYNCHRONIZED broadcast later
                    // turns into UNMONITORED_FORCED.
                    if (!sessionManager.allowsOffDutyTracking() && !onDuty) {
                        if (Engine.IsSynchronized()) {
                            startMonitoringMode = ThreadChecks.MonitoringState.UNMONITORED_FORCED;
                        } else {
                            startMonitoringMode = ThreadChecks.MonitoringState.MUTED_FORCED;
                        }
                    }
                    break;
                case UNMONITORED:
                    // Opted-in drivers leave the plain unmonitored and muted states and go back to
                    // AUTOMATIC, and forced running states lose their forced flag.
                    startMonitoringMode = ThreadChecks.MonitoringState.AUTOMATIC;
                    break;
                case AUTOMATIC_FORCED:
                    startMonitoringMode = ThreadChecks.MonitoringState.AUTOMATIC;
                    break;
                case MANUAL_FORCED:
                    startMonitoringMode = ThreadChecks.MonitoringState.MANUAL;
                    break;
                case UNMONITORED_FORCED:
                    // A forced-off state returns to AUTOMATIC when the driver is on duty and
                    // off-duty tracking is not allowed, or when off-duty tracking is allowed and
                    // MonitorModeWorker2 reports the restart window expired. Otherwise the forced
                    // state is kept.
                    if (!sessionManager.allowsOffDutyTracking() && onDuty) {
                        startMonitoringMode = ThreadChecks.MonitoringState.AUTOMATIC;
                    }
                    if (sessionManager.allowsOffDutyTracking() && MonitorModeWorker2.isRestartExpired(this)) {
                        startMonitoringMode = ThreadChecks.MonitoringState.AUTOMATIC;
                    }
                    break;
                case MUTED:
                    startMonitoringMode = ThreadChecks.MonitoringState.AUTOMATIC;
                    break;
                case MUTED_FORCED:
                    if (!sessionManager.allowsOffDutyTracking() && onDuty) {
                        startMonitoringMode = ThreadChecks.MonitoringState.AUTOMATIC;
                    }
                    if (sessionManager.allowsOffDutyTracking() && MonitorModeWorker2.isRestartExpired(this)) {
                        startMonitoringMode = ThreadChecks.MonitoringState.AUTOMATIC;
                    }
                    break;
                default:
                    break;
            }
        } else { // <-- OPT-OUT MODE --
            // Opted-out drivers: running states become UNMONITORED, forced running states drop
            // only once off-duty tracking is allowed and the restart window expired, and forced
            // quiet states lose their forced flag. Plain UNMONITORED and MUTED stay as stored.
            switch (monitoringMode) {
                case AUTOMATIC:
                    startMonitoringMode = ThreadChecks.MonitoringState.UNMONITORED;
                    break;
                case MANUAL:
                    startMonitoringMode = ThreadChecks.MonitoringState.UNMONITORED;
                    break;
                case AUTOMATIC_FORCED:
                    if (sessionManager.allowsOffDutyTracking() && MonitorModeWorker2.isRestartExpired(this)) {
                        // MUTED is chosen while the engine is not yet synchronized; the
                        // SYNCHRONIZED lifecycle broadcast later starts it as UNMONITORED.
                        if (Engine.IsSynchronized()) {
                            startMonitoringMode = ThreadChecks.MonitoringState.UNMONITORED;
                        } else {
                            startMonitoringMode = ThreadChecks.MonitoringState.MUTED;
                        }
                    }
                    break;
                case MANUAL_FORCED:
                    if (sessionManager.allowsOffDutyTracking() && MonitorModeWorker2.isRestartExpired(this)) {
                        if (Engine.IsSynchronized()) {
                            startMonitoringMode = ThreadChecks.MonitoringState.UNMONITORED;
                        } else {
                            startMonitoringMode = ThreadChecks.MonitoringState.MUTED;
                        }
                    }
                    break;
                case UNMONITORED_FORCED:
                    startMonitoringMode = ThreadChecks.MonitoringState.UNMONITORED;
                    break;
                case MUTED_FORCED:
                    startMonitoringMode = ThreadChecks.MonitoringState.MUTED;
                    break;
                default:
                    break;
            }
        }

        return startMonitoringMode;
    }

    /**
     * Does nothing without stored credentials. Otherwise it asks the session manager and
     * organization service to refresh; it does not call startEngine itself.
     */
    public void refreshMonitoring() {
        Context appContext = getApplicationContext();

        UserSession session = UserSession.getInstance(appContext);
        if (!session.hasCredentials()) {
            return;
        }

        SessionManager sessionMgr = (SessionManager) ServiceFactory.getInstance(appContext).getService(23);
        sessionMgr.checkRegion(appContext);
        sessionMgr.refreshClientConfigs();
        sessionMgr.refreshAccount();
        ((OrganizationService) ServiceFactory.getInstance(appContext).getService(2)).refreshAll(null);
    }

    /**
     * The unique work names must match those enqueued in scheduleSyncWorkers for the periodic
     * workers to be cancelled.
     */
    public final void stopSyncWorkers() {
        Diag.d(TAG, "stopSyncWorkers");
        WorkManager workManager = WorkManager.getInstance(this);
        workManager.cancelUniqueWork("com.mivaren.worker.syncup");
        workManager.cancelUniqueWork("com.mivaren.worker.synctrip");
    }

    /**
     * Unregisters and drops the reference, so a second call does nothing and a later start
     * registers a fresh listener.
     */
    public final void clearTelematicsAlarmListener() {
        if (telematicsAlarmListener != null) {
            ActivityManager.UnregisterTelematicsAlarmListener(telematicsAlarmListener);
            telematicsAlarmListener = null;
        }
    }

    /**
     * The exception is thrown from a posted runnable, so it escapes on the main looper and ends
     * the process after the current call returns, instead of inside the caller where a catch could
     * stop it.
     */
    public void abortOnRootedDevice() {
        mainHandler.post(new Runnable() {
            public void run() {
                throw new RuntimeException("Rooted device");
            }
        });
    }

    /**
     * Posts on the notif-channel-id-alert channel, which initEngine creates on Android O and
     * later. PERM_PUSH posts nothing, GPS and POWER have no tap action, PERM_LOC opens this app's
     * system settings page, and UPDATE is rate-limited through the keyNextUpdateNotification
     * preference.
     */
    public final void showNotification(NotificationType type) {
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (notificationManager == null) {
            return;
        }
        Context appContext = getApplicationContext();
        String title = "";
        String text = "";
        int id = 0;
        Intent intent = null;
        // Default large icon, kept by GPS and PERM_LOC; POWER and UPDATE replace it.
        int iconId = R.drawable.ic_location_off_black;

        switch (type) {
            case GPS:
                title = getString(R.string.gps_notif_title);
                text = getString(R.string.app_name) + " " + getString(R.string.permission_notif_text);
                id = 24352;
                break;
            case PERM_LOC:
                title = getString(R.string.permission_notif_title);
                text = getString(R.string.app_name) + " " + getString(R.string.permission_notif_text);
                id = 24354;
                intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                // The package URI targets this app's details screen. NEW_TASK is needed to start
                // an activity from a non-activity context, and NO_HISTORY with
                // EXCLUDE_FROM_RECENTS keeps the settings page out of the back stack and the
                // recents list.
                intent.setData(Uri.parse("package:" + getPackageName()));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_HISTORY |
                        Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                break;
            case PERM_PUSH:
                return;
            case POWER:
                title = getString(R.string.power_notif_title);
                text = getString(R.string.app_name) + " " + getString(R.string.permission_notif_text);
                iconId = R.drawable.ic_battery_alert_black;
                id = 24356;
                break;
            case UPDATE:
                // Holds an epoch-millisecond due time, or -1 after cancelNotification reset it.
                long lastUpdate = MivarenPrefs.getInstance(appContext).getLong("keyNextUpdateNotification");
                long now = System.currentTimeMillis();
                // Never update: schedule for three days later
                if (lastUpdate == -1) {
                    // Three days is 1000 * 3600 * 24 * 3 = 259,200,000 ms, within int range, so
                    // the int product is exact before it is added to the long now.
                    MivarenPrefs.getInstance(appContext).putLong2("keyNextUpdateNotification", now + 1000 * 3600 * 24 * 3);
                    return;
                }
                // Not due yet
                else if (lastUpdate > now) {
                    return;
                }
                // Too late: notify
                else {
                    // After a notice is posted, the next one is held back one day, 1000 * 3600 *
                    // 24 = 86,400,000 ms.
                    id = 24358;
                    title = getString(R.string.sdk_update_title);
                    text = getString(R.string.sdk_update_text, getString(R.string.app_name));
                    iconId = R.drawable.ic_launcher_round;
                    MivarenPrefs.getInstance(appContext).putLong2("keyNextUpdateNotification", now + 1000 * 3600 * 24 * 1); // +1day
                    // Only public deployments get a store link as tap action; otherwise the update
                    // notice opens nothing.
                    if (AppConfig.isPublicDeploymentEnabled(appContext)) {
                        final String appPackageName = getPackageName();
                        intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName));
                    }
                }
                break;
        }

        Bitmap icon = BitmapFactory.decodeResource(getResources(), iconId);
        String channelId = "notif-channel-id-alert";
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelId)
                .setContentTitle(title)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                .setSmallIcon(R.drawable.ic_warning_white)
                .setLargeIcon(icon)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setDefaults(3);
        if (intent != null) {
            // FLAG_IMMUTABLE is added from API 31, where a PendingIntent must declare its
            // mutability. The notification id doubles as request code, so each type keeps its own
            // PendingIntent under FLAG_UPDATE_CURRENT.
            builder.setContentIntent(PendingIntent.getActivity(appContext, id, intent, Build.VERSION.SDK_INT >= 31 ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT));
        }
        // Reusing the per-type id replaces an earlier notice of the same type instead of stacking
        // a new one.
        notificationManager.notify(id, builder.build());
    }

    /**
     * Debounces restarts: each call removes the queued task, so a burst of calls yields one
     * startEngineAndMonitor run 10 * 1000 = 10,000 ms after the last call.
     */
    public final void scheduleDelayedRestart() {
        // Cancel any pending start
        if (delayedStartTask != null) {
            mainHandler.removeCallbacks(delayedStartTask);
            delayedStartTask = null;
        }

        delayedStartTask = new Runnable() {
            @Override
            public void run() {
                startEngineAndMonitor(null, true);
                // Reset after running so the field again means nothing is queued.
                delayedStartTask = null;
            }
        };

        mainHandler.postDelayed(delayedStartTask, 10 * 1000);
    }

    /**
     * Starts the engine and sets up drive monitoring.
     *
     * @param callback callback for successful and failed engine start
     */
    public void startEngineAndMonitor(CompletionListener callback, boolean checkRestart) {
        // checkRestart runs before the mode is computed, and computeMonitoringMode consults
        // MonitorModeWorker2.isRestartExpired.
        if (checkRestart) {
            MonitorModeWorker2.checkRestart(getApplicationContext());
        }

        ThreadChecks.MonitoringState startMonitoringMode = computeMonitoringMode();

        startEngine(startMonitoringMode, callback);
    }

    /**
     * All work is posted to mainHandler, so the call returns at once and engineStarting is tested
     * and set on the main thread. Four outcomes follow: refuse if a start is already in progress,
     * initialize when no engine exists, report success when the requested mode equals the stored
     * one, otherwise destroy and re-initialize in the new mode.
     */
    public void startEngine(ThreadChecks.MonitoringState monitoringMode,
                            final CompletionListener callback) {

        Diag.i(TAG, "startEngine");

        mainHandler.post(new Runnable() {
            public void run() {
                // The refused call gets -1078 while engineStarting stays true for the start
                // already running.
                if (engineStarting) {
                    Diag.i(TAG, "Already Starting, do not restart");
                    if (callback != null) {
                        callback.OnFail(-1078, "Already Starting, do not restart");
                    }
                    return;
                } else {
                    engineStarting = true;
                }
                final Context appContext = getApplicationContext();
                if (!Engine.IsInitialized()) {
                    initEngine(monitoringMode, callback);
                } else {
                    ThreadChecks.MonitoringState oldMonitoringMode = ThreadChecks.getMonitoringState(appContext);
                    // Compared with the stored state, which initEngine writes only after a
                    // successful start.
                    if (monitoringMode == oldMonitoringMode) {
                        Diag.w(TAG, "Engine is already running");
                        // Success is posted rather than called inline, so engineStarting clears
                        // and the callback runs after this runnable finishes.
                        mainHandler.post(new Runnable() {
                            public void run() {
                                engineStarting = false;
                                if (callback != null) {
                                    callback.OnSuccess();
                                }
                            }
                        });
                    } else {
                        Diag.d(TAG, "Engine restart: (monitoring mode "
                                + ThreadChecks.getMonitoringModeName(appContext) + ")");
                        Engine.Destroy(appContext, new CompletionListener() {
                            @Override
                            public void OnSuccess() {
                                Diag.d(TAG, "Engine Destroy OK");
                                // Destroy's callback is moved back to the main thread before
                                // re-initializing, and engineStarting stays true through the whole
                                // restart.
                                mainHandler.post(new Runnable() {
                                    public void run() {
                                        initEngine(monitoringMode, callback);
                                    }
                                });
                            }

                            @Override
                            public void OnFail(int errorCode, String message) {
                                Diag.d(TAG, "Engine Destroy KO");
                                mainHandler.post(new Runnable() {
                                    public void run() {
                                        engineStarting = false;
                                        if (callback != null) {
                                            callback.OnFail(errorCode, message);
                                        }
                                    }
                                });
                            }
                        });
                    }
                }
            }
        });
    }

    public void restartEngine(CompletionListener callback) {
        boolean checkRestart = true;
        // Always refreshes the restart worker first; startEngine then skips the restart when the
        // recomputed mode matches the stored one.
        startEngineAndMonitor(null, checkRestart);
    }

    /**
     * Clears engineStarting on the main thread and passes the caller errorCode with the message
     * "1-" plus errorCode, so the original message only reaches the log. Example: an invalid
     * username gives OnFail(0, "1-0") and logs "0 - 2".
     */
    public final void reportEngineStartFailure(CompletionListener callback, final int errorCode, final String message) {
        mainHandler.post(new Runnable() {
            public void run() {
                Diag.e(TAG, "Engine start failed: " + errorCode + " - " + message);
                engineStarting = false;
                if (callback != null) {
                    callback.OnFail(errorCode, "1-" + errorCode);
                }
            }
        });
    }

    /**
     * Initializes the engine in the given monitoring mode.
     */
    public final void initEngine(ThreadChecks.MonitoringState startMonitoringMode,
                            final CompletionListener callback) {
        // Validates stored credentials, prepares notification channels, then calls Engine.Init. On
        // success it stores the mode, switches drive monitoring, and fetches client configs and
        // organizations. If both succeed, it clears engineStarting and runs startEngineAndMonitor
        // again, so the mode is recomputed with the fetched data before services start. If either
        // fetch fails, services start with the engine as it is.
        final Context appContext = getApplicationContext();
        final ServiceFactory serviceFactory = ServiceFactory.getInstance(appContext);
        final UserSession userSession = UserSession.getInstance(appContext);
        final String username;
        final String password;

        // Check credentials
        username = userSession.getUsername();
        // Both credential failures go through reportEngineStartFailure, which also clears
        // engineStarting; the logged message is 2 for a bad username and 3 for a bad password.
        if (!UserSession.isValidUsername(username)) {
            reportEngineStartFailure(callback, 0, String.valueOf(2));
            return;
        }
        password = userSession.getPassword();
        if (!UserSession.isValidPassword(password)) {
            reportEngineStartFailure(callback, 0, String.valueOf(3));
            return;
        }

        // Notifications
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager mNotificationManager =
                    (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

            CharSequence name = getText(R.string.foreground_notification_channel_title);
            NotificationChannel mChannel = new NotificationChannel(
                    "background-run-notif-channel-id",
                    name,
                    NotificationManager.IMPORTANCE_LOW);
            mChannel.setShowBadge(false);

            // Create new notification channel
            CharSequence alarm_name = getString(R.string.Alerts);
            NotificationChannel priority_mChannel = new NotificationChannel("notif-channel-id-alert", alarm_name, NotificationManager.IMPORTANCE_HIGH);
            priority_mChannel.setShowBadge(true);

            // Replace old channels
            if (mNotificationManager != null) {
                // Older per-type channels are deleted when present, leaving the single alert
                // channel in system settings.
                NotificationChannel oldChannel = mNotificationManager.getNotificationChannel("notif-channel-id-gps");
                if (oldChannel != null) {
                    mNotificationManager.deleteNotificationChannel("notif-channel-id-gps");
                }
                oldChannel = mNotificationManager.getNotificationChannel("notif-channel-id-permission");
                if (oldChannel != null) {
                    mNotificationManager.deleteNotificationChannel("notif-channel-id-permission");
                }
                oldChannel = mNotificationManager.getNotificationChannel("notif-channel-id-power");
                if (oldChannel != null) {
                    mNotificationManager.deleteNotificationChannel("notif-channel-id-power");
                }

                mNotificationManager.createNotificationChannel(mChannel);
                mNotificationManager.createNotificationChannel(priority_mChannel);
            }
        }
        // Foreground notice handed to the engine, on the low-importance channel created above.
        NotificationInfo notif = new NotificationInfo("background-run-notif-channel-id",
                getString(R.string.app_name),
                getString(R.string.foreground_notification_content_text),
                R.drawable.ic_foreground_notification);

        // Set up completion handler to work after the engine starts
        CompletionListener engineStartListener = new CompletionListener() {

            @Override
            public void OnSuccess() {
                // The mode is stored only once the engine is up, so while a start is in flight
                // startEngine and computeMonitoringMode still see the previous value.
                ThreadChecks.setMonitoringState(startMonitoringMode);
                Diag.d(TAG, "Engine started in monitoring mode: " +
                        ThreadChecks.getMonitoringModeName(appContext));

                // Muted modes do not monitor drives
                switch (startMonitoringMode) {
                    case MUTED:
                    case MUTED_FORCED:
                        // Muted states start the engine in its AUTOMATIC mode, as mapped below,
                        // with drive monitoring switched off.
                        Engine.MonitorDrives(false);
                        break;
                    default:
                        Engine.MonitorDrives(true);
                        break;
                }

                SessionManager sessionMgr = (SessionManager) serviceFactory.getService(23);
                sessionMgr.queryClientConfigs(new SessionManager.QueryCallback() {
                    @Override
                    public void onFail(String message) {
                        // A failed client-config query still starts services, leaving the engine
                        // in the mode it started with.
                        startEngineServices(callback);
                    }

                    @Override
                    public void onSuccess() {
                        OrganizationService os = ((OrganizationService) serviceFactory.getService(2));
                        CompletionListener completion = new CompletionListener() {
                            @Override
                            public void OnSuccess() {
                                mainHandler.post(new Runnable() {
                                    public void run() {
                                        // Must be cleared before the nested startEngineAndMonitor,
                                        // or startEngine would refuse that call as already
                                        // starting.
                                        engineStarting = false;
                                        boolean checkRestart = true;
                                        // Second pass: if the recomputed mode equals the one just
                                        // stored, startEngine succeeds at once and services start.
                                        // Otherwise the engine is destroyed and re-initialized,
                                        // and this chain runs again.
                                        startEngineAndMonitor(new CompletionListener() {

                                            @Override
                                            public void OnSuccess() {
                                                startEngineServices(callback);
                                            }

                                            @Override
                                            public void OnFail(int errorCode, String message) {
                                                reportEngineStartFailure(callback, errorCode, message);
                                            }
                                        }, checkRestart);
                                    }

                                });
                            }

                            @Override
                            public void OnFail(int errorCode, String message) {
                                startEngineServices(callback);
                            }
                        };
                        os.fetchOrganizations(new OrganizationService.RefreshCallback(os, completion));
                    }
                });
            }

            @Override
            public void OnFail(int errorCode, String message) {
                reportEngineStartFailure(callback, errorCode, message);
            }
        };

        // Initialize engine
        Engine.MonitoringMode mode = Engine.MonitoringMode.AUTOMATIC;
        // Engine modes: UNMONITORED and UNMONITORED_FORCED map to UNMONITORED, MANUAL and
        // MANUAL_FORCED to MANUAL, and every other state, muted ones included, keeps AUTOMATIC.
        switch (startMonitoringMode) {
            case UNMONITORED:
            case UNMONITORED_FORCED:
                mode = Engine.MonitoringMode.UNMONITORED;
                break;
            case MANUAL:
            case MANUAL_FORCED:
                mode = Engine.MonitoringMode.MANUAL;
                break;
        }
        // Engine.Init reports through engineStartListener, which continues the chain above or
        // reports the failure.
        Engine.Init(appContext,
                AppConfig.getApiKey(appContext),
                username, password, mode, notif, engineStartListener);
    }

    /**
     * Runs on the main thread at the end of a successful initEngine chain. It starts the fleet
     * manager, replaces listeners, schedules workers, runs the rooted check in logout mode,
     * registers the push token and settings watch, refreshes the restart worker, and re-registers
     * the schedule receiver. Only then does engineStarting clear and the caller hear success.
     */
    public final void startEngineServices(final CompletionListener callback) {
        mainHandler.post(new Runnable() {
            public void run() {
                FleetManager.Start();

                startActivityListener();
                startLocationListener();
                startTelematicsAlarmListener();
                scheduleSyncWorkers();
                syncLogLevel();
                // false selects the logout-then-abort path, since initEngine has just validated
                // stored credentials.
                checkRootedDevice(false);

                // Register for push token and pass to engine
                registerPushToken();

                startLocationSettingsWatch();

                // Set up restart worker
                MonitorModeWorker2.checkRestart(BWApplication.this);

                // Set up schedule updates
                localBroadcastManager.unregisterReceiver(scheduleUpdateReceiver);
                // Unregistering first keeps a single registration when services start again, so
                // one SCHEDULE_UPDATE broadcast triggers one restart.
                localBroadcastManager.registerReceiver(
                        scheduleUpdateReceiver, new IntentFilter("com.talvolia.broadcast.SCHEDULE_UPDATE"));

                // Cleared only after all setup, so a start request made during setup is refused.
                engineStarting = false;

                // Report callback
                if (callback != null) {
                    callback.OnSuccess();
                }

            }
        });
    }

    public final void syncLogLevel() {
        // Passes the consumer id narrowed to int even when it is not positive, unlike
        // setDiagnosticsInfo, which skips such ids.
        ThreadChecks.setConsumerId((int) UserSession.getInstance(this).getConsumerId());
    }

    /**
     * Schedules periodic sync workers
     */
    public final void scheduleSyncWorkers() {
        // Both workers repeat every 2 hours and run only when the battery is not low; sync-up also
        // needs a connected network. REPLACE cancels any work under the same unique name, so each
        // call restarts both schedules.
        Diag.d(TAG, "startSyncWorkers");

        TimeUnit unit = TimeUnit.HOURS;
        PeriodicWorkRequest.Builder syncUpBuilder = new PeriodicWorkRequest.Builder(SyncUpWorker.class, 2L, unit);
        Constraints.Builder syncUpConstraints = new Constraints.Builder();
        syncUpConstraints.setRequiresBatteryNotLow(true);
        syncUpConstraints.setRequiredNetworkType(NetworkType.CONNECTED);
        PeriodicWorkRequest syncUpRequest = syncUpBuilder.setConstraints(syncUpConstraints.build()).build();
        PeriodicWorkRequest.Builder syncTripBuilder = new PeriodicWorkRequest.Builder(SyncTripWorker.class, 2L, unit);
        Constraints.Builder syncTripConstraints = new Constraints.Builder();
        syncTripConstraints.setRequiresBatteryNotLow(true);
        PeriodicWorkRequest syncTripRequest = syncTripBuilder.setConstraints(syncTripConstraints.build()).build();
        WorkManager workManager = WorkManager.getInstance(this);
        ExistingPeriodicWorkPolicy policy = ExistingPeriodicWorkPolicy.REPLACE;
        workManager.enqueueUniquePeriodicWork("com.mivaren.worker.syncup", policy, syncUpRequest);
        workManager.enqueueUniquePeriodicWork("com.mivaren.worker.synctrip", policy, syncTripRequest);
    }

    /**
     * Set up telematics alarm listener
     */
    public final void startTelematicsAlarmListener() {
        Diag.d(TAG, "startTelematicsAlarmListener");
        // Clearing first keeps at most one alarm listener registered.
        clearTelematicsAlarmListener();

        telematicsAlarmListener = new TelematicsAlarmListener() {
            @Override
            public void OnEvent(TelematicsEvent tEvent, TelematicsAlarmRule rule) {
                Diag.d(TAG, "Got telematics alarm: " + tEvent.getTripId() + ", " + tEvent.getTime() + ", " + tEvent.getDuration() + ", rule:" + rule.getName() + "/" + rule.getId());

                // The text combines the rule name, the event label and the event time, formatted
                // as numeric date and time for the device locale.
                String text = getResources().getString(R.string.Alarm_was_triggered, rule.getName(), tEvent.getLabel(), DateUtils.formatDateTime(getApplicationContext(), tEvent.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_NUMERIC_DATE));
                Context context = getApplicationContext();
                String title = getString(R.string.Telematics_alarm);
                String audioUrl = rule.getAudioFile().getUrl();
                String audioTitle = rule.getAudioFile().getTitle();
                TwilioNotificationReceiver.NotificationData message = new TwilioNotificationReceiver.NotificationData();
                // isLocal marks the message as built on the device, with a fixed channel sid and
                // the largest possible message index.
                message.isLocal = true;
                message.channelSid = "AlarmChannelSid";
                message.body = text;
                message.messageIndex = Long.MAX_VALUE;
                // Attach the alarm sound only when both its url and title are set
                TwilioNotificationReceiver.downloadSoundAndNotify(context, title, message,
                        !AppUtils.isNullOrEmpty(audioUrl) && !AppUtils.isNullOrEmpty(audioTitle) ? new SoundManager.SoundFile(audioUrl, audioTitle) : null);
            }

            @Override
            public void RegisterSucceeded() {
                Diag.d(TAG, "startTelematicsListener OK");
            }

            @Override
            public void RegisterFailed(int errorCode) {
                Diag.d(TAG, "startTelematicsListener KO: " + errorCode);
            }
        };

        ActivityManager.RegisterTelematicsAlarmListener(telematicsAlarmListener);
    }

    /**
     * Each settings change reported by the chat service stops it with false while the app is in
     * the background; the changed flag is not consulted.
     */
    public final void startLocationSettingsWatch() {
        ChatService chatService =
                (ChatService) ServiceFactory.getInstance(getApplicationContext())
                        .getService(26);
        chatService.watchSettings(getApplicationContext(),
                (changed) -> disableLocationWhenBackground(chatService, changed));
    }

    private void disableLocationWhenBackground(ChatService chatService, boolean somethingChanged) {
        if (!isInForeground()) {
            chatService.stop(false);
        }
    }

    /**
     * Set up activity listener
     */
    public final void startActivityListener() {
        Diag.i(TAG, "startActivityListener");
        // Stopping first keeps a single drive listener registered.
        stopActivityListener();

        activityListener = new ActivityListener() {
            @Override
            public void OnEvent(ActivityEvent event) {
                TripService tripService =
                        (TripService) ServiceFactory.getInstance(getApplicationContext())
                                .getService(16);
                Diag.d(TAG, "Got activity event: " + event.toString());
                // Events are handled while holding the TripService monitor, so they run one at a
                // time with any other code that locks the same instance. A Drive save is handed to
                // BackgroundExecutor and runs later, outside the lock.
                synchronized (tripService) {
                    // Remaining distance is refreshed for every event, before its type is checked.
                    tripService.fetchDistanceRemaining(null);
                    Activity activity = event.Activity();
                    // Type 3: activity removed
                    if (event.Type() == 3) {
                        UUID activityId = activity.Id();
                        Diag.d("TripService", "onActivityEvent ACTIVITY_REMOVED:" + activityId.toString());
                        DatabaseService database = tripService.databaseService;
                        // The delete task is handed to writeTransaction before any listener is
                        // told; null entries in the listener map are skipped.
                        database.writeTransaction(new TripDeleteTask(database, activityId));
                        for (TripService.TripLookup listener : tripService.listeners.values()) {
                            if (listener != null) {
                                listener.onTripRemoved(activityId);
                            }
                        }
                    } else if (activity instanceof Drive) {
                        // Any other event carrying a Drive is saved in the background, with
                        // TripListener as its callback; other activity types are ignored.
                        Drive drive = (Drive) activity;
                        TripListener saveCallback = new TripListener(tripService);
                        BackgroundExecutor.execute(new DriveTripSaveTask(tripService, drive, saveCallback));
                    }
                }
            }

            @Override
            public void RegisterSucceeded() {
                Diag.i(TAG, "startActivityListener OK");
            }

            @Override
            public void RegisterFailed(int errorCode) {
                Diag.i(TAG, "startActivityListener KO: " + errorCode);
            }
        };

        ActivityManager.RegisterDriveListener(activityListener);
    }

    /**
     * Set up location listener
     */
    public final void startLocationListener() {
        Diag.d(TAG, "startLocationListener");
        // Stopping first keeps a single location listener registered; updates are only logged.
        stopLocationListener();

        locationListener = new LocationListener() {
            @Override
            public void OnLocationUpdated(Location location) {
                Diag.d(TAG, "Got location: " + location);
            }

            @Override
            public void RegisterSucceeded() {
                Diag.d(TAG, "startLocationListener OK");
            }

            @Override
            public void RegisterFailed(int errorCode) {
                Diag.d(TAG, "startLocationListener KO: " + errorCode);
            }
        };

        LocationManager.RegisterLocationListener(locationListener);
    }

    public final void stopActivityListener() {
        // Does nothing when no listener is registered; clearing the field lets
        // startActivityListener register afresh.
        if (activityListener != null) {
            ActivityManager.UnregisterDriveListener(activityListener);
            activityListener = null;
        }
    }

    public final void stopLocationListener() {
        // Does nothing when no listener is registered; clearing the field lets
        // startLocationListener register afresh.
        if (locationListener != null) {
            LocationManager.UnregisterLocationListener(locationListener);
            locationListener = null;
        }
    }

    /**
     * Attaches fixed build identifiers to diagnostics, then the consumer id only when it is
     * positive, so a start with no signed-in user reports none.
     */
    public final void setDiagnosticsInfo(Context appContext) {
        ThreadChecks.setDiagnostic("Git Branch", "release/Android-TLFleet-prod-16.0.21021600.278");
        ThreadChecks.setDiagnostic("Git Branch Hash", "f334ec891");
        ThreadChecks.setDiagnostic("Git Email", "dev@mail.example");
        ThreadChecks.setDiagnostic("BW Version", "16.0.21021600.278");
        ThreadChecks.setDiagnostic("CK Version", "16.0.21021600");

        // Report the consumer id when known
        long consumerId = UserSession.getInstance(appContext).getConsumerId();
        if (consumerId > 0) {
            ThreadChecks.setConsumerId((int) consumerId);
        }
    }

    /**
     * Receives true when Engine.Destroy succeeded and false when it failed; local data is already
     * cleared in both cases.
     */
    public interface LogoutCallback {
        public void onComplete(boolean success);
    }

    /**
     * Registered by startEngineServices and removed by logout. An update is dropped until
     * SyncDownManager reports it is up to date. In the foreground the restart waits 10 s through
     * scheduleDelayedRestart, and in the background restartEngine runs at once. Either way the
     * mode is recomputed, and the engine restarts only if the mode changed.
     */
    public BroadcastReceiver scheduleUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Diag.d(TAG, "On Schedule Update");
            SyncDownManager manager = (SyncDownManager) ServiceFactory.getInstance(BWApplication.this).getService(20);
            if (!manager.isUpToDate()) {
                Diag.d(TAG, "On Schedule Update: sync down abort");
                return;
            }

            // Defer the restart while in foreground
            if (isInForeground()) {
                Diag.d(TAG, "On Schedule Update: Foreground");
                scheduleDelayedRestart();
            } else {
                Diag.d(TAG, "On Schedule Update: Background");
                restartEngine(null);
            }
        }
    };
}
