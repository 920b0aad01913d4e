package app.core;

import android.content.DialogInterface;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

/**
 * A dialog listener that will send text in the edit field to an object implementing the
 * {@link DialogStringCallback} interface if the text is different than the original text when the
 * dialog was created.
 */
public final class SaveTextDialogListener implements DialogInterface.OnClickListener {

  /**
   * The edit view to get the text from.
   */
  public final EditText input;

  /**
   * The original text when the dialog was created.
   */
  public final String original;

  /**
   * The object to send the response.
   */
  public final DialogStringCallback listener;

  /**
   * The parent activity.
   */
  public final FragmentActivity dialog;

  /**
   * Constructs an {@code SaveTextDialogListener}.
   *
   * @param input the edit view to get the text from.
   * @param original the original text when the dialog was created.
   * @param listener the object to send the response.
   * @param dialog the parent activity.
   */
  public SaveTextDialogListener(EditText input, String original, DialogStringCallback listener, FragmentActivity dialog) {
    this.input = input;
    this.original = original;
    this.listener = listener;
    this.dialog = dialog;
  }

  @Override
  public void onClick(DialogInterface dialogInterface, int i) {
    String text = input.getText().toString();
    // original must not be null here, unlike in PhoneEditDialogListener, which calls equals on the
    // new text instead.
    if (!original.equals(text)) {
      if (listener != null) {
        listener.onString(text);
      }
    }
    // Runs whether or not the text changed, and also when the listener is null.
    Dialogs.runDelayed(dialog);
  }
}
