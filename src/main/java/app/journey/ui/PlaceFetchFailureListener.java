/*
 * Shows the generic error alert when fetching a selected place fails. Unlike the autocomplete
 * listeners, it does not check whether the request is still current.
 */
package app.journey.ui;

import app.util.AppUtils;

import com.google.android.gms.tasks.OnFailureListener;

public class PlaceFetchFailureListener implements OnFailureListener {
    public final AddJourneyFragment fragment;

    public PlaceFetchFailureListener(AddJourneyFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onFailure(Exception e) {
        AppUtils.showAlertSentError(fragment.getContext());
    }
}
