/*
 * Renders queued map requests one at a time on a single GoogleMap, snapshots each result and
 * stores the bitmap in the image cache under the request key. loadTile first looks the key up in
 * the background. TileLoadListener then either delivers a found bitmap or queues the request
 * through CacheTileRunnable, which calls startDrawing. Only one draw chain runs at a time, guarded
 * by isLoading, and drawNextTile resumes itself from the snapshot callback until the queue is
 * empty. The map arrives through getMapAsync and onMapReady, and onStop answers queued requests
 * with null bitmaps.
 */
package app.fleet.ui;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.core.BackgroundExecutor;
import app.core.ThreadChecks;
import app.image.ImageLoadTask;
import app.image.ImageLoader;
import app.image.ScreenImageRequest;
import app.journey.geofence.db.JourneyPoint;
import app.map.request.ListMapRequest;
import app.map.request.MapRequest;
import app.map.request.SnapMapRequest;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.RuntimeRemoteException;

import java.util.List;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.atomic.AtomicBoolean;

import org.aaafoundation.fleet.R;

/**
 * An activity that draws queued map requests on a map and stores snapshots of them in the image cache.
 */
public abstract class MapActivity extends BaseTtActivity implements OnMapReadyCallback {

    public static final int zero = 0;


    /**
     * Holds at most 10 requests. CacheTileRunnable adds at the head and drops from the tail, while
     * drawNextTile takes from the head, so the newest request is drawn first.
     */
    public final LinkedBlockingDeque<MapRequest> pendingTiles = new LinkedBlockingDeque<>(10);

    /**
     * True while a draw chain runs. It is set by startDrawing and reset when the chain stops for
     * lack of a map or of requests, or in onStop.
     */
    public final AtomicBoolean isLoading = new AtomicBoolean(false);



    /**
     * Stays null until onMapReady, and both startDrawing and drawNextTile return early while it is
     * null.
     */
    public GoogleMap map;
    public SupportMapFragment mapFragment;

    /**
     * Attached to rootLayout in onMapReady and removed and nulled in onStop; drawNextTile resizes
     * it to each request.
     */
    public View mapView;


