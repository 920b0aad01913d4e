/*
 * Passes a stored list of trips to TripsFragment.displayTrips when run, so the update can be
 * posted and applied later.
 */
package app.ui;

import java.util.ArrayList;

public class SetItemsRunnable implements Runnable
{
    public final TripsFragment target;
    public final ArrayList items;

    public SetItemsRunnable(TripsFragment target, ArrayList items)
    {
        this.target = target;
        this.items = items;
    }

    @Override
    public void run()
    {
        target.displayTrips(items);
    }
}
