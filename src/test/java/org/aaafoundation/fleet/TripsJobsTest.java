/*
 * Exercises the trips features through the UI of a returning driver in the seeded fleet. It covers
 * the tab bar and its fallback, the trips list and pull-to-refresh against the fleet server, trip
 * detail with event markers, tagging, manual trips driven by simulated GPS positions, and
 * journeys. The helpers chain: firstTab starts the app, openTrips opens the list and waits for a
 * laid-out card, and driveManualTrip switches to manual monitoring before opening it. Tests that
 * move the default time zone rely on the After hook to put the host's zone back.
 */
package org.aaafoundation.fleet;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.core.Section;
import app.core.ThreadChecks;
import app.journey.ui.AddJourneyFragment;
import app.ui.TripCardAdapter;
import app.ui.TripsFragment;
import app.util.AppUtils;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.mivaren.context.ActivityManager;
import com.mivaren.context.CompletionListener;
import com.mivaren.context.Drive;
import com.mivaren.context.FleetManager;
import com.mivaren.context.QueryHandler;
import com.mivaren.context.TelematicsEvent;
import com.talvolia.activities.ScoreActivity;
import com.talvolia.activities.TripDetailsActivity;
import com.talvolia.activities.TripsActivity;
import com.talvolia.journeys.ui.activity.AddJourneyActivity;
import com.talvolia.journeys.ui.activity.JourneysActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 16 to 21: the tab bar, the trips list, trip detail, tagging, manual trips and journeys. */
@Config(qualifiers = "w360dp-h1280dp")
public class TripsJobsTest extends HostTestBase {
    /**
     * Captured when each test instance is built, before any test moves the default zone, so
     * restoreDeviceZone can put it back and later tests see the host's zone.
     */
    private final TimeZone device = TimeZone.getDefault();

    @After
    public void restoreDeviceZone() {
        TimeZone.setDefault(device);
    }

    /** A driver of the seeded fleet (organization 1) starts the app again and gets the first tab. */
    private Activity firstTab() {
        tabs();
        // Returns the activity on top once the looper has run for a second after the start.
        return screens.settle(1000);
    }

    private TripsFragment openTrips() {
        firstTab().findViewById(R.id.layout_trips).performClick();
        TripsFragment trips = until(TripsActivity.class).tripsFragment;
        // Waits for at least one item with its row laid out, so callers can read card 0 without
        // getting a null view.
        await(() -> trips.adapter.getCount() > 0 && card(trips, 0) != null);
        return trips;
    }

    /** In manual mode the driver starts a trip on the trips screen and drives through fixes {lat, lng, m/s}. */
    private TripsFragment driveManualTrip(double[]... fixes) {
        // The state must be manual before the trips screen opens, because the start button is
        // checked as shown right after.
        ThreadChecks.setMonitoringState(ThreadChecks.MonitoringState.MANUAL);
        TripsFragment trips = openTrips();
        assertTrue(trips.startButton.isShown());
        trips.startButton.performClick();
        screens.settle(500);
        for (double[] fix : fixes) {
            Location l = new Location(LocationManager.GPS_PROVIDER);
            l.setLatitude(fix[0]);
            l.setLongitude(fix[1]);
            l.setSpeed((float) fix[2]);
            // Each position gets 5 m accuracy and both the wall-clock and elapsed-realtime stamps
            // of now, so it reads as a current, precise GPS reading.
            l.setAccuracy(5);
            l.setTime(System.currentTimeMillis());
            l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(l);
            // Just over a second passes between positions, with the looper run, so each one is
            // handled before the next arrives.
            screens.settle(1100);
        }
        // the running trip, with every fix, heads the list above the sample drive
        await(() -> trips.adapter.getCount() == 2 && trips.adapter.getItem(0).getMapPoints().size() == fixes.length
                && card(trips, 0) != null && ((TripCardAdapter.ViewHolder) card(trips, 0).getTag()).trip == trips.adapter.getItem(0));
        // By now the row for item 0 is bound to that very trip, checked by identity, so callers
        // read a row showing the running trip and not an older binding.
        return trips;
    }

    /** Runs the looper, following what the app starts, until the condition holds. */
    private void await(java.util.function.BooleanSupplier done) {
        // Gives up after 15 s. The activity passed in is ignored; only the supplied condition
        // counts.
        screens.until(a -> done.getAsBoolean(), 15000);
    }

