/*
 * Relays tag results to the callback held by a TripsFetchHandler. It reads target.callback on each
 * call, so a callback set later is still used, and a null one drops the result.
 */
package app.service;

public class ForwardingListener implements TripService.TagCallback {
    public final TripsFetchHandler target;

    public ForwardingListener(TripsFetchHandler scoringListener) {
        this.target = scoringListener;
    }

    @Override
    public void onFail(String message) {
        if (target.callback != null) {
            target.callback.onFail(message);
        }
    }

    @Override
    public void onSuccess() {
        if (target.callback != null) {
            target.callback.onSuccess();
        }
    }
}
