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
        // With no extra markers, the toggle's selected state is left unchanged.
        if (holder.eventMarkersExtra.isEmpty())
        {
            return;
        }

        // Flips the toggle and gives every marker the same new state, so they stay in step.
        boolean select = !holder.selectToggle.isSelected();
        holder.selectToggle.setSelected(select);

        for (c.e.a.c.i.h.d_2 marker : holder.eventMarkersExtra)
        {
            marker.a(select);
        }
    }
}
