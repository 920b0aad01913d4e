/*
 * Carries a fetch result back to the trips fragment. Success and failure each post a runnable
 * through postToActivity, and both runnables reload the list for the listener's trip id.
 */
package app.ui;

import app.service.TripService;

public class RefreshCallback implements TripService.TagCallback {

    public final RefreshListener refreshListener;

    public RefreshCallback(RefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    @Override
    public void onSuccess() {
        // reload the trips
        refreshListener.fragment.postToActivity(new OnSuccessRunnable(this));
    }

    @Override
    public void onFail(String error) {
        refreshListener.fragment.postToActivity(new OnFailureRunnable(this));
    }

}
