/*
 * Runs the engine's lifecycle, either as a foreground Android service ("monitored") or directly in
 * the calling process ("unmonitored"), and reports its progress through local broadcasts. Start
 * and Stop requests, service callbacks and engine callbacks all read and change one static State
 * under stateLock, and they queue CompletionListeners that are completed together when a start or
 * stop finishes. A monitored start moves from SvcCreating (service requested) through onCreate to
 * SvcStarting, then through onStartCommand to EngStarting and Running. If no auth manager exists
 * yet, the service waits in InitRequired until a timeout. The user id, notification info and SDK
 * update status persist in shared preferences, so Restart and OS re-creation of the service can
 * resume without the caller.
 */
package com.mivaren.context;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.mivaren.cpu.CpuManager;
import com.mivaren.motion.ActivityRecognitionService;
import com.mivaren.rescue.RestartWorker;

import java.util.ArrayList;

/**
 * Also registers itself for application activity callbacks while the service is alive, so that
 * each resumed host activity triggers a Restart attempt.
 */
public class ContextService extends Service implements Application.ActivityLifecycleCallbacks {

    /**
     * Lets each Broadcast helper fill in its own extras on the intent that Broadcast builds and
     * sends.
     */
    public interface IntentExtraProvider {
        void putExtras(Intent intent);
    }

    /**
     * Informs ActivityRecognitionService of the new permission before broadcasting, then sends
     * state 70 when granted and 71 when denied.
     */
    public static void BroadcastActivityRecognitionPermissionGranted(final Context context, final boolean granted) {
        ActivityRecognitionService.onPermissionChanged(context, granted);
        Broadcast(context, "com.tourmalinelabs.engine.LIFECYLCE",
                new IntentExtraProvider() {
                    @Override
                    public void putExtras(Intent intent) {
                        intent.putExtra("state", granted ? 70 : 71);
                    }
                });
    }

    /**
     * Sends the lifecycle broadcast with state 60 and no other extras.
     */
    public static void BroadcastEngineSynchronized(final Context context) {
        Broadcast(context, "com.tourmalinelabs.engine.LIFECYLCE", new IntentExtraProvider() {
            @Override
            public void putExtras(Intent intent) {
                intent.putExtra("state", 60);
            }
        });
    }

    /**
     * Broadcasts state 10 when GPS is enabled and 11 when it is disabled.
     */
    public static void BroadcastGpsEnable(final Context context, final boolean enable) {
        Broadcast(context, "com.tourmalinelabs.engine.LIFECYLCE", new IntentExtraProvider() {
            @Override
            public void putExtras(Intent intent) {
                intent.putExtra("state", enable ? 10 : 11);
            }
        });
    }

    /**
     * The only lifecycle broadcast that carries a reason and message besides the state;
     * WaitForAuthManager sends it after entering InitRequired.
     */
    private static void BroadcastInitRequired(Context context) {
        Broadcast(context, "com.tourmalinelabs.engine.LIFECYLCE", new IntentExtraProvider() {
            @Override
            public void putExtras(Intent intent) {
                intent.putExtra("state", 2);
                intent.putExtra("reason", 0);
                intent.putExtra("message", "Init required");
            }
        });
    }

    /**
     * Broadcasts state 20 when location permission is granted and 21 when it is not.
     */
    public static void BroadcastLocationPermissionGranted(final Context context, final boolean granted) {
        Broadcast(context, "com.tourmalinelabs.engine.LIFECYLCE", new IntentExtraProvider() {
            @Override
            public void putExtras(Intent intent) {
                intent.putExtra("state", granted ? 20 : 21);
            }
        });
    }

    /**
     * Broadcasts state 30 when power-save mode is on and 31 when it is off.
     */
    public static void BroadcastPowerSaveModeEnable(final Context context, final boolean enable) {
        Broadcast(context, "com.tourmalinelabs.engine.LIFECYLCE", new IntentExtraProvider() {
            @Override
            public void putExtras(Intent intent) {
                intent.putExtra("state", enable ? 30 : 31);
            }
        });
    }

    /**
     * Broadcasts state 40 when push permission is granted and 41 when it is not.
     */
    public static void BroadcastPushPermissionGranted(final Context context, final boolean granted) {
        Broadcast(context, "com.tourmalinelabs.engine.LIFECYLCE", new IntentExtraProvider() {
            @Override
            public void putExtras(Intent intent) {
                intent.putExtra("state", granted ? 40 : 41);
            }
        });
    }

