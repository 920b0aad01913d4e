/*
 * Image callback for one trip card. On success it shows the bitmap. On error it queues a
 * TripRequest on the adapter and schedules a refresh, which delivers a bitmap through the
 * callback. Every step first checks that the view holder still shows this same trip object,
 * because a holder may be bound to another trip by the time a result arrives.
 */
package app.ui;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.talvolia.datamodel.BWTrip;

import app.image.ImageLoadCallback;

public class TripImageTarget implements ImageLoadCallback {
    public final TripCardAdapter tripImageLoader;
    public final BWTrip trip;
    public final TripCardAdapter.ViewHolder viewHolder;
    public final ImageView imageView;

    public TripImageTarget(TripCardAdapter tripImageLoader, BWTrip trip, TripCardAdapter.ViewHolder holder, ImageView imageView) {
        this.tripImageLoader = tripImageLoader;
        this.trip = trip;
        this.viewHolder = holder;
        this.imageView = imageView;
    }

    @Override
    public void onImageLoaded(final Bitmap bitmap) {
        if (trip != viewHolder.trip) {
            return;
        }

        imageView.setVisibility(View.VISIBLE);
        imageView.setImageBitmap(bitmap);
    }

    @Override
    public void onImageError(String url) {
        if (trip != viewHolder.trip) {
            return;
        }

        TripCardAdapter.TripRequest task = tripImageLoader.new TripRequest(trip, new TripCardAdapter.Callback() {
            @Override
            public void onBitmap(final Bitmap b) {
                if (b == null) {
                    return;
                }
                if (trip != viewHolder.trip) {
                    return;
                }
                // The trip is checked again inside the posted runnable, because the holder can be
                // rebound between posting and running.
                tripImageLoader.activity.runIfAlive(new Runnable() {
                    @Override
                    public void run() {
                        if (trip != viewHolder.trip) {
                            return;
                        }
                        imageView.setVisibility(View.VISIBLE);
                        imageView.setImageBitmap(b);
                    }
                });
            }
        });
        task.trip.getId().toString();
        // Replace a queued request for the same trip and drop the oldest one when the queue is full
        for (TripCardAdapter.TripRequest queued : tripImageLoader.pendingTasks) {
            if (queued.trip.getId().equals(task.trip.getId())) {
                tripImageLoader.pendingTasks.remove(queued);
                break;
            }
        }
        // When the bounded deque is full, the request at the tail is dropped. New requests go to
        // the front, so the tail holds the oldest.
        if (tripImageLoader.pendingTasks.remainingCapacity() == 0) {
            tripImageLoader.pendingTasks.pollLast();
        }
        tripImageLoader.pendingTasks.offerFirst(task);
        tripImageLoader.scheduleRefresh();
    }
}
