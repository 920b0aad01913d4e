/*
 * Draws a route on a ready GoogleMap and fits the camera to it. It reads the location list, the
 * highlighted location and the view size through the MapReadyCallback. It adds a bubble marker for
 * each location and a default marker for the highlighted one, then joins the locations with a grey
 * polyline. Finally it builds a bounding box around the list and moves the camera to it with
 * padding. It runs after the map is ready, through the owner fragment's postToActivity.
 */
package app.loma;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.mivaren.context.Location;
import com.mivaren.context.Point;

import java.util.ArrayList;

import org.aaafoundation.fleet.R;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

public class FitBoundsTask implements Runnable {
    public final MapReadyCallback callback;
    public final GoogleMap map;

    public FitBoundsTask(MapReadyCallback callback, GoogleMap map) {
        this.callback = callback;
        this.map = map;
    }

    @Override
    public void run() {
        final GoogleMap map = this.map;
        final LocationList locationList = callback.locationList;
        final Location markerLocation = callback.markerLocation;
        // newLatLngBounds below is given these pixel dimensions directly, so the camera fits the
        // map fragment's current view size.
        final int viewWidth = callback.fragment.getView().getWidth();
        final int viewHeight = callback.fragment.getView().getHeight();
        
        int markerSize;

        map.setTrafficEnabled(false);

        // map.setTrafficEnabled(false) still runs when there is nothing to draw.
        if(locationList == null || markerLocation == null) {
            return;
        }

        // Clearing removes markers and lines left by an earlier run, so repeated runs don't stack
        // overlays.
        map.clear();
        ArrayList<MarkerOptions> markers = new ArrayList<MarkerOptions>();

        for (Location location : locationList) {
            MarkerOptions tempMarker = new MarkerOptions();

            tempMarker.position(new LatLng(location.lat, location.lng));
            tempMarker.icon(com.google.android.gms.maps.model.BitmapDescriptorFactory.fromResource(R.drawable.bubble));

            markers.add(tempMarker);
        }
        // The highlighted location keeps the default marker icon, which sets it apart from the
        // bubble markers.
        MarkerOptions marker = new MarkerOptions();

        marker.position(new LatLng(markerLocation.lat, markerLocation.lng));

        markers.add(marker);

        for (MarkerOptions loc : markers) {
            map.addMarker(loc);
        }

        PolylineOptions polyLine = new PolylineOptions();
        ArrayList<LatLng> poList = new ArrayList<LatLng>();

        // The line follows list order and joins only the listed locations, not the highlighted
        // marker.
        for (int i = 0; i < locationList.size(); i++) {
            poList.add(new LatLng(locationList.get(i).lat, locationList.get(i).lng));
        }

        polyLine.addAll(poList);

        polyLine.width(10.0f);

        polyLine.color(0xff888888);

        map.addPolyline(polyLine);

        // A value of 0.0 stands for "unset". The first location seeds each minimum, and any
        // smaller value replaces it. Example: latitudes 40.1, 39.8 and 40.3 give minLat 39.8.
        double minLat = 0.0;
        double minLng = 0.0;

        for(Location loc : locationList) {
            if (minLat == 0.0) {
                minLat = loc.lat;
            }
            if (loc.lat < minLat) {
                minLat = loc.lat;
            }
            if (minLng == 0.0) {
                minLng = loc.lng;
            }
            if (loc.lng < minLng) {
                minLng = loc.lng;
            }
        }

        Point mapSouthWest = new Point(minLat, minLng);

        LatLng mapSouthWestLatLng = new LatLng(mapSouthWest.Latitude(), mapSouthWest.Longitude());

        // The same seeding is used for the largest values. Example: latitudes 40.1, 39.8 and 40.3
        // give maxLat 40.3.
        double maxLat = 0.0;
        double maxLng = 0.0;

        for(Location loc : locationList) {
            if (maxLat == 0.0) {
                maxLat = loc.lat;
            }
            if (loc.lat > maxLat) {
                maxLat = loc.lat;
            }
            if (maxLng == 0.0) {
                maxLng = loc.lng;
            }
            if (loc.lng > maxLng) {
                maxLng = loc.lng;
            }
        }

        Point mapNorthEast = new Point(maxLat, maxLng);

        LatLng mapNorthEastLatLng = new LatLng(mapNorthEast.Latitude(), mapNorthEast.Longitude());


        // widen the bounds when all points are almost at the same place
        if(Math.abs(mapSouthWestLatLng.latitude - mapNorthEastLatLng.latitude) < .003 &&
                Math.abs(mapSouthWestLatLng.longitude - mapNorthEastLatLng.longitude) < .003) // longitude

        {

            // Example: corners (40.000, -75.000) and (40.001, -74.999) differ by 0.001 on each
            // axis. They become (39.997, -75.003) and (40.004, -74.996), a box 0.007 wide.
            mapSouthWestLatLng = new LatLng(mapSouthWestLatLng.latitude - .003, mapSouthWestLatLng.longitude - .003);

            mapNorthEastLatLng = new LatLng(mapNorthEastLatLng.latitude + .003, mapNorthEastLatLng.longitude + .003);
        }

        LatLngBounds.Builder builder = new LatLngBounds.Builder();

        builder.include(mapNorthEastLatLng);

        builder.include(mapSouthWestLatLng);

        LatLngBounds bounds = builder.build();

        // Padding is a quarter of the shorter view side. Example: a 1080x600 view gets 150 px of
        // padding, which keeps edge markers inside the frame.
        markerSize = (int) (Math.min(viewWidth, viewHeight) * 0.25);

        map.moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLngBounds(
                bounds, viewWidth, viewHeight, markerSize));
    }
}
