/*
 * Chains a time picker onto a date picker. Once a date is set, it opens a TimePickerDialog that
 * starts at the stored calendar's hour and minute. When a time is chosen, it combines date and
 * time in the given time zone and sends the epoch milliseconds to the TimeCallback with
 * isCancelled false. Cancelling the time dialog reports (true, 0) instead. The activity is held
 * through a WeakReference, and if it is gone the date choice is dropped.
 */
package app.core;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.text.format.DateFormat;
import android.widget.DatePicker;
import android.widget.TimePicker;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.TimeZone;

public final class DateTimePickerListener implements DatePickerDialog.OnDateSetListener {

    public final Calendar calendar;
    public final WeakReference activityRef;
    public final TimeZone timeZone;
    public final TimeCallback callback;
    public final String message;

    public DateTimePickerListener(final WeakReference activityRef, final TimeZone timeZone, final TimeCallback callback, final Calendar calendar, final String message) {
        this.activityRef = activityRef;
        this.timeZone = timeZone;
        this.callback = callback;
        this.calendar = calendar;
        this.message = message;
    }

    @Override
    public void onDateSet(final DatePicker view, final int year, final int month, final int day) {

        // If the activity has been garbage-collected, this returns before any dialog is built, so
        // the callback never fires for this date.
        final androidx.fragment.app.FragmentActivity activity = (androidx.fragment.app.FragmentActivity) activityRef.get();
        if (activity == null)
            return;

        // The time dialog opens only when the date picker view and its ancestors are visible and
        // attached.
        if (view.isShown()) {

            TimePickerDialog.OnTimeSetListener listener = new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(TimePicker view, int hour, int minute) {

                    Calendar c = Calendar.getInstance();
                    c.setTimeZone(timeZone);
                    // DatePicker and Calendar both count months from zero, so the month passes
                    // through unchanged; seconds are forced to 0.
                    c.set(year, month, day, hour, minute, 0);
                    // Calendar.set leaves the millisecond field from getInstance in place, so
                    // without this line a chosen 14:30 would come out as 14:30:00 plus the current
                    // milliseconds.
                    c.set(Calendar.MILLISECOND, 0);


                    final long timeInMillis = c.getTimeInMillis();
                    if(callback != null)
                        callback.onTimeSet(false, timeInMillis);
                }
            };

            // The initial hour and minute come from the stored calendar, not from the chosen date,
            // and 12- or 24-hour mode follows the device setting.
            TimePickerDialog d = new TimePickerDialog(activity, listener,
                    calendar.get(Calendar.HOUR_OF_DAY),
                    calendar.get(Calendar.MINUTE),
                    DateFormat.is24HourFormat(activity));

            d.setMessage(message);
            // Backing out of the time dialog reports isCancelled true with time 0, the same signal
            // CancelCallbackListener sends.
            d.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(final DialogInterface dialog) {
                    if(callback != null)
                        callback.onTimeSet(true, 0);
                }
            });
            d.show();
        }
    }
}
