package app.core;

import android.content.DialogInterface;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

/**
 * A dialog listener that will send text in the edit field to an object implementing the
 * {@link MarkerCallback} interface if the text is different than the original text when the
 * dialog was created.
 */
public final class PhoneEditDialogListener implements DialogInterface.OnClickListener {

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
  public final MarkerCallback listener;

  /**
   * The parent activity.
   */
  public final FragmentActivity dialog;

  /**
   * Constructs an {@code PhoneEditDialogListener}.
   *
   * @param input the edit view to get the text from.
   * @param original the original text when the dialog was created.
   * @param listener the object to send the response.
   * @param dialog the parent activity.
   */
  public PhoneEditDialogListener(EditText input, String original, MarkerCallback listener, FragmentActivity dialog) {
    this.input = input;
    this.original = original;
    this.listener = listener;
    this.dialog = dialog;
  }

  @Override
  public void onClick(DialogInterface dialogInterface, int i) {
    // The callback receives the text through onString.
    String text = input.getText().toString();
    // A null original counts as changed, so the text is sent.
    if (!text.equals(original)) {
      if (listener != null) {
        listener.onString(text);
      }
    }
      // Runs whether or not the text changed, and also when the listener is null.
      Dialogs.runDelayed(dialog);
  }
}
