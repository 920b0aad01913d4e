/*
 * Runs after a successful job-vehicle update: it closes the progress dialog and passes the chosen
 * vehicle to the host's listener.
 */
package app.ui;

public class JobUpdateSuccessTask implements Runnable {
    public final JobVehicleUpdateCallback callback;

    public JobUpdateSuccessTask(JobVehicleUpdateCallback callback) { this.callback = callback; }

    @Override
    public void run() {
        callback.fragment.dismissProgressDialog();
        callback.fragment.listener.onVehicleSelected(callback.identity);
    }
}
