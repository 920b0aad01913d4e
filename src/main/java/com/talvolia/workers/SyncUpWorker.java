/*
 * Runs one sync-up through the SyncUpManager as a WorkManager job. startWork starts the run with a
 * listener and returns a future that the listener resolves.
 */
package com.talvolia.workers;

import android.content.Context;

import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

import app.service.ServiceFactory;
import app.service.SyncUpManager;

import com.google.common.util.concurrent.ListenableFuture;
import com.mivaren.context.Diag;

public class SyncUpWorker extends ListenableWorker {

    private static final String TAG = "SyncUpWorker";

    public SyncUpWorker(Context context, WorkerParameters params) {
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

        // The manager is fetched from the factory by numeric id and cast; a null result would
        // throw at the call below.
        SyncUpManager syncUpManager = (SyncUpManager) factory.getService(19);
        syncUpManager.runSyncUp(new SyncUpManager.SyncUpListener() {
            @Override
            public void onSuccess() {
                Diag.i(TAG, "done");
                future.set(Result.success());
            }

            @Override
            public void onError(String msg) {
                // The error message is not logged, and an error completes the job as a success,
                // the same as a finished sync, so WorkManager does not retry it.
                Diag.i(TAG, "done");
                future.set(Result.success());
            }
        });

        return future;
    }

}