    /**
     * Draws the head request, waits for the map to load and snapshots it. The snapshot callback
     * calls this method again, so a single call drains the whole queue. Each return that ends the
     * chain resets isLoading, so startDrawing can begin a new one.
     */
    public final void drawNextTile() {

        if (map == null) { //map not ready yet
            isLoading.set(false);
            return;
        }

        //nothing left to draw
        MapRequest current = pendingTiles.peek();
        if (current == null) {
            isLoading.set(false);
            map.clear();
            return;
        }

        current = pendingTiles.poll();

        if (map != null) {

            int width = current.width;
            int height = current.height;



            // Sizing the map view to the request makes the map, and so its snapshot, match the
            // request's width and height.
            mapView.setLayoutParams(new RelativeLayout.LayoutParams(width, height));


            map.clear(); //remove previous points
            if (current instanceof SnapMapRequest) {
                SnapMapRequest snapMapRequest = (SnapMapRequest) current;
                //put single point
                double lat = snapMapRequest.latitude;
                double lng = snapMapRequest.longitude;

                map.addMarker(new MarkerOptions().position(
                        new LatLng(lat, lng)));

                //position the camera on a small box around the point
                LatLng southwest = new LatLng(lat - .003, lng - .003);
                LatLng northeast = new LatLng(lat + .003, lng + .003);

                LatLngBounds bounds = new LatLngBounds.Builder()
                        .include(northeast)
                        .include(southwest).build();

                CameraUpdate cu = com.google.android.gms.maps.CameraUpdateFactory.newLatLngBounds(bounds,
                        width,
                        height,
                        0);
                map.moveCamera(cu);
            } else if (current instanceof ListMapRequest) {
                ListMapRequest listMapRequest = (ListMapRequest) current;

                //put marker for each point
                List<JourneyPoint> markerList = listMapRequest.primaryItems;

                final int markerCount = markerList.size();

                for (int k = 0; k < markerCount; ++k) {
                    JourneyPoint item = markerList.get(k);
                    double lat = item.lat;
                    double lng = item.lng;

                    map.addMarker(app.util.AppUtils.createAddressMarker(this,
                            new LatLng(lat, lng), k, markerCount));

                }

                //draw a line along the path points and compute the bounds covering them;
                //the longitude range is widened the shorter way round the globe
                List<JourneyPoint> pathList = listMapRequest.secondaryItems;
                final int pathCount = pathList.size();
                // eLat tracks the smallest latitude and wLat the largest. eLngN and eLngP are the
                // west and east longitude edges, and they stay NaN until the first point.
                double eLat = Double.POSITIVE_INFINITY;
                double eLngN = Double.NaN;
                double eLngP = Double.NaN;
                double wLat = Double.NEGATIVE_INFINITY;

                PolylineOptions line = new PolylineOptions();
                line.width(10.0F);
                line.color(ContextCompat.getColor(this, R.color.blue_2));

                for (int k = 0; k < pathCount; ++k) {
                    JourneyPoint item = pathList.get(k);
                    double lat = item.lat;
                    double lng = item.lng;


                    LatLng position = new LatLng(lat, lng);
                    line.add(position);
                    eLat = Math.min(eLat, position.latitude);
                    wLat = Math.max(wLat, position.latitude);
                    if (Double.isNaN(eLngN)) {
                        eLngN = position.longitude;
                        eLngP = position.longitude;
                    } else {
                        //is the longitude already inside the current range (which may wrap around)
                        boolean inclusive = (eLngN <= eLngP) ?
                                ((eLngN <= position.longitude) && (position.longitude <= eLngP)) :
                                ((eLngN <= position.longitude) || (position.longitude <= eLngP));

                        // Example: with the range at 170 to 170, a point at -170 gives nS = 340
                        // and pS = 20. The east edge moves to -170, so the range crosses the
                        // antimeridian and is 20 degrees wide instead of 340.
                        if (!inclusive) {
                            //distances in degrees to each edge, wrapped into [0, 360)
                            double nS = ((eLngN - position.longitude) + 360.0) % 360;
                            double pS = ((position.longitude - eLngP) + 360.0) % 360;

                            if (nS < pS) {
                                //closer to the west edge
                                eLngN = position.longitude;
                            } else {
                                //closer to the east edge
                                eLngP = position.longitude;
                            }
                        }
                    }
                }

                map.addPolyline(line);

                // An empty secondaryItems list leaves eLngN as NaN, so checkState receives false
                // before any bounds are built.
                ThreadChecks.checkState(!Double.isNaN(eLngN), "no included points");

                LatLngBounds bounds =
                        new LatLngBounds(new LatLng(eLat, eLngN),
                                new LatLng(wLat, eLngP));

                //extend the bounds a bit
                LatLng southwest = new LatLng(bounds.southwest.latitude - .2,
                        bounds.southwest.longitude - .2);
                // Each corner moves 0.2 degrees outward; for example, a south edge at 39.5 becomes
                // 39.3 and a north edge at 40.1 becomes 40.3.
                LatLng northeast = new LatLng(bounds.northeast.latitude + .2,
                        bounds.northeast.longitude + .2);

                //zoom preserving this bounds
                bounds = new LatLngBounds.Builder()
                        .include(northeast)
                        .include(southwest)
                        .build();
                // Zero pixel padding is used because the margin is already in the 0.2-degree
                // offsets.
                CameraUpdate cu = com.google.android.gms.maps.CameraUpdateFactory.newLatLngBounds(bounds,
                        width,
                        height,
                        0);
                map.moveCamera(cu);
            } else {
                //unsupported request: report no bitmap and go on with the next one
                current.callback.onBitmapReady(null);
                // isLoading stays true because the chain goes on within this same call.
                drawNextTile();
                return;
            }

        }

        //take a snapshot once the map has loaded
        final MapRequest finalCurrent = current;
        // The snapshot waits for the map to finish loading, so this request's drawing is in the
        // bitmap. finalCurrent pins the request for the nested callbacks.
        map.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                GoogleMap loadedMap = map;
                GoogleMap.SnapshotReadyCallback snapshotCallback = new GoogleMap.SnapshotReadyCallback() {
                    @Override
                    public void onSnapshotReady(final Bitmap bitmap) {
                        String url = finalCurrent.key;
                        // A null snapshot is not cached, but it is still reported to the callback,
                        // and the chain goes on either way.
                        if (bitmap != null) {
                            // Storing and flushing run on BackgroundExecutor rather than in the
                            // snapshot callback. A later loadTile for the same key can then find
                            // the bitmap in that cache.
                            BackgroundExecutor.execute(new BackgroundExecutor.BackgroundTask() {
                                @Override
                                public void run() {
                                    ImageLoader cache = ThreadChecks.getImageCache(getApplicationContext());
                                    cache.put(finalCurrent.key, new BitmapDrawable(getResources(), bitmap));
                                    cache.flush();
                                }
                            });
                        }
                        // The callback gets this bitmap before drawNextTile clears the map or
                        // reuses it for the next request.
                        finalCurrent.callback.onBitmapReady(bitmap);
                        drawNextTile();
                    }
                };
                loadedMap.snapshot(snapshotCallback);
            }
        });
    }

    public void loadTile(MapRequest request) {
        if (request == null) {
            return;
        }

        TileLoadListener callback = new TileLoadListener(this, request);
        ScreenImageRequest loader =
                new ScreenImageRequest(ThreadChecks.getImageCache(getApplicationContext()), callback, this);
        String key = request.key;
        BackgroundExecutor.execute(new ImageLoadTask(loader, key));
    }

    public final void startDrawing() {
        if (map == null) {
            //not enabled yet
            return;
        }

        // Only the caller that flips isLoading from false to true starts a chain. A call while a
        // chain is running just leaves its request in the queue for that chain.
        if (!isLoading.compareAndSet(false, true)) {
            //already running
            return;
        }

        //get the first tile; this will create a chain

        drawNextTile();
    }



    /**
     * Adds the map fragment.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(new Bundle());

        mapFragment = new SupportMapFragment();
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(0, mapFragment);
        ft.commit();
        // Running the pending transactions now adds the fragment at once, so getMapAsync in
        // onStart has a fragment to work on.
        getSupportFragmentManager().executePendingTransactions();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();

        MapsInitializer.initialize(this);

        mapFragment.getMapAsync(this);
    }

    @Override
    public void onStop() {
        // Clearing the flag first lets a later startDrawing begin again. Each queued request still
        // gets a null bitmap, so no callback is left waiting.
        isLoading.set(false);

        //release any items in the queue
        for (MapRequest pendingTile : pendingTiles) {
            pendingTile.callback.onBitmapReady(null);
        }
        pendingTiles.clear();

        View view = mapView;
        if (view != null) {
            rootLayout.removeView(view);
            mapView = null;
        }
        super.onStop();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        UiSettings settings = googleMap.getUiSettings();
        settings.setZoomControlsEnabled(false);
        map.setOnMapClickListener(null);
        map.setTrafficEnabled(false);

        // Index 0 puts the map view first among rootLayout's children, so it is drawn beneath
        // them.
        View view = mapView = mapFragment.getView();


        rootLayout.addView(view, 0);
        // Requests queued before the map was ready are drawn from here.
        startDrawing();
    }

}
