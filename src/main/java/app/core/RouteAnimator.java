/*
 * Plays back a recorded route on a GoogleMap, moving a car marker from point to point while a
 * tilted camera follows it. The constructor thins the input to points more than 50 m apart,
 * computes the bounds of the whole route and places the marker, and only after all of that sets
 * routeReady. animationStep advances index by one, then moves the marker and the camera. While
 * running is true it re-posts itself from the camera animation callback through the main-thread
 * handler. When running is false it stops: it zooms out to the route bounds if the route wrapped,
 * and it posts onComplete.
 */
package app.core;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import app.util.AppUtils;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.mivaren.context.Point;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.aaafoundation.fleet.R;

public class RouteAnimator {
    public GoogleMap map;
    /**
     * index is the point each step starts from; the marker and camera move to index + 1.
     */
    public int index;
    /**
     * lastIndex is the filtered size minus 3, so points[index + 1] stays in range, since index
     * never exceeds lastIndex once incremented.
     */
    public int lastIndex;
    public List<LatLng> points = new ArrayList<>();
    public Marker carMarker;
    /**
     * This becomes true only when the constructor had more than 10 points and the bounding box
     * returned two corners; otherwise there is no marker and stopAnimation returns at once.
     */
    public boolean routeReady = false;
    public Runnable onComplete;

    /**
     * The handler is bound to the main looper, so steps, retries and onComplete all run on the UI
     * thread, where the GoogleMap and Marker calls are made.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());

    public LatLngBounds bounds;
    /**
     * This value is passed to newLatLngBounds as its int padding argument.
     */
    public int zoomLevel;

    public RouteAnimator(GoogleMap map, int zoomLevel, ArrayList<Point> points) {

        this.map = map;

        // With null or 10 or fewer points, the constructor returns early: points stays an empty
        // list, routeReady stays false and no marker is added.
        if(points == null || points.size() <= 10)
            return;

        // filter points: keep first/last and points more than 50 m away from the last kept one
        ArrayList<LatLng> mapPoints = new ArrayList<>();
        // prev is the last kept point, because the continue skips the update below. With input
        // points 30 m apart, point 1 is 30 m from point 0 and is dropped, while point 2 is 60 m
        // away and is kept.
        Point prev = null;
        for(int idx = 0; idx < points.size(); idx++) {
            Point current = points.get(idx);

            if(idx == 0 || idx == points.size() - 1) {
                // always add first/last point
                mapPoints.add(new LatLng(current.Latitude(), current.Longitude()));
            }
            else {
                // haversine distance in meters
                double dLat = Math.toRadians(prev.Latitude() - current.Latitude());
                double dLon = Math.toRadians(prev.Longitude() - current.Longitude());
                double h = Math.sin(dLat / 2.0) * Math.sin(dLat / 2.0)
                        + Math.cos(Math.toRadians(prev.Latitude())) * Math.cos(Math.toRadians(current.Latitude()))
                        * Math.sin(dLon / 2.0) * Math.sin(dLon / 2.0);
                // The distance is the central angle times a mean Earth radius of 6,371,000 m. The
                // first and last points skip this test, so the route always keeps both ends.
                float d = (float) (Math.atan2(Math.sqrt(h), Math.sqrt(1.0 - h)) * 2.0 * 6.371E06);

                if(d > 50) {
                    mapPoints.add(new LatLng(current.Latitude(), current.Longitude()));
                } else {
                    continue;
                }
            }
            prev = current;
        }
        this.points = mapPoints;

        // The bounding box is taken from the unfiltered input, so the final overview covers every
        // original point.
        ArrayList<Point> bounds = (ArrayList<Point>) AppUtils.boundingBox(points);

        // Only a two-corner result sets up bounds, the marker and the indices.
        if(bounds.size() == 2) {
            this.zoomLevel = zoomLevel;

            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            builder.include(new LatLng(bounds.get(0).Latitude(), bounds.get(0).Longitude()));
            builder.include(new LatLng(bounds.get(1).Latitude(), bounds.get(1).Longitude()));
            this.bounds = builder.build();

            index = 0;
            // For a filtered route of 12 points, lastIndex is 9, so the last step reads points 9
            // and 10.
            lastIndex = this.points.size() - 3;

            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.position(this.points.get(0));
            markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.car_marker_icon));
            Marker marker = map.addMarker(markerOptions);

