/*
 * Runnable that passes its stored activity to AppUtils.showNetworkError, so that call can be
 * posted or scheduled as a task.
 */
package app.core;

import android.app.Activity;

import app.util.AppUtils;

public final class ActivityRunnable implements Runnable {

	public final Activity activity;
			
	public ActivityRunnable(Activity activity) {
		this.activity = activity;
	}
	
	@Override
	public void run() {
		AppUtils.showNetworkError(activity);
	}
}