    private static View card(TripsFragment trips, int index) {
        // getChildAt counts header rows and only rows laid out on screen. The index is therefore
        // offset by the headers, and a row off screen gives null, which is why callers wait for it
        // to be non-null.
        return trips.tripList.getChildAt(trips.tripList.getHeaderViewsCount() + index);
    }

    private static android.graphics.Bitmap snapshot(View card) {
        // Assumes the map image holds a BitmapDrawable, the snapshot of the route drawn on the
        // card's hidden map.
        return ((BitmapDrawable) ((android.widget.ImageView) card.findViewById(R.id.map_image)).getDrawable()).getBitmap();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void tabBarShowsTheAllowedTabsAndFallsBackToThem() {
        Activity first = firstTab();
        // The seeded fleet's first allowed tab is the score screen, shown selected.
        assertTrue(first instanceof ScoreActivity);
        assertTrue(first.findViewById(R.id.layout_score).isSelected());
        for (int id : new int[]{R.id.layout_messages, R.id.layout_score, R.id.layout_jobs, R.id.layout_trips, R.id.layout_status,
                R.id.layout_settings}) {
            assertTrue(first.findViewById(id).isShown());
        }
        // the fleet's configuration has no dispatcher feed, and the manifest turns the collector off
        assertFalse(first.findViewById(R.id.layout_feed).isShown());
        assertFalse(first.findViewById(R.id.layout_collector).isShown());

        first.findViewById(R.id.layout_trips).performClick();
        TripsActivity trips = until(TripsActivity.class);
        // Switching tabs finishes the old screen rather than stacking it under the new one.
        assertTrue(first.isFinishing());
        assertTrue(trips.findViewById(R.id.layout_trips).isSelected());
        // a section the driver may not see opens the first one allowed
        AppUtils.startScreen(trips, Section.JOBLOGS, false);
        until(ScoreActivity.class);
    }

    @Test
    public void tripsListShowsStoredTripsAndPullToRefreshLoadsTheEnginesTrips() {
        TripsFragment trips = openTrips();
        assertFalse(trips.startButton.isShown()); // automatic monitoring: no manual start
        // Before the refresh the list holds only the sample drive card, since this phone has
        // stored no trips.
        assertEquals(1, trips.adapter.getCount());
        assertTrue(card(trips, 0).findViewById(R.id.sample_drive_layout).isShown());

        // the fleet server holds a trip that this phone has not stored
        final String id = "0f3c6a52-1b7e-4d39-9c1e-5a2b8d4e6f70";
        try {
            // The drive is put on the fleet server with its own UTC-5 zones, a three-point route
            // and 1,290 m; a failed put throws.
            FleetManager.PutDrive(new Drive("{\"id\":\"" + id + "\",\"startTime\":1765190100000,\"endTime\":1765191000000,"
                    + "\"startTimeZone\":\"UTC(-0500)\",\"endTimeZone\":\"UTC(-0500)\",\"state\":\"ANALYZED\",\"analysisState\":\"SUCCEEDED\","
                    + "\"mapPoints\":[[41.8781,-87.6298],[41.879,-87.636],[41.8827,-87.6423]],\"distance\":1290,"
                    + "\"north\":41.8827,\"south\":41.8781,\"east\":-87.6298,\"west\":-87.6423}"), new CompletionListener() {
                @Override
                public void OnSuccess() {
                }

                @Override
                public void OnFail(int code, String message) {
                    throw new AssertionError(message);
                }
            });
        } catch (org.json.JSONException e) {
            throw new AssertionError(e);
        }
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(trips.swipeRefresh, "mListener")).onRefresh();
        // the route, drawn on the hidden map, shows as its snapshot
        await(() -> trips.adapter.getCount() == 1 && id.equals(trips.adapter.getItem(0).getId().toString())
                && !trips.swipeRefresh.isRefreshing() && snapshot(card(trips, 0)) != null
                && ((TripCardAdapter.ViewHolder) card(trips, 0).getTag()).trip == trips.adapter.getItem(0)
                && snapshot(card(trips, 0)).getWidth() == trips.tripList.getWidth());
        // The wait above also required the snapshot to be as wide as the list, so the card is read
        // after its final layout. The refresh itself was started by calling the layout's private
        // listener, as a pull gesture would.
        View card = card(trips, 0);
        assertFalse(card.findViewById(R.id.sample_drive_layout).isShown());
        // 1,290 m divided by 1,609.344 m per mile is 0.80, shown as 0.8 mi. The sample drive
        // layout is gone because a real trip now fills the list.
        assertEquals("0.8 mi", text(card, R.id.distance_text_view));
        // the phone is now far west of where the trip was driven: the card keeps the trip's zone (UTC-5)
        TimeZone.setDefault(TimeZone.getTimeZone("GMT-11:00"));
        // Rebinding every row makes the card format its times again under the new default zone.
        trips.adapter.notifyDataSetChanged();
        screens.settle(200);
        // The expected time and day are those of the trip's UTC-5 start, not of the GMT-11
        // default, so they hold in any host zone.
        assertEquals("5:35 AM", text(card(trips, 0), R.id.start_time));
        assertEquals("Dec 8", text(card(trips, 0), R.id.day_text_view));
    }

