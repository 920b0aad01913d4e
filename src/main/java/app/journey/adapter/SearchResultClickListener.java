/*
 * Applies a tapped search result to the planner row being edited, which it finds through the
 * fragment's selectedIndex. Choosing the current location copies the fragment's location and
 * current address into that row, notifies the address adapter, saves the journey and closes the
 * search. Choosing a place starts an asynchronous place lookup, and PlaceFetchSuccessListener or
 * PlaceFetchFailureListener handles the outcome. Other result types are ignored.
 */
package app.journey.adapter;

import android.location.Location;
import android.view.View;

import androidx.annotation.NonNull;

import app.journey.ui.AddJourneyFragment;
import app.journey.ui.PlaceFetchFailureListener;
import app.journey.ui.PlaceFetchSuccessListener;

import com.talvolia.datamodel.JourneyAddress;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.net.FetchPlaceRequest;

import java.util.ArrayList;

public class SearchResultClickListener implements View.OnClickListener {

    @NonNull
    public final SearchResultAdapter.SearchResultViewHolder holder;
    @NonNull
    private final SearchResultAdapter adapter;

    public SearchResultClickListener(@NonNull SearchResultAdapter.SearchResultViewHolder holder, @NonNull SearchResultAdapter adapter) {
        this.holder = holder;
        this.adapter = adapter;
    }

    @Override
    public void onClick(View view) {
        if (adapter.listener != null) {
            JourneyAddress result = holder.address;
            AddJourneyFragment.JourneyPlannerSearchCallback callback = (AddJourneyFragment.JourneyPlannerSearchCallback) adapter.listener;
            AddJourneyFragment fragment = callback.fragment;
            int index = fragment.selectedIndex;
            // A negative selectedIndex means no row is being edited, and the tap is ignored.
            if (index >= 0) {
                // get throws IndexOutOfBoundsException for an index at or past the list's size;
                // the null check covers only a null element.
                JourneyAddress address = fragment.addresses.get(index);
                if (address != null) {
                    switch (result.getType()) {
                        case __currentLocation__: {
                            Location location = callback.fragment.location;
                            // Without a known location the row keeps its old value, but
                            // saveJourney still runs and the search still closes.
                            if (location != null) {
                                // The row becomes a current-location entry and its text takes the
                                // fragment's currentAddress. refresh in JourneyAddressAdapter
                                // still shows the fixed location label for such rows.
                                address.setCoordinates(new LatLng(location.getLatitude(), callback.fragment.location.getLongitude()));
                                address.setType(JourneyAddress.Type.__currentLocation__);
                                address.setFullText(callback.fragment.currentAddress);
                                // Only the edited row is rebound.
                                callback.addressAdapter.notifyItemChanged(callback.fragment.selectedIndex);
                            }
                            callback.fragment.saveJourney();
                            // The search closes over 150 ms, the same duration as the fade-in in
                            // AddressTextClickListener.
                            callback.fragment.hideSearch(150L);
                            break;
                        }
                        case __address__: {
                            // A result without an extra id cannot be fetched, so an error alert is
                            // shown and the search stays open.
                            if (app.util.AppUtils.isNullOrEmpty(result.getExtraId())) {
                                app.util.AppUtils.showAlertSentError(fragment.getContext());
                            } else {
                                // Look up the place details of the chosen result
                                ArrayList<Place.Field> fields = new ArrayList<>();
                                fields.add(Place.Field.ADDRESS);
                                fields.add(Place.Field.ID);
                                fields.add(Place.Field.LAT_LNG);
                                FetchPlaceRequest request = FetchPlaceRequest.builder(result.getExtraId(), fields).build();
                                // Any update to the row happens in the success listener, which
                                // receives the fragment and the tapped result; onClick returns
                                // before the fetch completes.
                                fragment.placesClient.fetchPlace(request).addOnSuccessListener(new PlaceFetchSuccessListener(fragment, result)).addOnFailureListener(new PlaceFetchFailureListener(fragment));
                            }
                            break;
                        }
                        default:
                            break;
                    }
                }
            }
        }
    }
}
