/*
 * Receives the outcome of the launcher's engine start. On success it starts the init-data check: a
 * FetchDataForLaunchCallback reporting to InitDataListener drives StartupSequence loading, either
 * after the client-config query or immediately. On failure it logs the message and, if the
 * launcher is still started, shows the error through LauncherErrorTask on the UI thread.
 */
package app.fleet.ui;

import app.service.FetchDataForLaunchCallback;
import app.service.ServiceCallbackAdapter;
import app.service.StartupSequence;

import app.log.DiagLog;

import com.talvolia.activities.LauncherActivity;
import com.mivaren.context.CompletionListener;
import com.mivaren.context.Diag;

public class EngineStartListener implements CompletionListener {
  public final LauncherActivity launcherActivity;

  public EngineStartListener(LauncherActivity activity) {
    launcherActivity = activity;
  }

  @Override
  public void OnSuccess() {
    Diag.d("LauncherActivity", "startEngine OK");
    LauncherActivity activity = launcherActivity;
    Diag.d("LauncherActivity", "checkInitData");
    StartupSequence startupSequence = (StartupSequence) activity.getServices().getService(24);
    InitDataListener listener = new InitDataListener(activity);
    FetchDataForLaunchCallback callback = new FetchDataForLaunchCallback(startupSequence, listener);
    // Without stored client configs, loading waits for their query; otherwise the query runs
    // unobserved and loading runs now with this callback.
    if (startupSequence.authService.getClientConfig() == null) {
      startupSequence.authService.queryClientConfigs(new ServiceCallbackAdapter(startupSequence, callback));
    } else {
      startupSequence.authService.queryClientConfigs(null);
      startupSequence.load(callback);
    }
  }


  @Override
  public void OnFail(int exc, String message) {
    // When the launcher is no longer started, the message is only logged and nothing is shown.
    DiagLog.p("startEngine KO:", message, "LauncherActivity");
    LauncherActivity activity = launcherActivity;
    if (activity.started) {
      activity.runOnUiThread(new LauncherErrorTask(activity, message));
    }
  }
}
