package app.loma;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.mivaren.context.Location;
import com.mivaren.context.Point;

import java.util.ArrayList;

import org.aaafoundation.fleet.R;

import c.e.a.c.i.b_2;
import c.e.a.c.i.h.e_2;
import c.e.a.c.i.h.h_2;

public class FitBoundsTask implements Runnable {
    public final MapReadyCallback callback;
    public final b_2 map;

    public FitBoundsTask(MapReadyCallback callback, b_2 map) {
        this.callback = callback;
        this.map = map;
    }

    @Override
    public void run() {
        final b_2 map = this.map;
        final LocationList locationList = callback.locationList;
        final Location markerLocation = callback.markerLocation;
        final int viewWidth = callback.fragment.getView().getWidth();
        final int viewHeight = callback.fragment.getView().getWidth();
        
        int markerSize;

        map.i(false);

        // map.i(false) still runs when there is nothing to draw.
        if(locationList == null || markerLocation == null) {
            return;
        }

        map.d();
        ArrayList<e_2> markers = new ArrayList<e_2>();

        // Each location gets an entry with the bubble icon. The selected location is appended
        // last, without that icon.
        for (Location location : locationList) {
            e_2 tempMarker = new e_2();

            tempMarker.k(new LatLng(location.lat, location.lng));
            tempMarker.e = c.e.a.c.d.o.b_2.g(R.drawable.bubble);

            markers.add(tempMarker);
        }
        e_2 marker = new e_2();

        marker.k(new LatLng(markerLocation.lat, markerLocation.lng));

        markers.add(marker);

        for (e_2 loc : markers) {
            map.a(loc);
        }

        h_2 polyLine = new h_2();
        ArrayList<LatLng> poList = new ArrayList<LatLng>();

        // The line joins only locationList, in list order, and not markerLocation.
        for (int i = 0; i < locationList.size(); i++) {
            poList.add(new LatLng(locationList.get(i).lat, locationList.get(i).lng));
        }

        polyLine.k(poList);

        polyLine.c = 10.0f;

        polyLine.d = 0xff888888;

        map.b(polyLine);

        // A coordinate equal to 0.0 counts as unset here, so the next point replaces it. An empty
        // list leaves the bounds at (0,0), and the widening step then pads them. markerLocation is
        // left out of the bounds.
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
        if(Math.abs(mapSouthWestLatLng.b_4 - mapNorthEastLatLng.b_4) < .003 &&
                Math.abs(mapSouthWestLatLng.c - mapNorthEastLatLng.c) < .003) // longitude

        {

            // For example, lat 40.0000 to 40.0010 becomes 39.9970 to 40.0040, which is a 0.007
            // degree span.
            mapSouthWestLatLng = new LatLng(mapSouthWestLatLng.b_4 - .003, mapSouthWestLatLng.c - .003);

            mapNorthEastLatLng = new LatLng(mapNorthEastLatLng.b_4 + .003, mapNorthEastLatLng.c + .003);
        }

        LatLngBounds.a_2 builder = new LatLngBounds.a_2();

        builder.b(mapNorthEastLatLng);

        builder.b(mapSouthWestLatLng);

        LatLngBounds bounds = builder.a();

        // A quarter of the smaller side; a 1080 by 1080 view gives 270.
        markerSize = (int) (Math.min(viewWidth, viewHeight) * 0.25);

        map.f(c.e.a.c.d.o.b_2.n(
                bounds, viewWidth, viewHeight, markerSize));
    }
}
