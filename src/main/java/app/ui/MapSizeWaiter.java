/*
 * Receives the Google map for a trip card and hands it to TripCardAdapter only once the map
 * fragment's view has a real size. If the view is not laid out yet, it waits for the next layout
 * change and retries. It then disables the map toolbar, map clicks and traffic, stores the map and
 * the view's width and height on the owner, and asks the owner to refresh.
 */
package app.ui;

import com.google.android.gms.maps.OnMapReadyCallback;
import android.view.View;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.GoogleMap;

public class MapSizeWaiter implements OnMapReadyCallback
{
    public final TripCardAdapter owner;
    public final SupportMapFragment mapFragment;

    public MapSizeWaiter(TripCardAdapter owner, SupportMapFragment mapFragment)
    {
        this.owner = owner;
        this.mapFragment = mapFragment;
    }

    @Override
    public void onMapReady(GoogleMap googleMap)
    {
        View view = mapFragment.getView();
        // A view with zero width or height has not been laid out yet. In that case the map is
        // handed over once the view's next layout pass has run.
        if (view == null) {
            // With no view yet the map is not handed over, and nothing here retries this case.
            return;
        }
        if (view.getWidth() <= 0 || view.getHeight() <= 0) {
            final GoogleMap pendingMap = googleMap;
            view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom,
                        int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    // Removing itself first makes the listener one-shot; if the size is still
                    // zero, the retry registers a new one.
                    v.removeOnLayoutChangeListener(this);
                    MapSizeWaiter.this.onMapReady(pendingMap);
                }
            });
            return;
        }

        UiSettings settings = googleMap.getUiSettings();
        settings.setMapToolbarEnabled(false);

        googleMap.setOnMapClickListener(null);

        googleMap.setTrafficEnabled(false);

        TripCardAdapter owner = this.owner;
        owner.mMap = googleMap;
        // The view width is stored in mPaddingStart and its height in mPaddingEnd.
        owner.mPaddingStart = view.getWidth();
        owner.mPaddingEnd = view.getHeight();

        owner.scheduleRefresh();
    }
}
