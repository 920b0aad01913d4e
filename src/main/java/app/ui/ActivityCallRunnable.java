/*
 * Runnable that hides the soft keyboard through the host activity of the given fragment, which
 * must be attached to a BaseTtActivity when it runs.
 */
package app.ui;

import app.fleet.ui.BaseTtActivity;

public class ActivityCallRunnable implements Runnable {

    public final TaskTextFragment fragment;

    public ActivityCallRunnable(TaskTextFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public void run() {
        ((BaseTtActivity) fragment.getActivity()).hideKeyboard();
    }
}
