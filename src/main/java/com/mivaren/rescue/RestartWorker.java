package com.mivaren.rescue;

import android.content.Context;

import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.ExistingWorkPolicy;
import androidx.work.ListenableWorker;
import androidx.work.OneTimeWorkRequest;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.mivaren.context.ContextService;
import com.mivaren.context.Diag;

import java.util.concurrent.TimeUnit;

/**
 * Brings the engine back after the process or its service died: a one-off restart scheduled on a
 * crash or an unplanned service stop, and a heartbeat that runs while a user is kept. Each run
 * restarts the engine through ContextService.Restart when it is stopped.
 */
public class RestartWorker extends Worker {
    private static final String LOG_AREA = "RestartWorker";
    private static final String RESTART_WORKER_NAME = "com.mivaren.worker.restart";
    private static final String HEARTBEAT_WORKER_NAME = "com.mivaren.worker.heartbeat";

    public RestartWorker(Context context, WorkerParameters parameters) {
        super(context, parameters);
    }

    /**
     * Replaces any restart already pending.
     */
    public static void scheduleRestart(Context ctx, long delayMs) {
        Diag.d(LOG_AREA, "scheduleRestart in " + delayMs + " ms");
        OneTimeWorkRequest work = new OneTimeWorkRequest.Builder(RestartWorker.class)
                .setInitialDelay(delayMs, TimeUnit.MILLISECONDS).build();
        WorkManager.getInstance(ctx).enqueueUniqueWork(RESTART_WORKER_NAME, ExistingWorkPolicy.REPLACE, work);
    }

    public static void cancelRestart(Context ctx) {
        Diag.d(LOG_AREA, "cancelRestart");
        WorkManager.getInstance(ctx).cancelUniqueWork(RESTART_WORKER_NAME);
    }

    /**
     * Starts the heartbeat, every 15 minutes, unless it already runs.
     */
    public static void onEngineStarted(Context ctx) {
        Diag.d(LOG_AREA, "onEngineStarted");
        PeriodicWorkRequest work = new PeriodicWorkRequest.Builder(RestartWorker.class, 15, TimeUnit.MINUTES).build();
        WorkManager.getInstance(ctx).enqueueUniquePeriodicWork(HEARTBEAT_WORKER_NAME, ExistingPeriodicWorkPolicy.KEEP, work);
    }

    /**
     * When the user is kept the heartbeat and any pending restart stay, so the engine comes back.
     */
    public static void onEngineStopped(Context ctx, boolean keepUser) {
        Diag.d(LOG_AREA, "onEngineStopped keepUser: " + keepUser);
        if (keepUser) {
            return;
        }
        WorkManager.getInstance(ctx).cancelUniqueWork(HEARTBEAT_WORKER_NAME);
        cancelRestart(ctx);
    }

    @Override
    public ListenableWorker.Result doWork() {
        if (ContextService.State() == ContextService.State.Stopped) {
            ContextService.Restart(getApplicationContext(), false, "RestartWorker");
        }
        return ListenableWorker.Result.success();
    }
}
