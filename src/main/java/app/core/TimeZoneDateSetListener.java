/*
 * Turns a chosen date into the last second of that day, 23:59:59 in the given time zone. It passes
 * the epoch milliseconds to the TimeCallback with isCancelled false. Nothing is sent if the weakly
 * held activity is gone.
 */
package app.core;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.TimeZone;

public final class TimeZoneDateSetListener implements DatePickerDialog.OnDateSetListener {

	public final WeakReference activityRef;
	public final TimeZone timeZone;
	public final TimeCallback callback;
	
	public TimeZoneDateSetListener(final WeakReference activityRef, final TimeZone timeZone, final TimeCallback callback) {
		this.activityRef = activityRef;
		this.timeZone = timeZone;
		this.callback = callback;
	}

	@Override
	public void onDateSet(DatePicker view, int year, int month, int day) {
		final androidx.fragment.app.FragmentActivity activity = (androidx.fragment.app.FragmentActivity) activityRef.get();
		if(activity == null)
			return;
		
		// No callback is sent when the picker view or an ancestor is not visible or attached.
		if (view.isShown()) {
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeZone(timeZone);
			// Both DatePicker and Calendar count months from zero, so the month passes through
			// unchanged.
			calendar.set(year, month, day, 23, 59, 59 );
			final long timeInMillis = calendar.getTimeInMillis();
			if(callback != null)
				callback.onTimeSet(false, timeInMillis);
		}
	}
}
