/*
 * Runs on the activity after a failed job-vehicle update: it closes the fragment's progress dialog
 * and shows a long error toast, centred and shifted 100 px down.
 */
package app.ui;

import android.view.Gravity;
import android.widget.Toast;

import org.aaafoundation.fleet.R;

public class JobUpdateErrorTask implements Runnable {
    public final JobVehicleUpdateCallback callback;

    public JobUpdateErrorTask(JobVehicleUpdateCallback callback) { this.callback = callback; }

    @Override
    public void run() {
        callback.fragment.dismissProgressDialog();
        Toast toast = Toast.makeText(callback.fragment.getActivity(),
                callback.fragment.getText(R.string.error), Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 100);
        toast.show();
    }
}
