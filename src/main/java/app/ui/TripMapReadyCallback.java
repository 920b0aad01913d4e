/*
 * Finishes setting up a trip card's map once Google Maps delivers it. It applies fixed UI
 * settings, records the map and the host view's size in the card's view holder, and shows the play
 * button. If the holder still belongs to the same trip, it draws the trip and loads it with
 * padding scaled to the view.
 */
package app.ui;

import android.os.RemoteException;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.UiSettings;

import com.talvolia.datamodel.BWTrip;
import com.google.android.gms.maps.model.RuntimeRemoteException;

public class TripMapReadyCallback implements OnMapReadyCallback {
    public final TripCardAdapter mapFragment;
    public final MapOverlayFragment host;
    public final TripCardAdapter.ViewHolder state;
    public final BWTrip trip;

    public TripMapReadyCallback(TripCardAdapter mapFragment, MapOverlayFragment host, TripCardAdapter.ViewHolder state, BWTrip trip){
        this.mapFragment = mapFragment;
        this.host = host;
        this.state = state;
        this.trip = trip;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        UiSettings uiSettings = googleMap.getUiSettings();
        uiSettings.setMapToolbarEnabled(true);
        googleMap.setOnMapClickListener(null);
        googleMap.setTrafficEnabled(false);

        View root = host.getView();

        // If the host view is gone, nothing is recorded and the holder keeps no map.
        if (root == null) {
            return;
        }

        state.map = googleMap;
        state.width = root.getWidth();
        state.height = root.getHeight();
        state.playButton.setVisibility(View.VISIBLE);

        //Stop if the map state now belongs to another trip
        if (state.trip != trip) {
            return;
        }

        // Padding is a quarter of the shorter side: a 400 by 300 view gives 75.
        double length = Math.min(state.width, state.height);
        final int padding = (int) (length * 0.25);

        TripCardAdapter.drawTripOnMap(mapFragment, state.map, state.width, state.height, padding, trip);
        TripCardAdapter.loadTripMap(mapFragment, state, padding);
    }
}