    /**
     * Derives the state from the status stored in preferences, not from a fresh query, so it must
     * run after SetSdkUpdateStatus has stored the latest result.
     */
    public static void BroadcastSdkUpdateStatus(final Context context) {
        // Mandatory takes precedence over available: a status with both flags set gives 51, one
        // with only an update available gives 52, and otherwise 50. The stored status is read and
        // parsed again for each check.
        final int state = GetSdkCurrentStatus(context).UpdateMandatory() ?
                51 :
                GetSdkCurrentStatus(context).UpdateAvailable() ?
                        52 :
                        50;
        Broadcast(context,
                "com.tourmalinelabs.engine.LIFECYLCE",
                new IntentExtraProvider() {
                    @Override
                    public void putExtras(Intent intent) {
                        intent.putExtra("state", state);
                    }
                });
    }

    /**
     * Sent by StartEngineManager after the start listeners are completed, for monitored and
     * unmonitored starts alike.
     */
    private static void BroadcastStartSuccess(Context context) {
        Broadcast(context, "com.tourmalinelabs.engine.LIFECYLCE", new IntentExtraProvider() {
            @Override
            public void putExtras(Intent intent) {
                intent.putExtra("state", 0);
            }
        });
    }

    /**
     * States the context can be in.
     */
    public enum State {

        /**
         * The context is stopped.
         */
        Stopped,

        /**
         * The context is being created.
         */
        SvcCreating,

        /**
         * The context is starting.
         */
        SvcStarting,

        /**
         * The context is waiting for an AuthManager.
         */
        InitRequired,

        /**
         * The context is starting the engine.
         */
        EngStarting,

        /**
         * The context is running.
         */
        Running,

        /**
         * The context is stopping.
         */
        Stopping
    }

    private static final String LOG_AREA = "ContextService";

    // minimum time between two SDK update status checks
    private static final long SdkUpdateStatusInterval = 1000 * 60 * 60 * 6;

    /**
     * The notification info last posted under NOTIF_ID; comparing against it lets repeated starts
     * with the same info skip re-posting. Stop without keepUser clears it.
     */
    private static NotificationInfo displayedNotificationInfo;
    /**
     * Shared by every start, stop and service callback; read or change it only while holding
     * stateLock.
     */
    private static State state = State.Stopped;

    /**
     * Guards state and both listener queues. Java monitors are reentrant, so helpers such as
     * TransitionToState and setNotificationInfo can lock again while a caller already holds it.
     */
    private static final Object stateLock = new Object();

    /**
     * Listeners queued while a start is in progress; they are completed and cleared together when
     * the engine starts, fails, or the auth wait times out.
     */
    private static final CompletionListeners startListeners = new CompletionListeners();
    private static final CompletionListeners stopListeners = new CompletionListeners();
    /**
     * Preference keys; USER_ID also names the intent extra that carries the user id to
     * onStartCommand.
     */
    private static String SDK_UPDATE_STATUS_V1_KEY = "SDK_UPDATE_STATUS_V1_KEY";
    /**
     * Kept only in memory, so after a process restart it is 0 and the first CheckSdkUpdateStatus
     * always queries the engine.
     */
    private static long lastSdkUpdateStatus = 0;
    private static String USER_ID = "TLUserIdKey";
    private static String NOTIFICATION = "TLNotifications";

    /**
     * Milliseconds WaitForAuthManager allows for the engine to reach Running before it fails the
     * start.
     */
    private final static long AUTH_TIME_OUT = 10000;
    /**
     * The foreground notification and every later update use this same id, so updates replace the
     * visible notification instead of adding new ones.
     */
    private static final int NOTIF_ID = 436791;

    /**
     * Uses LocalBroadcastManager, so receivers registered in this app's process receive the
     * intent.
     */
    private static void Broadcast(Context context, String intent, IntentExtraProvider extraProvider) {
        Intent broadcastIntent = new Intent(intent);
        extraProvider.putExtras(broadcastIntent);
        LocalBroadcastManager.getInstance(context).sendBroadcast(broadcastIntent);
    }

