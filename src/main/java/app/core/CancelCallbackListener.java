/*
 * Dialog cancel listener that reports a cancellation to its TimeCallback as onTimeSet(true, 0). It
 * does nothing when no callback was given.
 */
package app.core;

import android.content.DialogInterface;

public final class CancelCallbackListener implements DialogInterface.OnCancelListener {

	public final TimeCallback callback;
	public CancelCallbackListener(final TimeCallback callback) {
		this.callback = callback;
	}
	
	@Override
	public void onCancel(final DialogInterface dialog) {
		if(callback != null)
			callback.onTimeSet(true, 0);
	}
}
