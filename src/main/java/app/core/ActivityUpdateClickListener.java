package app.core;

import android.content.DialogInterface;

public final class ActivityUpdateClickListener implements DialogInterface.OnClickListener {

	public final b.m.b.d_2 activity;
	
	public ActivityUpdateClickListener(b.m.b.d_2 activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Every button press, whatever which is, only calls runDelayed.
		DialogUtils.runDelayed(activity);
	}
}
