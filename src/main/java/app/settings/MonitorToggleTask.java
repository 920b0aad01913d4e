/*
 * Asks the user, through a date picker, when drive monitoring should switch, then acts on the
 * answer. Running it shows the picker with a title chosen by the monitoring flag and a default
 * time one hour ahead. On cancel, the callback reverts the settings switch. For a time more than a
 * minute ahead, it schedules a restart, starts the engine in the callback's mode and refreshes the
 * switch's status text. The listener must be a MonitorModeCallback, because each branch after the
 * null check casts it.
 */
package app.settings;

import android.content.Context;
import android.content.DialogInterface;

import app.core.Dialogs;
import app.core.TimeCallback;

import androidx.fragment.app.FragmentActivity;
import app.util.AppUtils;

import com.talvolia.activities.SettingsActivity;
import com.talvolia.activities.MonitorModeToggle;
import com.talvolia.activities.MonitorModeCallback;
import com.talvolia.workers.MonitorModeWorker2;
import com.talvolia.workers.MonitorModeWorker2.Marker;

import java.util.Calendar;
import java.util.TimeZone;

import org.aaafoundation.fleet.R;

public final class MonitorToggleTask implements Runnable {
	public final Context context;
	public final FragmentActivity host;
	public final boolean monitoring;
	public final Marker listener;
	
	public MonitorToggleTask(
			final FragmentActivity host, final Context context, final boolean monitoring, 
			final Marker listener) {
		this.host = host;
		this.context = context;
		this.monitoring = monitoring;
		this.listener = listener;
	}

	@Override
	public void run() {
		// One hour (3,600,000 ms) from now; for example, at 10:00 the picker opens at 11:00.
		long defaultTime = Calendar.getInstance().getTimeInMillis() + 
				(60 * 60 * 1000 * 1);

		Dialogs.showDatePicker(host, 
				context.getString(monitoring ? R.string.drive_monitoring_when_on : R.string.drive_monitoring_when_off), 
				defaultTime, TimeZone.getDefault(), new TimeCallback() {
			@Override
			public void onTimeSet(boolean canceled, long timestamp) {
				// With no listener the choice is dropped: nothing is scheduled and the switch is
				// left as it is.
				if (listener == null)
					return;
				if (canceled) {
					final MonitorModeCallback monitorCallback = (MonitorModeCallback) listener;
					final MonitorModeToggle toggle = monitorCallback.msm;
					// On cancel the switch is set to the opposite of toggle.add.
					if (toggle.activity.monitorDriveSwitch != null)
						toggle.activity.monitorDriveSwitch.setToggleState(!toggle.add);
				} else {
					
					// The time must be more than one minute (60,000 ms) ahead. Otherwise showOkDialog
					// gets the past-date error text and its click handler reverts the switch.
					if (timestamp > Calendar.getInstance().getTimeInMillis()+ 
							(60 * 1000 *1) ) {
						// Order: the restart is scheduled first, then the engine is started, then
						// the label is refreshed from monitorStatusText().
						MonitorModeWorker2.scheduleRestart(context, timestamp);
						MonitorModeCallback listener2 = (MonitorModeCallback) listener;
						final MonitorModeToggle toggle = listener2.msm;
						SettingsActivity.startEngineWithMode(toggle.activity, listener2.mode);
						SettingsActivity set = listener2.msm.activity;
						if (set.monitorDriveSwitch != null) {
							String text = set.monitorStatusText();
							set.monitorDriveSwitch.textView.setText(text);	
						}	
					} else {
						AppUtils.showOkDialog(host, context.getString(R.string.error), context.getString(R.string.drive_monitoring_error_past_date), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								MonitorModeCallback monitorCallback = (MonitorModeCallback) listener;
								MonitorModeToggle toggle = monitorCallback.msm;
								if (toggle.activity.monitorDriveSwitch != null)
									toggle.activity.monitorDriveSwitch.setToggleState(!toggle.add);
							}
						});
					}
				}
			}
		});
	}
	
}
