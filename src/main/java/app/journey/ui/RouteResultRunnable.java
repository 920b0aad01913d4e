/*
 * Applies a route calculation result to the journey planner. It draws the first route on the map,
 * stores its distance, duration, stops and points in the draft, and shows the totals and the save
 * button. A result whose requestKey no longer matches the draft's revision is ignored, so only the
 * latest request updates the screen.
 */
package app.journey.ui;

import android.view.View;

import app.service.UnitFormatter;

import app.util.AppUtils;

import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.model.PolylineOptions;

import com.mivaren.context.Point;
import com.mivaren.context.Route;

import java.util.ArrayList;
import java.util.List;

import org.aaafoundation.fleet.R;

public class RouteResultRunnable implements Runnable {

    public final AddJourneyFragment.RouteRequest request;
    public final ArrayList<Route> routes;

    public RouteResultRunnable(final AddJourneyFragment.RouteRequest request, final ArrayList<Route> routes) {
        this.request = request;
        this.routes = routes;
    }

    @Override
    public void run() {
        // Any request made before the draft's revision changed is stale at this point.
        if (request.requestKey != request.fragment.draft.revision) {
            // The result belongs to an outdated request; ignore it.
            return;
        }

        if (routes.isEmpty()) {
            request.fragment.setLoading(false);
            AppUtils.showAlertSentError(request.fragment.getContext());
            return;
        }

        final Route route = routes.get(0);

        final List<Point> points = route.MapPoints();

        // A polyline needs at least two points, so an empty or single-point route is treated the
        // same as no route.
        if (points == null || points.size() < 2) {
            request.fragment.setLoading(false);
            AppUtils.showAlertSentError(request.fragment.getContext());
            return;
        }

        final PolylineOptions polyline = new PolylineOptions();

        polyline.addAll(AppUtils.toLatLngList(points));
        polyline.width(10.0f);
        polyline.color(ContextCompat.getColor(request.fragment.getContext(), R.color.blue_2));

        request.fragment.googleMap.addPolyline(polyline);

        request.fragment.draft.distance = route.DistanceMeters();
        request.fragment.draft.duration = route.Duration();

        final AddJourneyFragment fragment = request.fragment;
        final AddJourneyFragment.JourneyDraft draft = fragment.draft;

        // These calls append to the draft's lists without clearing them, so anything already in
        // them is kept.
        draft.stops.addAll(fragment.addresses);
        draft.route.addAll(points);

        String distance = UnitFormatter.formatDistance(fragment.getContext(), route.DistanceMeters());
        String duration = AppUtils.formatDuration(fragment.getContext(), route.Duration());

        fragment.distanceView.setVisibility(View.VISIBLE);
        fragment.distanceView.setText(distance);

        fragment.durationView.setVisibility(View.VISIBLE);
        fragment.durationView.setText("(" + duration + ")");

        fragment.saveButton.setVisibility(View.VISIBLE);

        // The success path hides the progress bar directly, while the failure paths call
        // setLoading(false).
        fragment.progressBar.setVisibility(View.GONE);
    }
}
