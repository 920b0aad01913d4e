package app.core;

import android.content.DialogInterface;

/**
 * A listener that will send a time set cancelled response to an object implementing the
 * {@link TimeCallback} interface.
 */
public final class CancelListener implements DialogInterface.OnCancelListener {

  /**
   * The object to send the response.
   */
  public final TimeCallback callback;

  /**
   * Constructs an {@code CancelListener}.
   *
   * @param callback the object to send the response cancelled response.
   */
  public CancelListener(TimeCallback callback) {
    this.callback = callback;
  }

  @Override
  public void onCancel(DialogInterface dialogInterface) {
    if (callback != null) {
      // A cancel is reported as true with a time of 0, so callers must check the flag before using
      // the time.
      callback.onTimeSet(true, 0L);
    }
  }
}