            this.carMarker = marker;
            routeReady = true;
        }
    }

    public boolean running = false;
    public synchronized boolean isRunning() {
        return running;
    }

    public void stopAnimation() {
        if (!routeReady || !isRunning())
            return;

        synchronized (this) {
            running = false;
        }
    }

    public Runnable animationStep = new Runnable() {
        @Override
        public void run() {
            // Passing lastIndex wraps index to 0 and clears running, so this step moves the marker
            // back to point 1 and then ends the chain.
            if(++index > lastIndex) {
                // reset
                index = 0;

                synchronized (RouteAnimator.this) {
                    running = false;
                }
            }

            LatLng starting = points.get(index);
            LatLng nextLocation = points.get(index + 1);

            if (nextLocation == null) {
                throw new IllegalArgumentException("latlng cannot be null - a position is required.");
            }
            // The marker moves before the running check, so even the final step places the car.
            carMarker.setPosition(nextLocation);

            if(!isRunning()) {
                // index is 0 only after the route wraps. A stop in mid-route through stopAnimation
                // skips the zoom-out but still posts onComplete.
                if(index == 0) {
                    CameraUpdate location = CameraUpdateFactory.newLatLngBounds(bounds, zoomLevel);
                    map.animateCamera(location, 1000, null);
                }

                if(onComplete != null) {
                    handler.post(onComplete);
                }
                return;
            }

            // pan is true only on the first step after starting from index 0; that step uses the
            // full 1000 ms.
            boolean pan = index == 1;

            // smooth car heading
            double sumLatitude = 0;
            double sumLongitude = 0;
            int count = 20;
            for (int idx = 0; idx < count; idx++) {
                // The car position averages the 20 points behind index, clamped at 0. At index 5
                // that is points 5 down to 0, with point 0 counted 15 times.
                int startIdx = index - idx < 0 ? 0 : index - idx;
                LatLng pos = points.get(startIdx);
                LatLng destination = pos;
                sumLatitude += destination.latitude;
                sumLongitude += destination.longitude;
            }
            LatLng smoothedLivePosition = new LatLng(sumLatitude / count, sumLongitude / count);

            Location smoothedLocation = new Location("mivaren");
            smoothedLocation.setLatitude(smoothedLivePosition.latitude);
            smoothedLocation.setLongitude(smoothedLivePosition.longitude);

            // smooth map heading
            sumLatitude = 0;
            sumLongitude = 0;
            count = 20;
            for (int idx = 0; idx < count; idx++) {
                // The forward average reads up to 20 points ahead. Any sample at or past lastIndex
                // is replaced by point lastIndex - 1.
                int startIdx = index + idx >= lastIndex ? lastIndex - 1 : index + idx;
                LatLng pos = points.get(startIdx);
                LatLng destination = pos;
                sumLatitude += destination.latitude;
                sumLongitude += destination.longitude;
            }
            LatLng forwardSmoothedLocation = new LatLng(sumLatitude / count, sumLongitude / count);

            Location forwardSmoothedLatLng = new Location("mivaren");
            forwardSmoothedLatLng.setLatitude(forwardSmoothedLocation.latitude);
            forwardSmoothedLatLng.setLongitude(forwardSmoothedLocation.longitude);

            // Location.bearingTo gives degrees east of true north, from the trailing average
            // toward the leading one.
            float deg = smoothedLocation.bearingTo(forwardSmoothedLatLng);

            // haversine distance to the next point in meters
            double dLat = Math.toRadians(nextLocation.latitude - starting.latitude);
            double dLon = Math.toRadians(nextLocation.longitude - starting.longitude);
            double h = Math.sin(dLat / 2.0) * Math.sin(dLat / 2.0)
                    + Math.cos(Math.toRadians(starting.latitude)) * Math.cos(Math.toRadians(nextLocation.latitude))
                    * Math.sin(dLon / 2.0) * Math.sin(dLon / 2.0);
            float dist = (float) (Math.atan2(Math.sqrt(h), Math.sqrt(1.0 - h)) * 2.0 * 6.371E06);

            CameraPosition position;
            position = map.getCameraPosition();
            // The camera bearing is turned 20 degrees past the computed heading.
            deg += 20.0f;

            // The camera targets the next point, keeps the current zoom and asks for a 90-degree
            // tilt.
            CameraPosition cameraPosition = new CameraPosition(nextLocation, position.zoom, 90, deg);

            int duration = 1000;
            // Outside the first step, the duration is dist / 6 + 100 capped at 1000 ms. A 300 m
            // hop takes 150 ms, and hops of 5400 m or more take 1000 ms.
            if(!pan)
                duration = Math.min(duration, (int) (dist / 6) + 100);

            CameraUpdate cu;
            cu = CameraUpdateFactory.newCameraPosition(cameraPosition);

            // onFinish() chains the next step at once; onCancel() drops any queued step and retries
            // after 200 ms.
            GoogleMap.CancelableCallback callback = new GoogleMap.CancelableCallback() {

                @Override
                public void onFinish() {
                    handler.post(animationStep);
                }

                @Override
                public void onCancel() {
                    handler.removeCallbacks(animationStep);
                    handler.postDelayed(animationStep, 200);
                }
            };

            map.animateCamera(cu, duration, callback);
        }
    };
}
