/*
 * Shows an error alert when a place autocomplete request fails, unless a newer query has been
 * typed since then.
 */
package app.journey.ui;

import app.util.AppUtils;

import com.google.android.gms.tasks.OnFailureListener;

public class AutocompleteFailureListener implements OnFailureListener {

    public final AddJourneyFragment fragment;
    public final String query;

    public AutocompleteFailureListener(AddJourneyFragment fragment, String query) {
        this.fragment = fragment;
        this.query = query;
    }

    @Override
    public void onFailure(Exception e) {
        // This is plain string equality, so retyping the same text still counts as current.
        if (!query.equals(fragment.lastQuery)) {
            // A newer query has been made. This failure is no longer relevant.
            return;
        }
        AppUtils.showAlertSentError(fragment.getContext());
    }
}
