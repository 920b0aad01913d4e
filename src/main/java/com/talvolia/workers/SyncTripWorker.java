/*
 * Runs a trip cleanup pass as a WorkManager job. startWork hands a TripCleanupTask to the
 * background executor and returns a pending future, which the task's callback resolves when it
 * finishes.
 */
package com.talvolia.workers;

import android.content.Context;

import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

import app.core.BackgroundExecutor;
import app.service.ServiceFactory;
import app.service.TripCleanupTask;
import app.service.TripService;

import com.google.common.util.concurrent.ListenableFuture;
import com.mivaren.context.Diag;

import java.util.Objects;

public class SyncTripWorker extends ListenableWorker {

    private static final String TAG = "SyncTripWorker";

    public SyncTripWorker(Context context, WorkerParameters params) {
        super(context, params);
    }

    @Override
    public void onStopped() {
        Diag.i(TAG, "onStopped");
        super.onStopped();
    }

    @Override
    public ListenableFuture<Result> startWork() {

        Diag.i(TAG, "startWork");

        androidx.concurrent.futures.ResolvableFuture<Result> future = androidx.concurrent.futures.ResolvableFuture.create();
        ServiceFactory factory = ServiceFactory.getInstance(getApplicationContext());
        // The trip service is fetched from the factory by numeric id and cast.
        TripService tripService = (TripService) factory.getService(16);

        // Both outcomes finish the work as a success
        TripService.TagCallback callback = new TripService.TagCallback() {
            @Override
            public void onFail(String errorMessage) {
                Diag.i(TAG, "done");
                // Resolving with success on failure too means WorkManager does not retry this job.
                future.set(Result.success());
            }

            @Override
            public void onSuccess() {
                Diag.i(TAG, "done");
                future.set(Result.success());
            }
        };

        // A null service throws here, before any task is queued and before the future is returned.
        Objects.requireNonNull(tripService);
        BackgroundExecutor.execute(new TripCleanupTask(tripService, callback));

        return future;
    }

}
