package app.core;

import android.content.DialogInterface;

public final class ActivityRefreshListener implements DialogInterface.OnClickListener {

	public final b.m.b.d_2 activity;

	public ActivityRefreshListener(b.m.b.d_2 activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(final DialogInterface dialog, int which) {
		// Every button press only calls runDelayed, like ActivityUpdateClickListener.
		DialogUtils.runDelayed(activity);
	}
}
