/*
 * Decides, from charging state, connectivity, app visibility, engine state and the SDK update
 * status, when to destroy the engine so that an SDK update can be applied. A battery receiver,
 * registered when the engine starts, calls launch whenever power is connected; launch runs
 * preUpdateCheck and then autoUpdate, and if autoUpdate declines it schedules RetryWorker to call
 * autoUpdate again ten minutes later. AutoUpdateState keeps an attempt count and a lock for each
 * minimal SDK version, so autoUpdate escalates from a wifi-only destroy, to an unconditional
 * destroy, to locking that version. shouldLockRestart applies most of the same checks to answer
 * whether a restart should be held back.
 */
package com.mivaren.context;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;

import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import androidx.work.Constraints;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import app.log.DiagLog;

import java.util.concurrent.TimeUnit;

/**
 * Auto SDK Update Manager.
 */
public class AutoUpdateManager {

    private static final String LOG_AREA = "AutoUpdateManager";

    /**
     * Shared by all callers; null means no receiver is registered, so registerBatteryState creates
     * and registers one only when this is null, and unregisterBatteryState sets it back to null.
     */
    static private BroadcastReceiver receiver;

    /**
     * Returns false when a precondition fails, which makes launch schedule a retry; returns true
     * once an attempt has been counted, even if the engine was not destroyed. The worker passes
     * fromWorker true to re-run preUpdateCheck, because conditions may have changed during the
     * delay; launch has already run it.
     */
    static private boolean autoUpdate(Context ctx, boolean fromWorker) {
        // check if available update exists
        if (fromWorker && !preUpdateCheck(ctx)) {
            Diag.d(LOG_AREA, "autoUpdate: aborted -> precheck");
            return false;
        }

        // still charging?
        if (!isPowerConnected(ctx)) {
            Diag.d(LOG_AREA, "autoUpdate: aborted -> no power source");
            return false;
        }

        // still connected?
        ConnectivityStatus con_status = connectivity(ctx);
        if (con_status == ConnectivityStatus.eNone) {
            Diag.d(LOG_AREA, "autoUpdate: aborted -> no connectivity");
            return false;
        }
        // Finally, if everything is ok, we can attempt and auto update.
        if (Engine.CurrentActivityType() != Engine.ActivityType.STATIONARY) {
            Diag.d(LOG_AREA, DiagLog.builder("autoUpdate: aborted -> not stationary: ").append(Engine.CurrentActivityType()).toString());
            return false;
        }
        String currentVersion = ContextService.GetSdkCurrentStatus(ctx).MinimalSdkVersion();
        // check auto update attempts
        // and act accordingly
        AutoUpdateState	state = AutoUpdateState.getInstance(ctx);
        // The attempt for this version is recorded before the count is read; the switch treats 0
        // as the first attempt, 1 as the second and any higher count as the third.
        state.updateAttempt(currentVersion);
        switch (state.attemptCount()) {
            case 0: {
                // first attempt only destroys the engine on wifi
                Diag.d(LOG_AREA, "autoUpdate: first attempt");
                // On a connected non-wifi network (eOther) the first attempt destroys nothing but
                // still returns true, so launch schedules no retry worker.
                if (con_status == ConnectivityStatus.eWifi) {
                    Diag.d(LOG_AREA, "autoUpdate: first attempt Success (wifi connectivity) -> destroyEngine");
                    destroyEngine(ctx);
                } else {
                    Diag.d(LOG_AREA, "autoUpdate: first attempt Failure (no wifi connectivity)");
                }
                return true;
            }
            case 1: {
                // second attempt destroys the engine without locking
                Diag.d(LOG_AREA, "autoUpdate: second attempt -> destroyEngine");
                destroyEngine(ctx);
                return true;
            }
            default: {
                // lock further attempts for this version
                Diag.d(LOG_AREA, "autoUpdate: third attempt -> lock attempt for this version");
                // After the lock, attemptLocked makes preUpdateCheck and shouldLockRestart reject
                // this minimal version.
                state.lockAttempt();
                return true;
            }
        }
    }

    /**
     * Returns eWifi only for a connected network of TYPE_WIFI, and eOther for any other connected
     * type; a missing service, no active network or a network that is not connected gives eNone.
     */
    static private ConnectivityStatus connectivity(Context ctx) {
        ConnectivityManager cm =
                (ConnectivityManager)ctx.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (cm != null) {
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            if (activeNetwork != null) {
                if (activeNetwork.isConnected()) {
                    if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
                        return ConnectivityStatus.eWifi;
                    }
                    return ConnectivityStatus.eOther;
                }
            }
        }

