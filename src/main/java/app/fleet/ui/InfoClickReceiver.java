/*
 * Receives clicks on the status screen's info items. Only click id 1 acts: it opens a yes/no
 * dialog whose yes goes to PanicAlertClickListener with the alert title and whose no goes to
 * StatusClickIgnorer.
 */
package app.fleet.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;

import app.util.AppUtils;

import com.talvolia.activities.StatusActivity;

import org.aaafoundation.fleet.R;

public class InfoClickReceiver extends BroadcastReceiver {
	public final StatusActivity statusActivity;

	public InfoClickReceiver(StatusActivity statusActivity) {
		super();
		this.statusActivity = statusActivity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent == null) {
			return;
		}

		Bundle extras = intent.getExtras();

		if (extras == null) {
			return;
		}

		// Bundle.getInt returns 0 for a missing key, so a broadcast without the click id does
		// nothing.
		int tag = extras.getInt("InfoItemTextFragmentExtraClickId");

		if (tag == 1) {
			StatusActivity activity = statusActivity;
			Resources resources = activity.getResources();
			String title = resources.getString(R.string.alert_title);
			String msg = resources.getString(R.string.alert_msg);

			AppUtils.showYesNoDialog(activity, title, msg, new PanicAlertClickListener(activity, title), new StatusClickIgnorer(activity));
		}
	}
}
