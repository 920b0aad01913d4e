/*
 * Draws a trip on a card's map and loads the map, using the holder's size and padding based on its
 * smaller side.
 */
package app.ui;

public class SizeAdjustRunnable implements Runnable
{
    public final TripCardAdapter owner;
    public final TripCardAdapter.ViewHolder holder;

    public SizeAdjustRunnable(TripCardAdapter a, TripCardAdapter.ViewHolder h)
    {
        owner = a;
        holder = h;
    }

    @Override
    public void run()
    {
        int padding;
        // The padding is a quarter of the smaller side, truncated: 300 by 200 gives 50.
        padding = (int)((double)Math.min(holder.width, holder.height) * 0.25);
        TripCardAdapter.drawTripOnMap(owner, holder.map, holder.width, holder.height, padding, holder.trip);
        TripCardAdapter.loadTripMap(owner, holder, padding);
    }
}
