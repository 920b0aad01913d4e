package app.ui;

import android.os.RemoteException;
import android.view.View;

import c.e.a.c.i.b_2;
import c.e.a.c.i.d_2;
import c.e.a.c.i.f_2;

import com.talvolia.datamodel.BWTrip;
import com.google.android.gms.maps.model.RuntimeRemoteException;

public class TripMapReadyCallback implements d_2 {
    public final TripCardAdapter mapFragment;
    public final MapOverlayFragment host;
    public final TripCardAdapter.MapScreen state;
    public final BWTrip trip;

    public TripMapReadyCallback(TripCardAdapter mapFragment, MapOverlayFragment host, TripCardAdapter.MapScreen state, BWTrip trip){
        this.mapFragment = mapFragment;
        this.host = host;
        this.state = state;
        this.trip = trip;
    }

    @Override
    public void u(b_2 googleMap) {
        f_2 uiSettings = googleMap.e();
        try {
            uiSettings.a.m0(true);
        } catch (RemoteException e) {
            // u cannot declare the checked RemoteException, so it is rethrown unchecked.
            throw new RuntimeRemoteException(e);
        }
        googleMap.g(null);
        googleMap.i(false);

        View root = host.getView();

        // If the host has no view, state is left untouched and nothing is drawn.
        if (root == null) {
            return;
        }

        // The map and its size are stored even when the trip check below fails.
        state.map = googleMap;
        state.width = root.getWidth();
        state.height = root.getHeight();
        state.playButton.setVisibility(View.VISIBLE);

        //Stop if the map state now belongs to another trip
        if (state.trip != trip) {
            return;
        }

        // Padding is a quarter of the shorter side; an 800 x 600 view gives 150.
        double length = Math.min(state.width, state.height);
        final int padding = (int) (length * 0.25);

        TripCardAdapter.drawTripOnMap(mapFragment, state.map, state.width, state.height, padding, trip);
        TripCardAdapter.loadTripMap(mapFragment, state, padding);
    }
}
