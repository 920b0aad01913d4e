/*
 * Background task that works through the owner's queue of trip requests one at a time. Each trip
 * is drawn on the owner's shared map through the activity. Once the map reports it has loaded, a
 * snapshot is cached under the trip's small map key and passed to the request's callback. Only
 * then does a new loader start for the next request. The owner's scheduled flag is cleared
 * wherever the chain stops.
 */
package app.ui;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.RemoteException;

import app.image.ImageLoader;
import app.core.BackgroundExecutor;
import app.core.ThreadChecks;

import com.talvolia.datamodel.BWTrip;
import com.google.android.gms.maps.GoogleMap;

import java.util.ArrayList;

public class MapImageLoader implements BackgroundExecutor.BackgroundTask {
    public final TripCardAdapter owner;

    public MapImageLoader(TripCardAdapter owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // peek checks for work before poll removes the head; an empty queue goes to the else
        // branch.
        TripCardAdapter.TripRequest request = owner.pendingTasks.peek();
        if (request != null) {
            request = owner.pendingTasks.poll();
            final BWTrip trip = request.trip;
            // A request with no trip stops everything: the rest of the queue is discarded and the
            // flag cleared.
            if (trip == null) {
                owner.pendingTasks.clear();
                owner.scheduled.set(false);
                return;
            }

            ArrayList<?> points = (ArrayList<?>) app.util.AppUtils.toLatLngList(trip.getMapPoints());
            // A trip with no map points skips drawing. Its callback gets null and the next request
            // starts at once.
            if (points.isEmpty()) {
                if (request.callback != null) {
                    request.callback.onBitmap(null);
                }

                BackgroundExecutor.execute(new MapImageLoader(owner));
                return;
            }

            final TripCardAdapter.TripRequest finalRequest1 = request;
            owner.activity.runIfAlive(new Runnable() {
                @Override
                public void run() {
                    // If the map is gone the chain stops, and the request already taken from the
                    // queue gets no callback.
                    if (owner.mMap == null) {
                        owner.scheduled.set(false);
                        return;
                    }

                    // Padding is a quarter of the smaller side padding; for example, start 40 and
                    // end 60 give (int) (0.25 * 40) = 10.
                    int padding = (int) (0.25d * Math.min(owner.mPaddingStart, owner.mPaddingEnd));
                    TripCardAdapter.drawTripOnMap(owner, owner.mMap, owner.mPaddingStart, owner.mPaddingEnd, padding, trip);

                    // The snapshot waits until the newly drawn trip has loaded, so it captures the
                    // finished map.
                    owner.mMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                        @Override
                        public void onMapLoaded() {
                            GoogleMap map = owner.mMap;
                            GoogleMap.SnapshotReadyCallback snapshotCallback = new GoogleMap.SnapshotReadyCallback() {
                                @Override
                                public void onSnapshotReady(final Bitmap bitmap) {
                                    trip.getId().toString();
                                    if (bitmap != null) {
                                        // A null bitmap skips the cache write, but the callback
                                        // still runs with null.
                                        BackgroundExecutor.execute(new BackgroundExecutor.BackgroundTask() {
                                            @Override
                                            public void run() {
                                                ImageLoader imageLoader = ThreadChecks.imageLoaderFor(owner.activity);
                                                imageLoader.put(trip.smallMapImageCacheKey(), new BitmapDrawable(owner.activity.getResources(), bitmap));
                                                imageLoader.flush();
                                            }
                                        });
                                    }

                                    if (finalRequest1.callback != null) {
                                        finalRequest1.callback.onBitmap(bitmap);
                                    }

                                    // Starting the next loader only here keeps a single trip on
                                    // the map at a time.
                                    BackgroundExecutor.execute(new MapImageLoader(owner));
                                }
                            };
                            // Request a snapshot of the current map state
                            map.snapshot(snapshotCallback);
                        }
                    });
                }
            });
        } else {
            // The queue is empty: the flag is cleared, and the map, if it still exists, is wiped
            // through the activity.
            owner.scheduled.set(false);
            owner.activity.runIfAlive(new Runnable() {
                @Override
                public void run() {
                    if (owner.mMap != null) {
                        owner.mMap.clear();
                    }
                }
            });
        }
    }
}