    /**
     * Asks the engine at most once per interval; on success it stores the first status in the list
     * and broadcasts it, and an empty list or a failure changes nothing.
     */
    private static void CheckSdkUpdateStatus(final Context context) {
        // The interval is 1000*60*60*6 = 21,600,000 ms, six hours; with lastSdkUpdateStatus at 0
        // the difference is the whole current time, so the check proceeds.
        if ((System.currentTimeMillis() - lastSdkUpdateStatus) < SdkUpdateStatusInterval) {
            return;
        }
        Engine.CheckSdkUpdateStatus(new QueryHandler<ArrayList<SdkUpdateStatus>>() {
            @Override
            public void Result(ArrayList<SdkUpdateStatus> statusList) {
                // Only the first entry of the list is used.
                if (!statusList.isEmpty()) {
                    SdkUpdateStatus status = statusList.get(0);
                    SetSdkUpdateStatus(context, status);
                    BroadcastSdkUpdateStatus(context);
                    // The timestamp is updated only after a non-empty result, so a failed or empty
                    // query is retried on the next call instead of waiting six hours.
                    lastSdkUpdateStatus = System.currentTimeMillis();
                }
            }

            @Override
            public void OnFail(int status, String errorMessage) {
            }
        });
    }

    /**
     * Explicit intent for this service, used both to start and to stop it.
     */
    private static Intent GetIntent(Context context) {
        return new Intent(context, ContextService.class);
    }

    /**
     * Prefers the intent extra and falls back to the value saved in preferences when the intent is
     * null or lacks the key, as when the OS re-creates the service without StartMonitored.
     */
    private String GetIntentData(Intent intent, String datakey) {
        if (intent != null && intent.hasExtra(datakey)) {
            return intent.getStringExtra(datakey);
        } else {
            return prefs(this).getString(datakey, null);
        }
    }

    /**
     * Returns null when nothing has been stored yet or the stored string is empty; otherwise it
     * parses the stored JSON string into a new SdkUpdateStatus.
     */
    public static SdkUpdateStatus GetSdkCurrentStatus(Context context) {
        String statusJsonStr = prefs(context).getString(SDK_UPDATE_STATUS_V1_KEY, null);
        if (statusJsonStr != null && !statusJsonStr.isEmpty()) {
            SdkUpdateStatus sdkUpdateStatus = new SdkUpdateStatus(statusJsonStr);
            return sdkUpdateStatus;
        }
        return null;
    }

    /**
     * Restarts only in monitored mode, and only for a user id that an earlier successful monitored
     * start saved. It passes a null NotificationInfo, so the stored notification is kept.
     */
    public static void Restart(final Context context, boolean ignoreTimeLimit, final String reason) {

        Diag.i(LOG_AREA, "Attempting restart because '" + reason + "'");

        // Stop without keepUser removes this key, so a restart after an explicit logout exits
        // here.
        final String userId = prefs(context).getString(USER_ID, null);

        if (userId == null) {
            Diag.w(LOG_AREA, "Can't restart for " + reason + ", user is null");
            return;
        }

        // ignoreTimeLimit and reason are passed to AutoUpdateManager, which decides whether an
        // update in progress blocks the restart.
        if (AutoUpdateManager.shouldLockRestart(context, ignoreTimeLimit, reason)) {
            Diag.d(LOG_AREA, "Do not restart: an update attempt is still occurring");
            return;
        }

        CompletionListener nullListener = new CompletionListener() {
            @Override
            public void OnFail(int status, String errorMessage) {
                Diag.w(LOG_AREA, "Failed to restart for " + reason + " because " + errorMessage + "(" + status + ")");
            }

            @Override
            public void OnSuccess() {
                Diag.i(LOG_AREA, "Restarted engine due to " + reason);
            }
        };
        // When the engine is already Running this only reruns the permission and update-status
        // checks and reports success at once.
        StartMonitored(context, null, userId, nullListener);
    }

    /**
     * A null status removes the stored JSON instead of writing it.
     */
    private static void SetSdkUpdateStatus(Context context, SdkUpdateStatus sdkUpdateStatus) {
        if (sdkUpdateStatus == null) {
            prefs(context).edit().remove(SDK_UPDATE_STATUS_V1_KEY).apply();
        } else {
            prefs(context).edit().putString(SDK_UPDATE_STATUS_V1_KEY, sdkUpdateStatus.ToJsonStr()).apply();
        }
    }

