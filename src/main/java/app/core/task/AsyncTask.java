package app.core.task;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

/**
 * Background task run once: doInBackground on an executor thread, then onPostExecute with its
 * result on the main thread. Callers start it by setting status to RUNNING, handing the
 * parameters to worker and passing future to an executor (defaultExecutor runs tasks one at a
 * time, in order).
 */
public abstract class AsyncTask<Params, Progress, Result> {

    public enum Status {
        PENDING,
        RUNNING,
        FINISHED
    }

    public static final Executor defaultExecutor = Executors.newSingleThreadExecutor();

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public volatile Status status = Status.PENDING;
    public final Worker<Params, Result> worker;
    public final FutureTask<Result> future;

    public AsyncTask() {
        worker = new Worker<Params, Result>() {
            @Override
            public Result call() {
                return doInBackground(params);
            }
        };
        future = new FutureTask<Result>(worker) {
            @Override
            protected void done() {
                Result result = null;
                try {
                    result = get();
                } catch (InterruptedException | ExecutionException e) {
                    // A failed or interrupted run still finishes, with a null result.
                }
                final Result finalResult = result;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        status = Status.FINISHED;
                        onPostExecute(finalResult);
                    }
                });
            }
        };
    }

    protected abstract Result doInBackground(Params... params);

    /**
     * Runs on the main thread once doInBackground has returned.
     */
    protected void onPostExecute(Result result) {
    }

    /**
     * Holds the parameters of the run until the executor calls it.
     */
    public abstract static class Worker<Params, Result> implements Callable<Result> {
        public Params[] params;
    }
}
