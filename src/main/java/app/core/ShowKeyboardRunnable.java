package app.core;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

/**
 * A runnable that will show the keyboard for the given input and activity.
 */
public final class ShowKeyboardRunnable implements Runnable {

  /**
   * The parent activity of the input field.
   */
  public final FragmentActivity activity;

  /**
   * The input field.
   */
  public final EditText input;

  /**
   * Constructs a {@code ShowKeyboardRunnable}.
   *
   * @param activity the parent activity of the input field.
   * @param input the input field.
   */
  public ShowKeyboardRunnable(FragmentActivity activity, EditText input) {
    this.activity = activity;
    this.input = input;
  }

  @Override
  public void run() {
    // Null activity or missing input method service leaves the keyboard hidden.
    if (activity != null) {
      InputMethodManager im = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
      if (im != null) {
        // SHOW_IMPLICIT is a request the system may decline, unlike SHOW_FORCED.
        im.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
      }
    }
  }
}
