/*
 * Dialog button listener that ignores which button was pressed and always hands its stored
 * activity to Dialogs.runDelayed.
 */
package app.core;

import android.content.DialogInterface;

public final class ActivityRefreshListener implements DialogInterface.OnClickListener {

	public final androidx.fragment.app.FragmentActivity activity;

	public ActivityRefreshListener(androidx.fragment.app.FragmentActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(final DialogInterface dialog, int which) {
		Dialogs.runDelayed(activity);
	}
}
