/*
 * Receives the time picked for one day of the work-hours form. It writes the formatted time into
 * the start or end view, then passes both views' texts to that day's schedule entry. When the
 * entry's update reports a change, the day's two fields on the fragment turn black and the
 * fragment saves the schedule. Otherwise they turn red and nothing is saved. The fields are chosen
 * by the entry's own day code, which uses the same codes that SetWorkHoursFragment binds with.
 */
package app.ui;

import android.app.TimePickerDialog;
import android.content.Context;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.core.content.ContextCompat;

import com.talvolia.datamodel.BWScheduleEntry;

import org.aaafoundation.fleet.R;

public class ScheduleTimeSetListener implements TimePickerDialog.OnTimeSetListener {
    public final SetWorkHoursFragment fragment;
    public final boolean isStart;
    public final TextView startView;
    public final TextView endView;
    public final String dayId;

    public ScheduleTimeSetListener(SetWorkHoursFragment scheduleFragment, boolean isStartTime, TextView startTime, TextView endTime, String dayOfWeek) {
        fragment = scheduleFragment;
        isStart = isStartTime;
        startView = startTime;
        endView = endTime;
        dayId = dayOfWeek;
    }

    public void onTimeSet(TimePicker timePicker, int hours, int minutes) {
        // Formats with the fragment's context so the text matches what bindEntry shows and what
        // onStartClick can parse back.
        String time = app.util.AppUtils.formatTime( hours, minutes, fragment.getContext() );
        // Only the view that was clicked gets the new text; the other keeps its current value.
        if (isStart)
            startView.setText(time);
        else
            endView.setText(time);
        // The entry is fetched from the fragment's schedule, which bindSchedule must have set
        // before any picker can report here.
        BWScheduleEntry scheduleEntry = fragment.schedule.getScheduleEntry(dayId);
        final TextView startTextView;
        final TextView endTextView;
        Context theContext = fragment.getContext();
        // Without a context, the view text is still updated, but the entry update, coloring and
        // save are all skipped.
        if (theContext != null) {
            final String start = startView.getText().toString();
            final String end = endView.getText().toString();
            // Both texts go to update even when only one changed, so the entry always receives a
            // start/end pair. Its boolean result alone chooses save or red.
            final boolean timeChanged = scheduleEntry.update(start, end);
            // Picks the fragment's view pair from the entry's day code rather than from startView
            // and endView. For example, "TH" selects thursdayStart and thursdayEnd.
            switch (scheduleEntry.getDayOfWeekId()) {
                case "SU":
                    startTextView = fragment.sunStart;
                    endTextView = fragment.sunEnd;
                    break;
                case "M":
                    startTextView = fragment.monStart;
                    endTextView = fragment.monEnd;
                    break;
                case "TU":
                    startTextView = fragment.tuesStart;
                    endTextView = fragment.tuesEnd;
                    break;
                case "W":
                    startTextView = fragment.wedStart;
                    endTextView = fragment.wedEnd;
                    break;
                case "TH":
                    startTextView = fragment.thursdayStart;
                    endTextView = fragment.thursdayEnd;
                    break;
                case "F":
                    startTextView = fragment.friStart;
                    endTextView = fragment.friEnd;
                    break;
                case "SA":
                    startTextView = fragment.satStart;
                    endTextView = fragment.satEnd;
                    break;
                // Unknown codes fall back to the Sunday views, so both final locals are assigned
                // on every path.
                default:
                    startTextView = fragment.sunStart;
                    endTextView = fragment.sunEnd;
            }
            // saveSchedule also skips suggested schedules, so black coloring does not by itself
            // mean a save was started.
            if (timeChanged) {
                startTextView.setTextColor(ContextCompat.getColor(theContext, R.color.black));
                endTextView.setTextColor(ContextCompat.getColor(theContext, R.color.black));
                fragment.saveSchedule();
            }
            else {
                startTextView.setTextColor(ContextCompat.getColor(theContext, R.color.red));
                endTextView.setTextColor(ContextCompat.getColor(theContext, R.color.red));
            }
        }
    }
}
