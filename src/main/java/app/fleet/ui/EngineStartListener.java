package app.fleet.ui;

import app.service.FetchDataForLaunchCallback;
import app.service.ServiceCallbackAdapter;
import app.service.StartupSequence;

import app.log.DiagLog;

import com.talvolia.activities.LauncherActivity;
import com.mivaren.context.CompletionListener;
import com.mivaren.context.Diag;

/**
 * Continues launch after the engine starts, or shows the error screen on failure.
 */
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
    // Meeting point with the other side of startup: if nothing is parked yet this callback is
    // parked; if something is, it is cleared and loading runs now with this callback.
    if (startupSequence.pendingCallback.get() == null) {
      startupSequence.pendingCallback.set(new ServiceCallbackAdapter(startupSequence, callback));
    } else {
      startupSequence.pendingCallback.set(null);
      startupSequence.load(callback);
    }
  }


  @Override
  public void OnFail(int exc, String message) {
    DiagLog.p("startEngine KO:", message, "LauncherActivity");
    LauncherActivity activity = launcherActivity;
    // Error UI is shown only while the launcher is still started.
    if (activity.started) {
      activity.runOnUiThread(new LauncherErrorTask(activity, message));
    }
  }
}