    /**
     * Starts the engine, monitored or unmonitored.  For monitored starts a null NotificationInfo keeps the
     * NotificationInfo stored before.
     */
    public static void Start(Context context,
                             NotificationInfo notificationInfo,
                             String userId,
                             Engine.MonitoringMode monitoringMode,
                             CompletionListener listener) {
        // Every mode other than UNMONITORED takes the service path.
        if (monitoringMode == Engine.MonitoringMode.UNMONITORED) {
            StartUnmonitored(context, userId, listener);
        } else {
            StartMonitored(context, notificationInfo, userId, listener);
        }
    }

    /**
     * Internal start of the engine manager.
     */
    private static void StartEngineManager(final Context context, final String userId,
                                           final boolean needsForeground) {
        // Both callbacks below take stateLock themselves, because the engine may call them back on
        // another thread after this method returns.
        TransitionToState(State.EngStarting, "svc start");
        EngineManager.InternalStart(context, userId, new EngineManager.StartCb() {
            @Override
            public void OnFail(int status, String errorMsg) {
                Diag.e(LOG_AREA, "Failed to start engine with status " + status + ": " + errorMsg);
                synchronized (stateLock) {
                    // A monitored start leaves the service running, so it goes to Stopping and
                    // stops the service; onDestroy then sees Stopping, cancels any scheduled
                    // restart and ends in Stopped. An unmonitored start has no service and goes
                    // straight to Stopped.
                    TransitionToState(needsForeground ? State.Stopping : State.Stopped, "start failed");
                    startListeners.OnFail(status, "StartFailed");
                    startListeners.Clear();
                    if (needsForeground) {
                        // Issued only after the listeners have been failed and cleared, so
                        // listeners added after this point wait for a later start.
                        context.stopService(GetIntent(context));
                    }
                }
            }

            @Override
            public void OnSuccess() {
                synchronized (stateLock) {
                    TransitionToState(State.Running, "InternalStart success");
                    if (needsForeground) {
                        // Saving the user id only after a successful monitored start is what lets
                        // Restart and GetIntentData resume later.
                        prefs(context).edit().putString(USER_ID, userId).apply();

                        NotificationInfo info = getNotificationInfo(context);
                        // Re-posts the notification only when the stored info differs from what is
                        // on screen, for example info stored by setNotificationInfo while the
                        // service was still in SvcCreating.
                        if (info != null && !info.equals(displayedNotificationInfo)) {
                            NotificationManager mgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                            Notification notification = getNotification(context);
                            if (mgr != null && notification != null) {
                                mgr.notify(NOTIF_ID, notification);
                                displayedNotificationInfo = info;
                            }
                        }

                        AutoUpdateManager.onEngineStarted(context);

                        RestartWorker.onEngineStarted(context);

                        // Update activity recognition service
                        ActivityRecognitionService.onEngineStarted(context);
                    }

                    // Completed before the broadcast, so listeners run before any local receivers
                    // of state 0.
                    startListeners.OnSuccess();
                    startListeners.Clear();
                    BroadcastStartSuccess(context);
                }
            }
        });
    }

