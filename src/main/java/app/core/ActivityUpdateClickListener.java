/*
 * Dialog button listener that behaves like ActivityRefreshListener: whichever button is pressed,
 * it hands the stored activity to Dialogs.runDelayed.
 */
package app.core;

import android.content.DialogInterface;

public final class ActivityUpdateClickListener implements DialogInterface.OnClickListener {

	public final androidx.fragment.app.FragmentActivity activity;
	
	public ActivityUpdateClickListener(androidx.fragment.app.FragmentActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		Dialogs.runDelayed(activity);
	}
}
