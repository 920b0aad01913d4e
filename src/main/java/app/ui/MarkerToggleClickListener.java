/*
 * Each click flips the speed layout's selected state and shows or hides every event marker and
 * polyline of the card to match it.
 */
package app.ui;

import com.google.android.gms.maps.model.Marker;
import android.view.View;

import com.google.android.gms.maps.model.Polyline;

public class MarkerToggleClickListener implements View.OnClickListener {

    public final TripCardAdapter adapter;
    public final TripCardAdapter.ViewHolder viewHolder;

    public MarkerToggleClickListener(TripCardAdapter adapter, TripCardAdapter.ViewHolder viewHolder){
        this.adapter = adapter;
        this.viewHolder = viewHolder;
    }

    @Override
    public void onClick(View v) {
        // When the card has no event markers the click changes nothing, even if it has polylines.
        if (this.viewHolder.eventMarkers.isEmpty()) {
            // no results, just return
            return;
        }
        // The new state is the inverse of the current one, so clicks alternate: hidden, shown,
        // hidden.
        boolean selected = !this.viewHolder.speedLayout.isSelected();
        this.viewHolder.speedLayout.setSelected(selected);
        for (Marker eventMarker : this.viewHolder.eventMarkers) {
            eventMarker.setVisible(selected);
        }
        for (Polyline mapMarker : this.viewHolder.polylines) {
            mapMarker.setVisible(selected);
        }
    }

}
