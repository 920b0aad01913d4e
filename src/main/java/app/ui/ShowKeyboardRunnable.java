/*
 * Asks the input method manager to show the soft keyboard for the given EditText. It does nothing
 * if the task fragment is no longer attached to an activity.
 */
package app.ui;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class ShowKeyboardRunnable implements Runnable {

    public final TaskTextFragment fragment;
    public final EditText input;

    public ShowKeyboardRunnable(TaskTextFragment taskFragment, EditText input){
        this.fragment = taskFragment;
        this.input = input;
    }

    @Override
    public void run(){
        if (this.fragment.getActivity() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) this.fragment.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputMethodManager != null) {
                // SHOW_IMPLICIT marks the request as not explicitly made by the user, so the
                // system may decline it.
                inputMethodManager.showSoftInput(this.input, InputMethodManager.SHOW_IMPLICIT);
            }
        }
    }
}
