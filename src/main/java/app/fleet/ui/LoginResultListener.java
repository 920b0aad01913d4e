/*
 * Handles the launcher's registration login. Success starts the engine. Failure still starts the
 * engine when both a stored username and a stored password exist, logging the error with the
 * username. Without them, it posts LauncherStartTask while the launcher is started.
 */
package app.fleet.ui;

import app.core.UserSession;
import app.network.core.ApiError;
import app.service.SessionManager;

import app.util.AppUtils;

import com.talvolia.activities.LauncherActivity;
import com.mivaren.context.Diag;

public class LoginResultListener implements SessionManager.AuthCallback {
  public final LauncherActivity launcherActivity;

  public LoginResultListener(LauncherActivity launcherActivity) {
    this.launcherActivity = launcherActivity;
  }

  @Override
  public void onSuccess() {
    Diag.d("LauncherActivity", "checkRegistration loginUser OK");
    launcherActivity.startEngine();
  }

  @Override
  public void onFail(ApiError exc) {
    LauncherActivity activity = launcherActivity;
    String msg = "checkRegistration loginUser KO: " + exc.toString();
    UserSession userSession = UserSession.getInstance(activity);
    String username = userSession.getUsername();
    String pwd = userSession.getPassword();
    // Example: a stored username with an empty password posts LauncherStartTask and leaves the
    // engine unstarted.
    if (AppUtils.isNullOrEmpty(username) || AppUtils.isNullOrEmpty(pwd)) {
      if (activity.started) {
        activity.runOnUiThread(new LauncherStartTask(activity));
      }
    } else {
      Diag.d("LauncherActivity", msg + " " + username);
      activity.startEngine();
    }
  }
}
