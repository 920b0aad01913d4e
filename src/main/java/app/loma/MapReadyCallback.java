package app.loma;

import com.google.android.gms.maps.SupportMapFragment;
import com.mivaren.context.Location;

import c.e.a.c.i.b_2;

/**
 * Carries the lists and the child fragment to FitBoundsTask, whose size comes from the fragment's
 * view.
 */
public class MapReadyCallback implements c.e.a.c.i.d_2 {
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
    public void u(final b_2 googleMap) {
        // FitBoundsTask runs through owner.postToActivity with this map, not inline here.
        owner.postToActivity(new FitBoundsTask(this, googleMap));
    }
}
