/*
 * Toggles every map marker on a trip card between shown and hidden. The selected state of the
 * card's accelLayout records which state is current.
 */
package app.ui;

import android.view.View;

import com.google.android.gms.maps.model.Marker;

public class ToggleAllClickListener implements View.OnClickListener {

    public final TripCardAdapter host;
    public final TripCardAdapter.ViewHolder item;

    public ToggleAllClickListener(TripCardAdapter adapter, TripCardAdapter.ViewHolder viewHolder){
        this.host = adapter;
        this.item = viewHolder;
    }

    @Override
    public void onClick(View v) {
        // With no markers, the layout's selected state is left unchanged too.
        if(item.markers.isEmpty()){
            return;
        }

        boolean currentState = item.accelLayout.isSelected();
        boolean newState = !currentState;

        item.accelLayout.setSelected(newState);
        for (Marker marker : item.markers) {
            marker.setVisible(newState);
        }
    }
}