    /**
     * Fails the listener at once, without touching state, when CheckForErrors reports a nonzero
     * code. Otherwise it either reports success, queues the listener behind a start in progress,
     * or launches the service.
     */
    private static void StartMonitored(final Context context,
                                       final NotificationInfo notificationInfo,
                                       final String userId,
                                       final CompletionListener listener) {
        // The nonzero code is passed to the listener as its status.
        int ret = EngineManager.CheckForErrors(context, userId);
        if (ret != 0) {
            listener.OnFail(ret, "Failed to start engine");
            return;
        }

        app.log.DiagLog.p("InternalStart called with id: ", userId, LOG_AREA);
        synchronized (stateLock) {
            Diag.i(LOG_AREA, "InternalStart called in state '" + state + "'");
            // Stores and, in a suitable state, displays new notification info before the state
            // checks, so a running engine picks up a changed notification.
            setNotificationInfo(context, notificationInfo);
            // A start while Running completes this listener directly and does not queue it.
            if (state == State.Running) {
                EngineManager.CheckForDevicePermissions();
                CheckSdkUpdateStatus(context);
                Diag.i(LOG_AREA, "Already in state '" + state + "' returning.");
                listener.OnSuccess();
                return;
            }

            // From here on the listener is completed only through startListeners.
            startListeners.Add(listener);
            // A start is already under way; the queued listener is completed when it finishes.
            if (state == State.SvcCreating ||
                    state == State.SvcStarting ||
                    state == State.EngStarting) {
                Diag.i(LOG_AREA, "Already in state '" + state + "' returning ");
            } else if (state == State.InitRequired) {
                // Yes we should just start the engine.
                if (EngineManager.HasAuthManager()) {
                    // If no auth manager exists yet nothing else happens here, and the listener
                    // waits for the WaitForAuthManager timeout or a later start.
                    StartEngineManager(context, userId, true);
                }
            } else {
                // Transition to creating the service.
                TransitionToState(State.SvcCreating, "InternalStart cmd");

                // Reached from Stopped or Stopping. The user id travels as an extra, which
                // onStartCommand reads back through GetIntentData.
                Intent serviceIntent = GetIntent(context);
                serviceIntent.putExtra(USER_ID, userId);
                // From API 26, startForegroundService is used; on older versions
                // WakefulBroadcastReceiver holds a wake lock until onStartCommand calls
                // completeWakefulIntent.
                if (Build.VERSION.SDK_INT >= 26) {
                    Diag.d(LOG_AREA, "startForegroundService");
                    context.startForegroundService(serviceIntent);
                } else {
                    Diag.d(LOG_AREA, "startWakefulService");
                    androidx.legacy.content.WakefulBroadcastReceiver.startWakefulService(context, serviceIntent);
                }
            }
        }
    }

    /**
     * Starts the engine in the current process without the service. Because StartEngineManager
     * gets needsForeground false, no user id is saved, no notification is shown and failure ends
     * in Stopped.
     */
    private static void StartUnmonitored(final Context context,
                                         final String userId,
                                         final CompletionListener listener) {
        UncaughtExceptionHndlr.Set(context);
        Diag.d(LOG_AREA, "InternalStart called unmonitored with id: " + userId);
        synchronized (stateLock) {
            Diag.i(LOG_AREA, "InternalStart called in state '" + state + "'");
            if (state == State.Running) {
                Diag.i(LOG_AREA, "Already in state '" + state + "' returning.");
                listener.OnSuccess();
                return;
            }

            startListeners.Add(listener);
            if ((state == State.SvcCreating) || (state == State.SvcStarting) || (state == State.EngStarting)) {
                Diag.i(LOG_AREA, "Already in state '" + state + "' returning ");
            } else {
                // SvcCreating is entered only briefly here: StartEngineManager moves to
                // EngStarting at once. This branch also runs from Stopping and InitRequired.
                TransitionToState(State.SvcCreating, "InternalStart cmd");
                StartEngineManager(context, userId, false);
            }
        }
    }

    /**
     * Takes the lock so callers see a value written under it.
     */
    public static State State() {
        synchronized (stateLock) {
            return state;
        }
    }

