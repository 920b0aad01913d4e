/*
 * Hides the soft keyboard for the held activity when run, which must be a BaseTtActivity or the
 * cast fails.
 */
package app.core;

import app.fleet.ui.BaseTtActivity;
import androidx.fragment.app.FragmentActivity;

public final class ActivityRefreshRunnable implements Runnable {

  public final FragmentActivity activity;

  public ActivityRefreshRunnable(FragmentActivity activity) {
    this.activity = activity;
  }

  @Override
  public void run() {
    ((BaseTtActivity) activity).hideKeyboard();
  }
}
