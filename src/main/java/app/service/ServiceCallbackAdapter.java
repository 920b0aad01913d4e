/*
 * Bridges a session query to the startup sequence: success moves on to loading the region with the
 * same listener, and failure hands the message straight to that listener.
 */
package app.service;

public class ServiceCallbackAdapter implements SessionManager.QueryCallback {
    public final StartupSequence.StartupListener callback;
    public final StartupSequence owner;

    public ServiceCallbackAdapter(StartupSequence owner2, StartupSequence.StartupListener simpleCallback) {
        this.owner = owner2;
        this.callback = simpleCallback;
    }

    @Override
    public void onSuccess() {
        this.owner.loadRegion(this.callback);
    }

    @Override
    public void onFail(String errMsg) {
        this.callback.onError(errMsg);
    }
}
