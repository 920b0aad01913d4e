/*
 * Runnable that writes resolved text into a trip row's end address view, but only while that row
 * still shows the same trip object the text was made for.
 */
package app.ui;

import com.talvolia.datamodel.BWTrip;

public class TripTitleUpdater implements Runnable {

    private final TripTextCallback holder;
    private final String text;

    public TripTitleUpdater(TripTextCallback holder, String text) {
        this.holder = holder;
        this.text = text;
    }

    @Override
    public void run() {
        if (this.holder.trip != this.holder.holder.trip) {
            return;
        }
        this.holder.holder.endAddressText.setText(this.text);
    }

}
