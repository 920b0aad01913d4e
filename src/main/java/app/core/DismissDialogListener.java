package app.core;

import android.content.DialogInterface;

import b.m.b.d_2;

/**
 * A dialog click listener that passes the parent activity to {@link Dialogs}.
 */
public final class DismissDialogListener implements DialogInterface.OnClickListener{

  /**
   * The parent activity.
   */
  public final d_2 dialog;

  /**
   * Constructs an {@code DismissDialogListener}.
   *
   * @param dialog the parent activity.
   */
  public DismissDialogListener(d_2 dialog) {
    this.dialog = dialog;
  }

  @Override
  public void onClick(DialogInterface dialogInterface, int i) {
    // Every click calls runDelayed, whichever button was pressed.
    Dialogs.runDelayed(dialog);
  }
}
