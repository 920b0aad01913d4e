/*
 * Holds the route data until the map is ready, then posts a FitBoundsTask through the owner
 * fragment. That task reads these fields to draw markers, the route line and the camera bounds.
 */
package app.loma;

import com.google.android.gms.maps.SupportMapFragment;
import com.mivaren.context.Location;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;

public class MapReadyCallback implements OnMapReadyCallback {
    public final LomaMapFragment owner;
    public final LocationList locationList;
    public final Location markerLocation;
    public final SupportMapFragment fragment;

    public MapReadyCallback(LomaMapFragment owner, LocationList locationList, Location markerLocation, SupportMapFragment fragment) {
        this.owner = owner;
        this.locationList = locationList;
        this.markerLocation = markerLocation;
        this.fragment = fragment;
    }

    @Override
    public void onMapReady(final GoogleMap googleMap) {
        // Posting hands the drawing work to the activity rather than running it inside the map
        // callback.
        owner.postToActivity(new FitBoundsTask(this, googleMap));
    }
}