    /**
     * Stops the engine after logging out. Monitored mode stops the service and completes the
     * listeners in onDestroy; unmonitored mode completes them here once the engine is stopped.
     */
    public static void Stop(final Context context,
                            final boolean keepUser,
                            final Engine.MonitoringMode monitoringMode,
                            final CompletionListener listener) {
        synchronized (stateLock) {
            // Stopping when already stopped succeeds at once and does not queue the listener.
            if (state == State.Stopped) {
                listener.OnSuccess();
                return;
            }

            // Queued before the Stopping check, so a second Stop during a stop gets completed
            // along with the first.
            stopListeners.Add(listener);
            if (state == State.Stopping) {
                return;
            }

            // Entering Stopping first makes a later onDestroy cancel the restart instead of
            // scheduling one.
            TransitionToState(State.Stopping, "Destroy cmd");
            // The timed acquire keeps the CPU awake for at most 60,000 ms while the logout and
            // shutdown finish, and releases on its own after that.
            getWakeLock(context).acquire(60000);

            EngineManager.LoggedOut(new LogoutListener() {
                @Override
                public void onLoggedOut() {
                    // The logout callback may arrive on any thread; the cleanup is posted to the
                    // main looper.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // With keepUser false, the saved user id, notification info and update
                            // status are cleared, so Restart finds no user and cannot bring the
                            // engine back.
                            if (!keepUser) {
                                prefs(context).edit().remove(USER_ID).apply();
                                prefs(context).edit().remove(NOTIFICATION).apply();
                                displayedNotificationInfo = null;
                                resetSdkUpdateStatus(context);
                            }
                            // The mode passed to Stop decides the path; it is not checked against
                            // the mode the engine was started in.
                            if (monitoringMode == Engine.MonitoringMode.UNMONITORED) {
                                synchronized (stateLock) {
                                    EngineManager.Stop();

                                    TransitionToState(State.Stopped, "svc OnDestroy");
                                    stopListeners.OnSuccess();
                                    stopListeners.Clear();
                                }
                            } else {
                                // These components are told of the stop before the service is
                                // stopped, receiving keepUser.
                                AutoUpdateManager.onEngineStopped(context, keepUser);

                                RestartWorker.onEngineStopped(context, keepUser);

                                // Update activity recognition service
                                ActivityRecognitionService.onEngineStopped(context, keepUser);

                                // Stopping the service leads to onDestroy, which moves to Stopped
                                // and completes the queued stop listeners.
                                context.stopService(GetIntent(context));
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Sets the state unconditionally, with no check of which transitions are allowed, and logs the
     * previous and new state with the reason.
     */
    private static void TransitionToState(State to, String message) {
        synchronized (stateLock) {
            State from = state;
            state = to;
            Diag.i(LOG_AREA, "State transition from " + from + " to " + to + ": " + message);
        }
    }

    /**
     * Called only from onStartCommand while stateLock is held. It fails the start when the engine
     * has not reached Running within AUTH_TIME_OUT (10,000 ms); a StartMonitored call that finds
     * an auth manager in the meantime can start it.
     */
    private void WaitForAuthManager() {
        TransitionToState(State.InitRequired, "Init required");
        getWakeLock(this).acquire(60000);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                synchronized (stateLock) {
                    // A start reaching Running within the timeout makes this check a no-op; any
                    // other state at that moment, including EngStarting, fails the start.
                    if (state != State.Running) {
                        // auth time out
                        TransitionToState(State.Stopping, "start failed");
                        startListeners.OnFail(0, "StartFailed");
                        startListeners.Clear();
                        stopSelf();
                    }
                }
            }
        }, AUTH_TIME_OUT);
        // Broadcast after the timer is scheduled: state 2, reason 0, message "Init required".
        BroadcastInitRequired(this);
    }

    /**
     * Builds the notification from the stored info, not from displayedNotificationInfo; returns
     * null when no info is stored or it has no channel id.
     */
    private static Notification getNotification(Context context) {
        NotificationInfo notificationInfo = getNotificationInfo(context);
        if (notificationInfo == null) {
            return null;
        }
        String channelId = notificationInfo.getChannelId();
        // NotificationCompat.Builder needs a channel id, so an empty one means no notification at
        // all.
        if (channelId == null || channelId.isEmpty()) {
            return null;
        }
        int smallIconResId = notificationInfo.getSmallIconResId();
        boolean use_small_icon = true;
        // getDrawable throws for a resource id that cannot be resolved; that case falls back to
        // the bare notification below.
        try {
            androidx.core.content.ContextCompat.getDrawable(context, smallIconResId);
        } catch (Exception e) {
            use_small_icon = false;
        }

        // The full notification is silent on updates through setOnlyAlertOnce and hidden on the
        // lock screen through VISIBILITY_SECRET.
        if (use_small_icon) {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId);
            builder.setContentTitle(notificationInfo.getTitle());
            builder.setContentText(notificationInfo.getText());
            builder.setSmallIcon(smallIconResId);
            builder.setOnlyAlertOnce(true);
            builder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
            builder.setVisibility(NotificationCompat.VISIBILITY_SECRET);
            return builder.build();
        } else {
            // Without a usable icon, only the channel id is set: no title, text or icon.
            return new NotificationCompat.Builder(context, channelId)
                    .build();
        }
    }

    /**
     * Returns null when nothing or an empty string is stored; otherwise it deserializes the stored
     * string.
     */
    private static NotificationInfo getNotificationInfo(Context context) {
        String NotificationInfoSerialized = prefs(context).getString(NOTIFICATION, null);
        if (NotificationInfoSerialized == null || NotificationInfoSerialized.isEmpty()) {
            return null;
        }
        return NotificationInfo.deserialize(NotificationInfoSerialized);
    }

    /**
     * Creates the partial wake lock once and returns the same instance afterwards; Stop and
     * WaitForAuthManager both acquire it with a 60,000 ms timeout.
     */
    public static PowerManager.WakeLock getWakeLock(Context context) {
        if (wakeLock == null) {
            PowerManager powerManager =
                    (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            wakeLock = powerManager.newWakeLock(
                    PowerManager.PARTIAL_WAKE_LOCK,
                    TAG);
        }
        return wakeLock;
    }

    /**
     * The wake lock tag is CpuManager's simple class name, not this class's.
     */
    private static final String TAG = CpuManager.class.getSimpleName();
    private static PowerManager.WakeLock wakeLock = null;

    /**
     * Bound to the main looper, so the Stop cleanup and the auth timeout both run on the main
     * thread.
     */
    private static Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Mode 0 is Context.MODE_PRIVATE; every key this class persists lives in this one file.
     */
    public static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("TLSdkPrefs", 0);
    }

    /**
     * Clears the stored status and resets the timer, so the next CheckSdkUpdateStatus queries the
     * engine again.
     */
    public static void resetSdkUpdateStatus(Context context) {
        SetSdkUpdateStatus(context, null);
        lastSdkUpdateStatus = 0;
    }

    /**
     * Persists new notification info and, when the service is far enough along to own a foreground
     * notification, posts it immediately.
     */
    private static void setNotificationInfo(Context context, NotificationInfo notificationInfo) {
        // A null argument keeps the stored info, which is how Restart preserves it, and info equal
        // to what is displayed needs no work.
        if (notificationInfo == null || notificationInfo.equals(displayedNotificationInfo)) {
            return;
        }

        prefs(context).edit().putString(NOTIFICATION, notificationInfo.serialize()).apply();

        // SvcCreating is excluded: onCreate reads the stored info itself when it calls
        // startForeground.
        synchronized (stateLock) {
            if (state == State.SvcStarting ||
                    state == State.InitRequired ||
                    state == State.EngStarting ||
                    state == State.Running) {

                NotificationManager mgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                Notification notification = getNotification(context);

                if (mgr != null && notification != null) {
                    mgr.notify(NOTIF_ID, notification);
                    displayedNotificationInfo = notificationInfo;
                }
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    /**
     * Each resumed host activity triggers Restart with ignoreTimeLimit true; this callback is
     * registered only while the service lives, between onCreate and onDestroy.
     */
    @Override
    public void onActivityResumed(Activity activity) {
        Restart(activity.getApplicationContext(), true, "host app -> onActivityResumed");
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    /**
     * Offers no binding; the service is controlled only through start and stop intents.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Runs for starts from StartMonitored and for re-creation by the OS; in other states than
     * Stopped or SvcCreating it does nothing.
     */
    @Override
    public void onCreate() {
        Diag.i(LOG_AREA, "onCreate");
        synchronized (stateLock) {
            // Stopped here means the OS re-created the service without StartMonitored, so the
            // lifecycle starts over from SvcCreating.
            if (state == State.Stopped) {
                TransitionToState(State.SvcCreating, "OS restart");
            }

            // Registers the activity callbacks, and calls startForeground only when a notification
            // can be built from stored info.
            if (state == State.SvcCreating) {
                UncaughtExceptionHndlr.Set(this);
                getApplication().registerActivityLifecycleCallbacks(this);

                // Calls startForeground only when stored info yields a notification.
                Notification notification = getNotification(this);
                if (notification != null) {
                    Diag.d(LOG_AREA, "onCreate startForeground");
                    startForeground(NOTIF_ID, notification);
                }

                TransitionToState(State.SvcStarting, "scv created");
            }
        }
    }

    /**
     * Always stops the engine. Then, inside the lock, it decides whether to restart, moves to
     * Stopped and completes any queued stop listeners.
     */
    @Override
    public void onDestroy() {
        synchronized (stateLock) {
            Diag.i(LOG_AREA, "In onDestroy with state " + state);
            EngineManager.Stop();

            // note if destroy was called through Engine.Stop() we do not restart
            if (state == State.Stopping) {
                // Engine.Stop() called
                Diag.i(LOG_AREA, "I");
                // Stopping marks a stop requested through Stop or a failed start, so any scheduled
                // restart is cancelled.
                RestartWorker.cancelRestart(this);
            } else {
                // any other destroy schedules a restart
                RestartWorker.scheduleRestart(this, 10000);
            }
            // Unregistered here so that resumed activities no longer trigger Restart once the
            // service is gone.
            getApplication().unregisterActivityLifecycleCallbacks(this);
            super.onDestroy();

            // Ends in Stopped whichever path led here; stop listeners succeed even when the
            // destroy came from the OS.
            TransitionToState(State.Stopped, "svc OnDestroy");
            stopListeners.OnSuccess();
            stopListeners.Clear();
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Diag.w(LOG_AREA, "Low memory warning");
    }

    /**
     * Starts the engine only in SvcStarting and ignores later start commands, for example those
     * from the OS or from repeated starts while running.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        Diag.i(LOG_AREA, "Received start command in state " + state + " with intent " + intent +
                " flags " + flags + " startId " + startId);

        // A null intent falls back to the saved user id.
        String userId = GetIntentData(intent, USER_ID);
        // Without a user id the start fails and the service stops itself. START_NOT_STICKY means
        // the OS does not re-create it for this command.
        if (userId == null) {
            Diag.e(LOG_AREA, "Can't start engine, no valid user id");
            synchronized (stateLock) {
                TransitionToState(State.Stopping, "start failed");
                startListeners.OnFail(0, "StartFailed");
                startListeners.Clear();
            }
            stopSelf();
            return START_NOT_STICKY;
        }

        synchronized (stateLock) {
            // SvcStarting is set by onCreate, so only the first command after creation gets past
            // this check.
            if (state == State.SvcStarting) {
                // Releases the wake lock that startWakefulService took on pre-26 devices.
                if (intent != null && Build.VERSION.SDK_INT < 26) {
                    androidx.legacy.content.WakefulBroadcastReceiver.completeWakefulIntent(intent);
                }

                // With an auth manager the engine starts now; otherwise the service waits up to
                // AUTH_TIME_OUT in InitRequired.
                if (EngineManager.HasAuthManager()) {
                    Diag.d(LOG_AREA, "onStartCommand Engine Manager has an AuthManager");
                    // Yes we should just start the engine.
                    StartEngineManager(this, userId, true);
                } else {
                    Diag.d(LOG_AREA, "onStartCommand Engine Manager has no AuthManager");

                    WaitForAuthManager();
                }
            } else {
                Diag.i(LOG_AREA, "In state '" + state + "' ignoring intent");
            }
        }
        // If the process is killed, the OS re-creates the service and redelivers the last intent,
        // so the user id extra arrives again.
        return START_REDELIVER_INTENT;
    }

    /**
     * Only logs the trim level; UI_HIDDEN is logged at debug level, the other handled levels as
     * warnings, and unlisted levels are not logged.
     */
    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        switch (level) {
            case ComponentCallbacks2.TRIM_MEMORY_RUNNING_MODERATE:
                Diag.w(LOG_AREA, "TRIM_MEMORY_RUNNING_MODERATE");
                break;
            case ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW:
                Diag.w(LOG_AREA, "TRIM_MEMORY_RUNNING_LOW");
                break;
            case ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL:
                Diag.w(LOG_AREA, "TRIM_MEMORY_RUNNING_CRITICAL");
                break;
            case ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN:
                Diag.d(LOG_AREA, "TRIM_MEMORY_UI_HIDDEN");
                break;
            case ComponentCallbacks2.TRIM_MEMORY_BACKGROUND:
                Diag.w(LOG_AREA, "TRIM_MEMORY_BACKGROUND");
                break;
            case ComponentCallbacks2.TRIM_MEMORY_MODERATE:
                Diag.w(LOG_AREA, "TRIM_MEMORY_MODERATE");
                break;
            case ComponentCallbacks2.TRIM_MEMORY_COMPLETE:
                Diag.w(LOG_AREA, "TRIM_MEMORY_COMPLETE");
                break;
        }
    }
}
