/*
 * Opens directions for a journey card by building a Google Maps directions URL from the holder's
 * stops at tap time. The first stop's address is the origin, the last stop's address is the
 * destination, and any stops in between are joined with '|' into the waypoints parameter. With
 * fewer than two stops, an error alert is shown instead.
 */
package app.journey.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.View;

import androidx.annotation.NonNull;

import app.journey.geofence.JourneyManager;
import app.journey.geofence.db.JourneyPoint;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

public class NavigateClickListener implements View.OnClickListener {
    @NonNull
    public final JourneyAdapter.JourneyViewHolder holder;

    public NavigateClickListener(@NonNull JourneyAdapter.JourneyViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {
        Context context = view.getContext();

        Uri navigationUri = null;
        List<JourneyPoint> journeyPoints = holder.stops;
        JourneyManager journeyManager = JourneyManager.instance;

        // Construct the URI to open Google Maps
        if (journeyPoints != null && journeyPoints.size() >= 2) {
            int pointCount = journeyPoints.size();
            String origin = journeyPoints.get(0).address;
            String destination = journeyPoints.get(pointCount - 1).address;
            StringBuilder intermediates = new StringBuilder();

            // Load all the intermediate stops into one string, assuming there are any
            int stopIndex = 1;
            // For example, 4 stops give A at index 1 and B at index 2, joined as "A|B"; no
            // separator follows the stop at size - 2.
            while (stopIndex < journeyPoints.size() - 1) {
                intermediates.append(journeyPoints.get(stopIndex).address);

                if (stopIndex != journeyPoints.size() - 2) {
                    intermediates.append("|");
                }
                stopIndex++;
            }

            StringBuilder reference = new StringBuilder("https://www.google.com/maps/dir/?api=1");
            try {
                reference.append("&origin=");
                // Each value is URL-encoded, so spaces become '+' and the '|' separators become
                // %7C.
                reference.append(URLEncoder.encode(origin, "UTF-8"));
                reference.append("&destination=");
                reference.append(URLEncoder.encode(destination, "UTF-8"));

                // The waypoints parameter is added only when there is at least one stop between
                // the origin and the destination.
                if (pointCount > 2) {
                    reference.append("&waypoints=");
                    reference.append(URLEncoder.encode(intermediates.toString(), "UTF-8"));
                }
            } catch (UnsupportedEncodingException e) {
                // No-op
            }
            navigationUri = Uri.parse(reference.toString());
        }

        if (navigationUri != null) {
            app.util.AppUtils.openUri(context, navigationUri);
        } else {
            app.util.AppUtils.showAlertSentError(context);
        }
    }
}
