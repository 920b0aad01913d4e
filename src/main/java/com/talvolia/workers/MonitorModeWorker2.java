/*
 * Schedules a one-time WorkManager job to fire at the organization's next duty switch and, when it
 * fires, starts the monitoring engine. checkRestart reads session and duty state to decide whether
 * to schedule, keep or cancel that job. scheduleRestart and cancelRestart both use one unique work
 * name and record the target time in preferences, so a later check can tell whether the pending
 * job already matches the next switch.
 */
package com.talvolia.workers;

import android.content.Context;

import androidx.work.Constraints;
import androidx.work.ExistingWorkPolicy;
import androidx.work.ListenableWorker;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.WorkerParameters;

import app.core.ThreadChecks;
import app.core.UserSession;
import app.prefs.MivarenPrefs;
import app.service.OrganizationService;
import app.service.ServiceFactory;
import app.service.SessionManager;

import com.talvolia.common.BWApplication;
import com.google.common.util.concurrent.ListenableFuture;
import com.mivaren.context.CompletionListener;
import com.mivaren.context.Diag;

import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class MonitorModeWorker2 extends ListenableWorker {

    public interface Marker {
    }

    public MonitorModeWorker2(Context context, WorkerParameters params) {
        super(context, params);
    }

    /**
     * Returns the switch time the last scheduleRestart recorded, 0 after cancelRestart, or -1 if
     * nothing was ever stored.
     */
    public static long getExpirationTimestamp(Context context) {
        return ((MivarenPrefs) MivarenPrefs.getInstance(context)).prefs
            .getLong("com.tourmalinelabs.MonitorModeWorker2.ExpirationTimestamp", -1L);
    }

    public static boolean isRestartExpired(Context context) {
        long now = Calendar.getInstance().getTimeInMillis();
        long expiration = getExpirationTimestamp(context);
        // A stored -1 gives false, while a stored 0, as cancelRestart leaves it, counts as expired
        // because it lies before any current time.
        return expiration >= 0 && expiration < now;
    }

    public static void cancelRestart(Context context) {

        Diag.d("MonitorModeWorker2", "cancelRestart: " + new Date(getExpirationTimestamp(context)).toString());

        // Zero is stored rather than the key being removed, and checkRestart only compares
        // positive switch times, so 0 never matches one.
        setExpirationTimestamp(context, 0);

        WorkManager.getInstance(context).cancelUniqueWork("com.tourmalinelabs.MonitorModeWorker2");
    }

    public static void checkRestart(Context context) {

        UserSession userSession = UserSession.getInstance(context);

        ServiceFactory factory = ServiceFactory.getInstance(context);
        // The session manager and, below, the duty service are looked up from the factory by
        // numeric id and cast.
        SessionManager sessionManager = (SessionManager) factory.getService(23);

        if (sessionManager.allowsOffDutyTracking()) {

            OrganizationService organizationService = (OrganizationService) factory.getService(2);
            organizationService.updateDutyState();
            long eventTimestamp = organizationService.nextDutySwitch;

            // Only a positive switch time is compared here, so a missing switch in this branch
            // leaves any pending job in place.
            if (eventTimestamp > 0) {

                // A restart scheduled for this switch is no longer needed
                if (eventTimestamp == getExpirationTimestamp(context)) {
                    cancelRestart(context);
                }

            }

        } else if (userSession.isDriveMonitoringEnabled()) {

            OrganizationService organizationService = (OrganizationService) factory.getService(2);
            organizationService.updateDutyState();
            long eventTimestamp = organizationService.nextDutySwitch;

            if (eventTimestamp > 0) {

                // Rescheduling only when the switch differs from the recorded one avoids replacing
                // an identical pending job on every check.
                if (eventTimestamp != getExpirationTimestamp(context)) {
                    scheduleRestart(context, eventTimestamp);
                } else {
                    Diag.d("MonitorModeWorker2", "scheduleRestart already set: " + new Date(eventTimestamp).toString());
                }

            } else {
                // With no upcoming switch, any pending job is dropped and the recorded time
                // becomes 0.
                cancelRestart(context);
            }

        }

    }


    public static void setExpirationTimestamp(Context context, long timestamp) {
        ((MivarenPrefs) MivarenPrefs.getInstance(context)).prefs.edit()
            .putLong("com.tourmalinelabs.MonitorModeWorker2.ExpirationTimestamp", timestamp)
            .apply();
    }

    public static void scheduleRestart(Context context, long timestamp) {

        Diag.d("MonitorModeWorker2", "scheduleRestart: " + new Date(timestamp).toString());

        long now = Calendar.getInstance().getTimeInMillis();

        // The delay is measured from now; for example, a switch ten minutes ahead gives 600000 ms.
        long durationMs = timestamp - now;

        OneTimeWorkRequest work =
            new OneTimeWorkRequest.Builder(MonitorModeWorker2.class)
                .setConstraints(new Constraints.Builder().build())
                .setInitialDelay(durationMs, TimeUnit.MILLISECONDS)
                .build();

        // REPLACE swaps out any pending job under the same name, so at most one restart job is
        // queued under it.
        WorkManager.getInstance(context)
            .enqueueUniqueWork("com.tourmalinelabs.MonitorModeWorker2", ExistingWorkPolicy.REPLACE, work);

        setExpirationTimestamp(context, timestamp);

    }


    @Override
    public ListenableFuture<Result> startWork() {

        Diag.i("MonitorModeWorker2", "startWork");

        androidx.concurrent.futures.ResolvableFuture<Result> future = androidx.concurrent.futures.ResolvableFuture.create();

        BWApplication app = (BWApplication) getApplicationContext();

        // Both outcomes finish the work as a success
        CompletionListener cl = new CompletionListener() {
            @Override
            public void OnSuccess() {
                future.set(Result.success());
            }

            @Override
            public void OnFail(int errno, String error) {
                future.set(Result.success());
            }
        };

        // The mode is computed when the job fires, not when it was scheduled.
        ThreadChecks.MonitoringState mode = app.computeMonitoringMode();
        app.startEngine(mode, cl);

        // The future is returned still pending and is resolved only when the engine calls back
        // through the listener.
        return future;
    }

    @Override
    public void onStopped() {
        Diag.i("MonitorModeWorker2", "onStopped");
        super.onStopped();
    }

}
