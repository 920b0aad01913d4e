package app.core;

import app.fleet.ui.BaseTtActivity;
import b.m.b.d_2;

public final class ActivityRefreshRunnable implements Runnable {

  public final d_2 activity;

  public ActivityRefreshRunnable(d_2 activity) {
    this.activity = activity;
  }

  /**
   * Throws ClassCastException unless activity is a BaseTtActivity.
   */
  @Override
  public void run() {
    ((BaseTtActivity) activity).hideKeyboard();
  }
}
