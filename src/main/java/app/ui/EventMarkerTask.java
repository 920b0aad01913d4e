/*
 * Draws a trip's telematics events on the map of the card holder it was assigned to. After
 * checking that the holder still shows the same trip and has a map, it clears the old overlays,
 * adds one marker per event into a list chosen by event type, and writes each list's size into the
 * holder's count labels. Events are dispatched by TelematicsEventType ordinal, so the cases depend
 * on that enum's declaration order. Only an event whose id equals the selector's timeFilter is
 * shown; every other marker and polyline is added hidden.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.RemoteException;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.talvolia.datamodel.BWTrip;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.RuntimeRemoteException;
import com.mivaren.context.TelematicsEvent;
import com.mivaren.context.TelematicsEventType;

import java.util.ArrayList;
import java.util.List;

import app.util.AppUtils;
import androidx.core.content.ContextCompat;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.Marker;

import org.aaafoundation.fleet.R;

/**
 * Task to display event markers on the map
 */
public class EventMarkerTask implements Runnable {
    public final TripAssignment target;
    /**
     * A raw list, cast to TelematicsEvent elements when run iterates it.
     */
    public final ArrayList events;


    public EventMarkerTask(TripAssignment target, ArrayList data) {
        this.target = target;
        this.events = data;
    }

    @Override
    public void run() {
        BWTrip trip = target.trip;
        TripCardAdapter.ViewHolder holder = target.callback;

        // make sure we should still be displaying markers
        if (trip != holder.trip) {
            // The holder now shows a different trip from the one this task was made for, so these
            // markers would land on the wrong card.
            return;
        }
        GoogleMap map = holder.map;
        if (map == null) {
            return;
        }

        // clear old if any
        holder.clear();

        // cases follow the ordinals of TelematicsEventType
        for (TelematicsEvent event : (ArrayList<TelematicsEvent>) events) {
            // An event is selected when its id equals the selector's timeFilter.
            boolean selected = target.selector.timeFilter == event.getId();
            switch (event.getType().ordinal()) {
                case 1: {
                    ArrayList<Marker> list = holder.markers;
                    addMarker(map, selected, event, list);
                } break;
                // Ordinal 6 also gets a red polyline of width 7 through its map points, visible
                // only while the event is selected and tracked in holder.polylines.
                case 6: {
                    Polyline p;
                    ArrayList<Marker> markers = holder.eventMarkers;
                    List<LatLng> points = AppUtils.toLatLngList(event.getMapPoints());
                    PolylineOptions polylineOptions = new PolylineOptions();
                    polylineOptions.addAll(points);
                    polylineOptions.width(7);
                    polylineOptions.color(ContextCompat.getColor(target.selector.activity, R.color.red));

                    p = map.addPolyline(polylineOptions);
                    p.setVisible(selected);
                    holder.polylines.add(p);
                    addMarker(map, selected, event, markers);
                } break;
                case 2: {
                    ArrayList<Marker> list = holder.startMarkers;
                    addMarker(map, selected, event, list);
                } break;
                // Ordinals 3 and 4 share endMarkers, so the turn count below sums both.
                case 3:
                case 4: {
                    ArrayList<Marker> list = holder.endMarkers;
                    addMarker(map, selected, event, list);
                } break;
                case 5: {
                    ArrayList<Marker> list = holder.eventMarkersExtra;
                    addMarker(map, selected, event, list);
                } break;
                default:
                    break;
            }
        }
        // The counts pair with the icons set in addMarker: markers hold ordinal 1 (accel),
        // startMarkers 2 (brake), endMarkers 3 and 4 (turns), eventMarkers 6 (speed) and
        // eventMarkersExtra 5 (phone).
        holder.accelText.setText(String.valueOf(holder.markers.size()));
        holder.brakeText.setText(String.valueOf(holder.startMarkers.size()));
        holder.turnText.setText(String.valueOf(holder.endMarkers.size()));
        holder.speedText.setText(String.valueOf(holder.eventMarkers.size()));
        holder.phoneText.setText(String.valueOf(holder.eventMarkersExtra.size()));
    }

    /**
     * Builds the marker icon by inflating the event_marker layout, tinting its background by
     * severity and setting a type icon, then renders the view into a bitmap; the marker goes into
     * list and is shown only if selected.
     */
    private void addMarker(GoogleMap map, boolean selected, TelematicsEvent event, ArrayList<Marker> list) {
        LatLng latLng = new LatLng(event.getLatitude(), event.getLongitude());
        MarkerOptions options = new MarkerOptions();
        options.position(latLng);

        Activity activity = target.selector.activity;
        // use custom marker icon
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.event_marker, null);

        // set background color
        final double severity = event.getSeverity();
        // Severity bands: below 2.6 uses event_color_0, below 3.84 uses event_color_1, and
        // anything higher uses event_color_2; for example, 3.0 falls in the middle band.
        final int color = severity < 2.6f ? ContextCompat.getColor(activity, R.color.event_color_0) :
                severity < 3.84f ? ContextCompat.getColor(activity, R.color.event_color_1) :
                ContextCompat.getColor(activity, R.color.event_color_2);
        ImageView ivbg = view.findViewById(R.id.iv_background);
        Drawable bg = ContextCompat.getDrawable(activity, R.drawable.event_marker_background);
        ivbg.setImageDrawable(AppUtils.tintDrawable(bg, color));

        // set icon
        TelematicsEventType type = event.getType();
        ImageView ivtype = view.findViewById(R.id.iv_event);
        // Uses the same ordinal mapping as run; an ordinal with no case leaves iv_event unchanged.
        switch (type.ordinal()) {
            case 5: {
                ivtype.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.event_phone));
            } break;
            case 1: {
                ivtype.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.event_accel));
            } break;
            case 2: {
                ivtype.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.event_brake));
            } break;
            case 4: {
                ivtype.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.event_turn_right));
            } break;
            case 3: {
                ivtype.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.event_turn_left));
            } break;
            case 6: {
                ivtype.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.event_speed));
            } break;
            default:
                break;
        }

        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        // The view is never attached to a window, so it must be measured and laid out by hand
        // before drawing, or it would have no size.
        view.measure(metrics.widthPixels, metrics.heightPixels);
        view.layout(0, 0, metrics.widthPixels, metrics.heightPixels);
        // The bitmap is sized to the measured view and passed to BitmapDescriptorFactory as the
        // marker icon.
        final Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(),Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        options.icon(BitmapDescriptorFactory.fromBitmap(bitmap));

        Marker marker = map.addMarker(options);
        // Tagging with the event lets marker handlers get back to the source event.
        marker.setTag(event);
        // Added hidden so unselected events stay off the map; the selected one is then shown with
        // its info window open.
        marker.setVisible(false);
        list.add(marker);
        if (selected) {
            marker.setVisible(true);
            marker.showInfoWindow();
        }
    }
}
