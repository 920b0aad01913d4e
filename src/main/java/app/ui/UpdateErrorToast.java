/*
 * Shows a long "task update failed" toast, centered and shifted 100 px down. It uses
 * TaskTextFragment's activity and string resources, so it needs the fragment to still be attached
 * when it runs.
 */
package app.ui;

import android.view.Gravity;
import android.widget.Toast;

import org.aaafoundation.fleet.R;

public class UpdateErrorToast implements Runnable {
    public final TaskTextFragment fragment;

    public UpdateErrorToast(TaskTextFragment taskFragment) {
        fragment = taskFragment;
    }

    @Override
    public void run() {
        Toast toast = Toast.makeText(fragment.getActivity(), fragment.getText(R.string.error_update_task), Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 100);
        toast.show();
    }
}
