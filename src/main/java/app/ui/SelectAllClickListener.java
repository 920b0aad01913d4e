/*
 * Click handler that flips the selected state of the card's brake layout and shows or hides every
 * start marker to match, so one click shows them and the next hides them.
 */
package app.ui;

import android.view.View;

import java.util.Objects;

import com.google.android.gms.maps.model.Marker;

public class SelectAllClickListener implements View.OnClickListener{

    public final TripCardAdapter adapter;
    public final TripCardAdapter.ViewHolder viewHolder;

    public SelectAllClickListener(TripCardAdapter adapter, TripCardAdapter.ViewHolder viewHolder){
        this.adapter = adapter;
        this.viewHolder = viewHolder;
    }

    @Override
    public void onClick(final View view) {

        // With no start markers the click does nothing and the layout's selection is left as it
        // is.
        if(viewHolder.startMarkers.isEmpty()){
            return;
        }

        // The new state is the inverse of the current one, so an unselected layout becomes
        // selected and all markers become visible.
        boolean selected = !viewHolder.brakeLayout.isSelected();
        Objects.requireNonNull(adapter);
        viewHolder.brakeLayout.setSelected(selected);
        for (Marker item : viewHolder.startMarkers) {
            item.setVisible(selected);
        }

    }
}
