/*
 * Turns place autocomplete predictions into JourneyAddress search results and shows them in the
 * fragment's results list. A response for any query other than the fragment's lastQuery is
 * discarded, so only the latest typed text updates the list.
 */
package app.journey.ui;

import app.journey.adapter.SearchResultAdapter;

import com.google.android.gms.tasks.OnSuccessListener;

import com.talvolia.datamodel.JourneyAddress;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsResponse;

import java.util.ArrayList;

public class AutocompleteSuccessListener implements OnSuccessListener<FindAutocompletePredictionsResponse> {

    public final AddJourneyFragment fragment;
    public final String query;

    public AutocompleteSuccessListener(final AddJourneyFragment fragment, final String query) {

        this.fragment = fragment;
        this.query = query;

    }

    @Override
    public void onSuccess(FindAutocompletePredictionsResponse response) {

        if (!query.equals(fragment.lastQuery)) {
            // A newer query has been made. This response is no longer needed.
            return;
        }

        // The list is sized to the prediction count. An empty response submits an empty list,
        // which clears earlier results.
        final ArrayList<JourneyAddress> addresses = new ArrayList<>(response.getAutocompletePredictions().size());

        for (final AutocompletePrediction prediction : response.getAutocompletePredictions()) {
            // Each text is built with the fragment's boldSpan, which the Places API applies to the
            // parts that match the query.
            JourneyAddress address = new JourneyAddress(
                    prediction.getFullText(fragment.boldSpan),
                    prediction.getPrimaryText(fragment.boldSpan),
                    prediction.getSecondaryText(fragment.boldSpan),
                    prediction.getDistanceMeters(),
                    prediction.getPlaceId()
            );
            addresses.add(address);
        }

        SearchResultAdapter adapter = (SearchResultAdapter) fragment.searchResultsRecycler.getAdapter();

        // Without an adapter, the results are built but not shown.
        if (adapter != null) {
            adapter.submitList(addresses);
        }
    }
}
