/*
 * Writes a trip's start or end address into a trip card row, using the fallback text when the
 * address is null or empty. Each method compares the trip it was made for with the holder's
 * current trip, both before posting and again inside the posted runnable, because a recycled
 * holder may show another trip by then. The text itself is set inside a runnable handed to the
 * activity's runIfAlive.
 */
package app.ui;

import app.service.TripEndCallback;

import com.talvolia.datamodel.BWTrip;

public class TripTextCallback implements TripEndCallback {

    public final TripCardAdapter adapter;
    public final BWTrip trip;
    public final TripCardAdapter.ViewHolder holder;
    public final String fallbackText;

    public TripTextCallback(TripCardAdapter adapter, BWTrip trip, TripCardAdapter.ViewHolder holder, String fallbackText) {
        this.adapter = adapter;
        this.trip = trip;
        this.holder = holder;
        this.fallbackText = fallbackText;
    }

    public void setEndAddress(String title) {
        // A holder already moved to another trip gets nothing, so a late address cannot overwrite
        // a different row's text.
        if (trip != holder.trip) return;

        adapter.activity.runIfAlive(new Runnable() {
            @Override
            public void run() {
                if (trip != holder.trip) return;
                String text = title == null || title.isEmpty() ? fallbackText : title;
                holder.endAddressText.setText(text);
            }
        });
    }

    public void setStartAddress(String subtitle) {
        if (trip != holder.trip) return;

        adapter.activity.runIfAlive(new Runnable() {
            @Override
            public void run() {
                if (trip != holder.trip) return;
                String text = subtitle == null || subtitle.isEmpty() ? fallbackText : subtitle;
                holder.startAddressText.setText(text);
            }
        });
    }
}
