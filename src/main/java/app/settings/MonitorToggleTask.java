package app.settings;

import android.content.Context;
import android.content.DialogInterface;

import app.core.Dialogs;
import app.core.TimeCallback;

import b.m.b.d_2;
import app.util.g_2;

import com.talvolia.activities.SettingsActivity;
import com.talvolia.activities.SettingsActivity.MonitorModeToggle;
import com.talvolia.activities.SettingsActivity.MonitorModeToggle.MonitorModeCallback;
import com.talvolia.workers.MonitorModeWorker2;
import com.talvolia.workers.MonitorModeWorker2.Marker;

import java.util.Calendar;
import java.util.TimeZone;

import org.aaafoundation.fleet.R;

/**
 * Asks for a time at which MonitorModeWorker2.scheduleRestart runs. The title depends on whether
 * monitoring is on.
 */
public final class MonitorToggleTask implements Runnable {
	public final Context context;
	public final d_2 host;
	public final boolean monitoring;
	public final Marker listener;
	
	public MonitorToggleTask(
			final d_2 host, final Context context, final boolean monitoring, 
			final Marker listener) {
		this.host = host;
		this.context = context;
		this.monitoring = monitoring;
		this.listener = listener;
	}

	@Override
	public void run() {
		// Default is one hour ahead, i.e. now plus 3,600,000 ms.
		long defaultTime = Calendar.getInstance().getTimeInMillis() + 
				(60 * 60 * 1000 * 1);

		Dialogs.showDatePicker(host, 
				context.getString(monitoring ? R.string.drive_monitoring_when_on : R.string.drive_monitoring_when_off), 
				defaultTime, TimeZone.getDefault(), new TimeCallback() {
			@Override
			public void onTimeSet(boolean canceled, long timestamp) {
				// Without a listener nothing happens, not even reverting the switch on cancel.
				if (listener == null)
					return;
				if (canceled) {
					// The listener must be a MonitorModeCallback, or this cast throws
					// ClassCastException.
					final MonitorModeCallback monitorCallback = (MonitorModeCallback) listener;
					final MonitorModeToggle toggle = monitorCallback.toggle;
					// On cancel the switch is set to the opposite of toggle.monitoring.
					if (toggle.activity.monitorDriveSwitch != null)
						toggle.activity.monitorDriveSwitch.setToggleState(!toggle.monitoring);
				} else {
					
					// The time must be more than one minute (60,000 ms) ahead. Otherwise g_2.D0
					// gets the past-date error text and its click handler reverts the switch.
					if (timestamp > Calendar.getInstance().getTimeInMillis()+ 
							(60 * 1000 *1) ) {
						MonitorModeWorker2.scheduleRestart(context, timestamp);
						MonitorModeCallback listener2 = (MonitorModeCallback) listener;
						final MonitorModeToggle toggle = listener2.toggle;
						// The state is applied before the switch text is refreshed from
						// monitorStatusText().
						SettingsActivity.applyMonitorState(toggle.activity, listener2.state);
						SettingsActivity set = listener2.toggle.activity;
						if (set.monitorDriveSwitch != null) {
							String text = set.monitorStatusText();
							set.monitorDriveSwitch.textView.setText(text);	
						}	
					} else {
						g_2.D0(host, context.getString(R.string.error), context.getString(R.string.drive_monitoring_error_past_date), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								MonitorModeCallback monitorCallback = (MonitorModeCallback) listener;
								MonitorModeToggle toggle = monitorCallback.toggle;
								if (toggle.activity.monitorDriveSwitch != null)
									toggle.activity.monitorDriveSwitch.setToggleState(!toggle.monitoring);
							}
						});
					}
				}
			}
		});
	}
	
}
