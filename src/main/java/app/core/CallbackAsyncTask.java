/*
 * AsyncTask that calls a BackgroundTask's run method in doInBackground. BackgroundExecutor.execute
 * builds one of these per task and starts it on its shared pool.
 */
package app.core;

import android.os.AsyncTask;

public class CallbackAsyncTask extends AsyncTask<Void, Void, Void> {

  public BackgroundExecutor.BackgroundTask callback;
  public CallbackAsyncTask(BackgroundExecutor.BackgroundTask task) {
    this.callback = task;
  }

  @Override
  protected Void doInBackground(final Void... voids) {
    callback.run();
    return null;
  }
}