        return ConnectivityStatus.eNone;
    }

    static private void destroyEngine(Context ctx) {
        Diag.d(LOG_AREA, "destroyEngine: will try auto update");

        // The callbacks are empty, so the outcome of Destroy is neither logged nor retried here.
        EngineManager.Destroy(ctx, true, new CompletionListener() {
            @Override
            public void OnSuccess() {}

            @Override
            public void OnFail(int errorCode, String errorMsg) {
            }
        });
    }

    /**
     * Reads this process's importance; foreground or visible both count, so no update is attempted
     * while the user can see the app.
     */
    static private boolean isForeground()
    {
        android.app.ActivityManager.RunningAppProcessInfo myProcess = new android.app.ActivityManager.RunningAppProcessInfo();
        android.app.ActivityManager.getMyMemoryState(myProcess);
        return  myProcess.importance == android.app.ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND ||
                myProcess.importance == android.app.ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE;
    }

    static private boolean isPowerConnected(Context ctx) {
        // Registering with a null receiver returns the last sticky battery intent without
        // registering anything. Only the charging and full statuses count as powered; a missing
        // intent leaves -1 and gives false.
        Intent intent = ctx.registerReceiver(null,
                new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int plug = -1;
        if (intent != null) {
            plug = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        }

        return  (plug == BatteryManager.BATTERY_STATUS_CHARGING) ||
                (plug == BatteryManager.BATTERY_STATUS_FULL);
    }

    /**
     * The retry is scheduled only when the pre-check passed but autoUpdate then declined; a failed
     * pre-check schedules nothing.
     */
    private static void launch(Context ctx) {
        Diag.d(LOG_AREA, "launch");
        if (!preUpdateCheck(ctx)) {
            return;
        } else if (!autoUpdate(ctx, false)) {
            RetryWorker.startWorker(ctx);
        }
    }

    public static void onEngineStarted(Context ctx) {
        AutoUpdateManager.registerBatteryState(ctx);
    }

    /**
     * The battery receiver is removed only when rmReceiverFlag is false; with true it stays
     * registered.
     */
    public static void onEngineStopped(Context ctx, boolean rmReceiverFlag) {
        if (rmReceiverFlag) {
            return;
        }
        AutoUpdateManager.unregisterBatteryState(ctx);
    }

    /**
     * Checks in order: app visible, engine stopped, update available or mandatory, minimal version
     * present, version locked. When no update is available or mandatory, the stored attempt state
     * is removed as well.
     */
    static private boolean preUpdateCheck(Context ctx) {
        // app is foreground, i.e. visible
        if (isForeground()) {
            Diag.d(LOG_AREA, "preUpdateCheck: Failure -> app in foreground");
            return false;
        }

        if (ContextService.State() == ContextService.State.Stopped)
        {
            Diag.d(LOG_AREA, "preUpdateCheck: Failure -> Engine already stopped");
            return false;
        }

        // Is an update available?
        SdkUpdateStatus currentStatus = ContextService.GetSdkCurrentStatus(ctx);
        if (  (currentStatus == null) ||
              (!currentStatus.UpdateAvailable() && !currentStatus.UpdateMandatory())) {
            Diag.d(LOG_AREA, "preUpdateCheck: Failure -> No update available/mandatory (reset attempt)");

            AutoUpdateState.getInstance(ctx).removeAttempt();
            return false;
        }

        String minimumSdkVersion = currentStatus.MinimalSdkVersion();
        if (minimumSdkVersion == null || minimumSdkVersion.isEmpty()) {
            Diag.d(LOG_AREA, "preUpdateCheck: Failure -> No update version available");
            return false;
        }

        // check the attempt lock
        AutoUpdateState	state = AutoUpdateState.getInstance(ctx);
        if (state.attemptLocked(minimumSdkVersion)) {
            Diag.d(LOG_AREA, "preUpdateCheck: Failure -> attempt locked, will not re-try with this version");
            return false;
        }

        Diag.d(LOG_AREA, "preUpdateCheck: Success");
        return true;
    }

    static private void registerBatteryState(final Context ctx) {
        Diag.d(LOG_AREA, "registerBatteryState");

        if (receiver == null) {
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(final Context ctx, Intent intent) {
                    final String action = intent.getAction();
                    if (action == null) {
                        return;
                    }

                    if (action.equals(Intent.ACTION_BATTERY_CHANGED)) {
                        if (isPowerConnected(ctx)) {
                            launch(ctx);
                        }
                        else {
                            // Without power, the service is restarted with the true flag and a
                            // reason string instead of attempting an update.
                            ContextService.Restart(ctx,true, "ACTION_BATTERY_CHANGED:  not charging");
                        }
                    }
                }
            };

            try {
                IntentFilter filter = new IntentFilter();
                filter.addAction(Intent.ACTION_BATTERY_CHANGED);
                // Registered on the application context, matching the context used by
                // unregisterBatteryState; a failure is only logged.
                ctx.getApplicationContext().registerReceiver(receiver, filter);
            }
            catch (Exception err) {
                Diag.d(LOG_AREA, DiagLog.builder("registerBatteryState error: ").append(err.toString()).toString());
            }
        }

    }

    /**
     * Returns true only when every check passes: a high-priority request or an expired attempt
     * gives false at once, then the update, version, lock, power and connectivity checks follow as
     * in preUpdateCheck and autoUpdate. It neither checks visibility or the activity type nor
     * counts an attempt. Example: low priority, an available update whose minimal version is not
     * locked, charging, on mobile data gives true.
     */
    public static boolean shouldLockRestart(Context ctx, boolean high, String reason) {
        AutoUpdateState	state = AutoUpdateState.getInstance(ctx);
        DiagLog.logValue("shouldLockRestart: reason -> ", reason, LOG_AREA);

        if (high)
        {
            Diag.d(LOG_AREA, "shouldLockRestart: NO -> high priority");
            return false;
        }

        if (state.attemptExpired())
        {
            Diag.d(LOG_AREA, "shouldLockRestart: NO -> attempt expired");
            return false;
        }

        // Is an update available?
        SdkUpdateStatus currentStatus = ContextService.GetSdkCurrentStatus(ctx);
        if (  (currentStatus == null) ||
              (!currentStatus.UpdateAvailable() && !currentStatus.UpdateMandatory())) {
            Diag.d(LOG_AREA, "shouldLockRestart: NO -> No update available/mandatory (reset attempt)");

            AutoUpdateState.getInstance(ctx).removeAttempt();
            return false;
        }

        String minimumSdkVersion = currentStatus.MinimalSdkVersion();
        if (minimumSdkVersion == null || minimumSdkVersion.isEmpty()) {
            Diag.d(LOG_AREA, "shouldLockRestart: NO -> No update version available");
            return false;
        }

        // check the attempt lock
        if (state.attemptLocked(minimumSdkVersion)) {
            Diag.d(LOG_AREA, "shouldLockRestart: NO -> attempt locked, will not re-try with this version");
            return false;
        }

        // still charging?
        if (!isPowerConnected(ctx)) {
            Diag.d(LOG_AREA, "shouldLockRestart: NO -> no power source");
            return false;
        }

        // still connected?
        ConnectivityStatus cstatus = connectivity(ctx);
        if (cstatus == ConnectivityStatus.eNone) {
            Diag.d(LOG_AREA, "shouldLockRestart: NO -> no connectivity");
            return false;
        }

        Diag.d(LOG_AREA, "shouldLockRestart: YES");
        return true;
    }

    static private void unregisterBatteryState(Context ctx) {
        Diag.d(LOG_AREA, "unregisterBatteryState");
        // The null check makes a call without a prior registration a no-op; the field is cleared
        // even when unregistering throws, so the next engine start registers a new receiver.
        if (receiver != null) {
            try {
                ctx.getApplicationContext().unregisterReceiver(receiver);
            } catch (Exception err) {
                Diag.d(LOG_AREA, DiagLog.builder("unregisterBatteryState error: ").append(err.toString()).toString());
            }
            receiver = null;
        }
    }

    public enum ConnectivityStatus
    {
        eNone,
        eWifi,
        eOther
    }

    /**
     * WorkManager job that retries autoUpdate after a delay, running the full pre-check again.
     */
    public static class RetryWorker extends Worker
    {
        private static final String LOG_AREA = "AutoUpdateRetryWorker";
        private static final String RETRY_UPDATE_WORKER_NAME = "com.mivaren.worker.autoupdate.retry";

        public RetryWorker(Context context, WorkerParameters parameters)
        {
            super(context, parameters);
        }

        public static void startWorker(Context ctx)
        {
            Diag.d(LOG_AREA, "startWorker");

            OneTimeWorkRequest.Builder builder = new OneTimeWorkRequest.Builder(RetryWorker.class);
            Constraints.Builder constraintBuilder = new Constraints.Builder();
            // No constraints are set, so WorkManager runs the job after the delay whatever the
            // network or charging state; autoUpdate checks both itself.
            Constraints constraints = constraintBuilder.build();
            builder.setConstraints(constraints);
            OneTimeWorkRequest onceWork = builder.setInitialDelay(10, TimeUnit.MINUTES).build();

            // REPLACE under one unique name keeps at most one retry pending: a second call cancels
            // the pending job and starts a new ten-minute delay.
            WorkManager.getInstance(ctx).enqueueUniqueWork(RETRY_UPDATE_WORKER_NAME,	ExistingWorkPolicy.REPLACE, onceWork);
        }

        public static void stopWorker(Context ctx)
        {
            Diag.d(LOG_AREA, "stopWorker");
            WorkManager.getInstance(ctx).cancelUniqueWork(RETRY_UPDATE_WORKER_NAME);
        }

        @Override
        public ListenableWorker.Result doWork()
        {
            Diag.d(LOG_AREA, "doWork");
            // The result is ignored and this method schedules no further retry; another retry
            // comes only from a later launch.
            autoUpdate(getApplicationContext(), true);

            // always reports success
            return new ListenableWorker.Result.Success();
        }
    }
}
