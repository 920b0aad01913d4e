package app.core;

import android.content.DialogInterface;

import androidx.fragment.app.FragmentActivity;

/**
 * A dialog click listener that passes the parent activity to {@link Dialogs}.
 */
public final class DismissDialogListener implements DialogInterface.OnClickListener{

  /**
   * The parent activity.
   */
  public final FragmentActivity dialog;

  /**
   * Constructs an {@code DismissDialogListener}.
   *
   * @param dialog the parent activity.
   */
  public DismissDialogListener(FragmentActivity dialog) {
    this.dialog = dialog;
  }

  @Override
  public void onClick(DialogInterface dialogInterface, int i) {
    // Every click calls runDelayed, whichever button was pressed.
    Dialogs.runDelayed(dialog);
  }
}
