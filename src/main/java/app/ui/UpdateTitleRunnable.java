/*
 * Sets the start address text on the callback's view holder, but only if the holder still shows
 * the same trip object the text was produced for.
 */
package app.ui;

public class UpdateTitleRunnable implements Runnable {
    public final TripTextCallback holder;
    public final String text;

    public UpdateTitleRunnable(TripTextCallback holder, String text) {
        this.holder = holder;
        this.text = text;
    }

    @Override
    public void run() {
        if (holder.trip != holder.holder.trip) {
            return;
        }

        holder.holder.startAddressText.setText(text);
    }
}
