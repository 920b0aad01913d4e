/*
 * Fills the address slot being edited with a fetched place, then refreshes that row, saves the
 * journey and hides the search. The texts and id come from the chosen search result, and the
 * coordinates and address come from the Place.
 */
package app.journey.ui;

import androidx.recyclerview.widget.RecyclerView;

import app.journey.adapter.JourneyAddressAdapter;

import com.google.android.gms.tasks.OnSuccessListener;

import com.talvolia.datamodel.JourneyAddress;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.net.FetchPlaceResponse;

public class PlaceFetchSuccessListener implements OnSuccessListener<FetchPlaceResponse> {

    public final AddJourneyFragment fragment;
    public final JourneyAddress address;

    public PlaceFetchSuccessListener(final AddJourneyFragment fragment, final JourneyAddress address) {
        this.fragment = fragment;
        this.address = address;
    }

    @Override
    public void onSuccess(FetchPlaceResponse response) {

        final Place place = response.getPlace();

        final int selectedIndex = fragment.selectedIndex;

        // With a negative selectedIndex, the fetched place is ignored.
        if (selectedIndex >= 0) {

            // The existing entry is changed in place rather than replaced, so notifyItemChanged at
            // the same index is enough to rebind it.
            final JourneyAddress journeyAddress = fragment.addresses.get(selectedIndex);

            journeyAddress.setType(JourneyAddress.Type.__address__);
            journeyAddress.setExtraId(address.getExtraId());
            journeyAddress.setFullText(address.getFullText());
            journeyAddress.setPrimaryText(address.getPrimaryText());
            journeyAddress.setSecondaryText(address.getSecondaryText());
            journeyAddress.setCoordinates(place.getLatLng());
            journeyAddress.setAddress(place.getAddress());

            JourneyAddressAdapter adapter = (JourneyAddressAdapter) fragment.directionsRecycler.getAdapter();
            if (adapter != null) {
                // Saving and hiding happen only when an adapter is attached. Otherwise the entry
                // is updated but not saved.
                adapter.notifyItemChanged(fragment.selectedIndex);
                fragment.saveJourney();
                fragment.hideSearch(150L);
            }
        }


    }
}
