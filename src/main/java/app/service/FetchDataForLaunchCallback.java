/*
 * Passes the outcome of the launch data fetch straight to the wrapped listener, logging the reason
 * first on failure; the startup sequence given to the constructor is not kept.
 */
package app.service;

import app.log.DiagLog;

public class FetchDataForLaunchCallback implements StartupSequence.StartupListener {
    public final StartupSequence.StartupListener callback;

    public FetchDataForLaunchCallback(StartupSequence startupSequence, StartupSequence.StartupListener listener) {
        this.callback = listener;
    }

    @Override
    public void onDone() {
        this.callback.onDone();
    }

    @Override
    public void onError(String reason) {
        DiagLog.logConcat("fetchDataForLaunch error:", reason, "FetchDataService");
        this.callback.onError(reason);
    }
}
