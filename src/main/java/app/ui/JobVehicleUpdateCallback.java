/*
 * Receives the result of a job-vehicle update and posts JobUpdateSuccessTask or JobUpdateErrorTask
 * to the fragment's activity. The error text and code are ignored, so every failure shows the same
 * toast.
 */
package app.ui;

import app.service.JobManager;

import com.talvolia.datamodel.BWVehicleIdentity;

public class JobVehicleUpdateCallback extends JobManager.ProgressCallback {
    public final AddVehicleToJobFragment fragment;
    public final BWVehicleIdentity identity;

    public JobVehicleUpdateCallback(AddVehicleToJobFragment fragment, BWVehicleIdentity identity) {
        this.fragment = fragment;
        this.identity = identity;
    }

    @Override
    public void onSuccess() {
        fragment.postToActivity(new JobUpdateSuccessTask(this));
    }

    @Override
    public void onFailure(String errorText, int errorCode) {
        fragment.postToActivity(new JobUpdateErrorTask(this));
    }
}