    @Test
    public void tripDetailShowsTheTripWithItsEventMarkers() {
        // The trip is driven while the default zone is GMT+9, so the event's time is later
        // expected in that zone.
        TimeZone driven = TimeZone.getTimeZone("GMT+09:00");
        TimeZone.setDefault(driven);
        // the second fix is faster than the fleet's speeding rule
        TripsFragment trips = driveManualTrip(new double[]{41.8781, -87.6298, 12}, new double[]{41.8827, -87.6423, 35});
        String id = trips.adapter.getItem(0).getId().toString();
        card(trips, 0).findViewById(R.id.map_layout).performClick();
        TripDetailsActivity details = until(TripDetailsActivity.class);

        // The details screen holds its own trips fragment, listing just the chosen trip.
        TripsFragment one = (TripsFragment) details.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof TripsFragment).findFirst().get();
        assertEquals(1, one.adapter.getCount());
        assertEquals(id, one.adapter.getItem(0).getId().toString());
        // The speed row's count must read 1 before the markers are checked.
        await(() -> one.tripList.getChildCount() == 1 && text(one.tripList.getChildAt(0), R.id.text_speed).equals("1"));
        View card = one.tripList.getChildAt(0);
        Marker speeding = ((TripCardAdapter.ViewHolder) card.getTag()).eventMarkers.get(0);
        // Event markers start hidden; tapping the speed row makes the speeding marker visible.
        assertFalse(speeding.isVisible());
        card.findViewById(R.id.layout_speed).performClick();
        assertTrue(speeding.isVisible());
        // the phone moves on to another zone; the event's info window keeps the time where it happened
        TimeZone.setDefault(TimeZone.getTimeZone("GMT-05:00"));
        // The info window adapter the card set on its map is read from the map shadow's field.
        View info = ((GoogleMap.InfoWindowAdapter) ReflectionHelpers.getField(
                Shadow.extract(((TripCardAdapter.ViewHolder) card.getTag()).map), "infoWindowAdapter")).getInfoContents(speeding);
        SimpleDateFormat local = new SimpleDateFormat("MMM d, h:mm", Locale.US);
        local.setTimeZone(driven);
        // The expected text formats the event's own timestamp in GMT+9. startsWith leaves room for
        // whatever the window shows after the minutes.
        String date = text(info, R.id.tv_date), expected = local.format(new Date(((TelematicsEvent) speeding.getTag()).getTime()));
        assertTrue(date + " should show " + expected, date.startsWith(expected));

