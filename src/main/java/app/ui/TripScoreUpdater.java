/*
 * Stores a new drive score on the holder's trip. Then, only if the editor callback still shows
 * that same trip object, it writes the main score and both sub scores into its text views and has
 * the trip editor recompute the layout heights.
 */
package app.ui;

import com.talvolia.datamodel.BWTrip;
import com.mivaren.context.DriveScore;

public class TripScoreUpdater implements Runnable {
    public final TripListenerImpl holder;
    public final DriveScore score;

    public TripScoreUpdater(TripListenerImpl holder, DriveScore score) {
        this.holder = holder;
        this.score = score;
    }

    @Override
    public void run() {
        // The score is saved on the trip even when the view has moved on, so the next bind shows
        // it.
        holder.trip.setScore(score);
        BWTrip trip = holder.trip;
        if (trip != holder.editorCallback.trip) {
            return;
        }
        holder.editorCallback.scoreMainText.setText(String.valueOf(trip.getScoreMain()));
        holder.editorCallback.scoreSub1Text.setText(String.valueOf(holder.trip.getScoreSub1()));
        holder.editorCallback.scoreSub2Text.setText(String.valueOf(holder.trip.getScoreSub2()));
        holder.tripEditor.updateLayoutHeights(holder.editorCallback);
    }
}
