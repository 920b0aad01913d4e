/*
 * Continues a deep link login after registration. Failure is logged and ends the deep link
 * activity with a negative result. Success logs the user name and starts the engine, handing the
 * rest of the flow to a DeepLinkEngineListener. MonitorModeWorker2.checkRestart is called with the
 * application context before the engine starts.
 */
package app.fleet.ui;

import app.log.DiagLog;
import app.network.core.ApiError;
import app.service.SessionManager;

import com.talvolia.activities.DeepLinkActivity;
import com.talvolia.common.BWApplication;
import com.talvolia.workers.MonitorModeWorker2;

/**
 * Registration callback for the Deep Link login. On success the Engine is started.
 */
public class DeepLinkLoginListener implements SessionManager.RegisterCallback
{
    public final DeepLinkActivity activity;
    /**
     * Email of the identity being logged in, used only in the success log line.
     */
    public final String email;

    public DeepLinkLoginListener(DeepLinkActivity activity, String email)
    {
        this.activity = activity;
        this.email = email;
    }

    @Override
    public void onFail(ApiError error)
    {
        DiagLog.logAppended(new StringBuilder("Deep Link: registration failed: "),
                error == null ? "" : error.toString(), "DeepLinkActivity");
        DeepLinkActivity.finishActivityWithResult(activity, false, "Registration failed");
    }

    @Override
    public void onSuccess()
    {
        final String userName = email;
        DiagLog.logAppended(new StringBuilder("Deep Link: logged in as -> "), userName,
                "DeepLinkActivity");

        DeepLinkActivity activity = this.activity;
        BWApplication app = (BWApplication) activity.getApplication();

        DeepLinkEngineListener listener = new DeepLinkEngineListener(activity);

        // start the Engine
        MonitorModeWorker2.checkRestart(app.getApplicationContext());
        // The application computes the monitoring mode at start time, and the listener receives
        // the start outcome.
        app.startEngine(app.computeMonitoringMode(), listener);
    }
}
