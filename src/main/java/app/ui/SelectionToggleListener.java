/*
 * On each click, toggles a trip card's selected state and shows or hides the card's extra event
 * markers to match.
 */
package app.ui;

import android.view.View;

public class SelectionToggleListener implements View.OnClickListener
{
    public final TripCardAdapter owner;
    public final TripCardAdapter.ViewHolder holder;

    public SelectionToggleListener(TripCardAdapter a, TripCardAdapter.ViewHolder h)
    {
        owner = a;
        holder = h;
    }

    @Override
    public void onClick(View v)
    {
        // With no extra markers, the click does nothing, not even toggling selection.
        if (holder.eventMarkersExtra.isEmpty())
        {
            return;
        }

        // Markers follow the new state: selected shows them, unselected hides them.
        boolean select = !holder.phoneLayout.isSelected();
        holder.phoneLayout.setSelected(select);

        for (com.google.android.gms.maps.model.Marker marker : holder.eventMarkersExtra)
        {
            marker.setVisible(select);
        }
    }
}