        // The header's left button leads back to the trips list.
        details.findViewById(R.id.header_left_button_frame).performClick();
        until(TripsActivity.class);
    }

    @Test
    public void tagPopupTagsTheTripInTheEngine() {
        TripsFragment trips = driveManualTrip(new double[]{41.8781, -87.6298, 12}, new double[]{41.8827, -87.6423, 12});
        // the places nearest the trip's first and last points
        await(() -> text(card(trips, 0), R.id.start_address).equals("233 S Wacker Dr, Chicago, IL 60606, USA")
                && text(card(trips, 0), R.id.end_address).equals("225 S Canal St, Chicago, IL 60606, USA"));
        // The menu is read from the shadow's latest popup, and its listener is called directly
        // with the passenger item, as a tap would.
        card(trips, 0).findViewById(R.id.tag_trip_button).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        assertEquals(app.getString(R.string.tagDriver), popup.getMenu().getItem(0).getTitle());
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.item_passenger));
        await(() -> text(card(trips, 0), R.id.text_view_tag).equals(app.getString(R.string.tagPassenger)));

        final ArrayList<Drive> drives = new ArrayList<>();
        // Reads the engine's drives from the epoch to now, at most 10. The callback fills the
        // list, and a failure throws.
        ActivityManager.GetDrives(new Date(0), new Date(), 10, new QueryHandler<ArrayList<Drive>>() {
            @Override
            public void Result(ArrayList<Drive> result) {
                drives.addAll(result);
            }

            @Override
            public void OnFail(int code, String message) {
                throw new AssertionError(message);
            }
        });
        await(() -> !drives.isEmpty());
        // The tag chosen on the card must reach the engine as PASSENGER, not only the card's text.
        assertEquals("PASSENGER", drives.get(0).ContextTag());
    }

    @Test
    public void manualTripStartsOnTheTripsScreenAndStopsFromItsCard() {
        double[] a = {41.8781, -87.6298, 12}, b = {41.8800, -87.6300, 12}, c = {41.8860, -87.6330, 12};
        TripsFragment trips = driveManualTrip(a, b, c);
        // The toast confirms the start made in driveManualTrip.
        assertEquals(app.getString(R.string.successfully_start_drive), ShadowToast.getTextOfLatestToast());
        float[] ab = new float[1], bc = new float[1];
        Location.distanceBetween(a[0], a[1], b[0], b[1], ab);
        Location.distanceBetween(b[0], b[1], c[0], c[1], bc);
        // The distance must equal the sum of the two legs within 5 m: about 212 m from a to b plus
        // about 712 m from b to c, some 924 m.
        assertEquals(ab[0] + bc[0], trips.adapter.getItem(0).getDistanceMeters(), 5);
        // About 924 m divided by 1,609.344 m per mile is 0.57, shown as 0.6 mi.
        assertEquals("0.6 mi", text(card(trips, 0), R.id.distance_text_view));

        View stop = card(trips, 0).findViewById(R.id.id_stop_monitoring_button);
        assertTrue(stop.isShown());
        stop.performClick();
        // Stopping asks first; the positive button of that dialog confirms it.
        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        button(AlertDialog.BUTTON_POSITIVE);
        await(() -> !stop.isShown());
        // After the confirmed stop, the engine lists no active manual drive.
        assertTrue(ActivityManager.ActiveManualDrives().isEmpty());
    }

    private void pickPlace(AddJourneyFragment planner, int row, String query) {
        // Taps the address in the given row, searches, and takes the first result. The wait ends
        // once that row has coordinates and selectedIndex is below zero again.
        planner.directionsRecycler.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.text_view_address).performClick();
        planner.searchEditText.setText(query);
        await(() -> planner.searchResultsRecycler.findViewHolderForAdapterPosition(0) != null);
        planner.searchResultsRecycler.findViewHolderForAdapterPosition(0).itemView.performClick();
        await(() -> planner.addresses.get(row).getCoordinates() != null && planner.selectedIndex < 0);
    }

    @Test
    public void journeyPlannedFromTheTripsScreenIsKeptAsGeofences() {
        openTrips().getActivity().findViewById(R.id.header_right_button_frame).performClick();
        JourneysActivity journeys = until(JourneysActivity.class);
        // No journey exists yet, so the empty view shows first.
        await(() -> journeys.findViewById(R.id.no_results_view).isShown());

        journeys.findViewById(R.id.header_right_button_frame).performClick();
        AddJourneyActivity add = until(AddJourneyActivity.class);
        screens.settle(1000);
        AddJourneyFragment planner = (AddJourneyFragment) add.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof AddJourneyFragment).findFirst().get();
        // Row 0 is the start and row 1 the end, each chosen by its search text.
        pickPlace(planner, 0, "Willis");
        pickPlace(planner, 1, "O'Hare");
        await(() -> planner.distanceView.isShown());
        // 15.4 mi is the planned route's distance between the two chosen places.
        assertEquals("15.4 mi", planner.distanceView.getText().toString());
        planner.saveButton.performClick();

        // back on the list: the journey and its two stops, read back from the engine into Journey.db
        RecyclerView list = journeys.findViewById(R.id.recycler_view);
        // Saving returns to the journeys screen. The wait ends when the first journey's inner list
        // holds its two stops.
        await(() -> screens.top() == journeys && list.findViewHolderForAdapterPosition(0) != null
                && ((RecyclerView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.recycler_view)).getChildCount() == 2);
        View item = list.findViewHolderForAdapterPosition(0).itemView;
        // The journey's title begins with Journey-, since the test gave no name.
        assertTrue(text(item, R.id.text_view_title).startsWith("Journey-"));
        item.findViewById(R.id.image_button_navigate).performClick();
        Intent maps = shadowOf(app).getNextStartedActivity();
        // Navigating starts a Google Maps directions view whose origin is the first stop's
        // address, read from the app's next started intent.
        assertTrue(maps.getDataString().startsWith("https://www.google.com/maps/dir/?api=1&origin=233+S+Wacker+Dr"));
    }
}
