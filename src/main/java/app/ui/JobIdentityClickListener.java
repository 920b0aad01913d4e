/*
 * Handles a click on a job row by opening IdentityVehicleActivity for the vehicle identity of that
 * row's job. The identity goes in as a parcel and the job's org id goes alongside it, and the
 * screen opens with a slide transition.
 */
package app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import app.fleet.ui.BaseTtActivity;
import app.datamodel.parcel.VehicleIdentityParcel;

import com.talvolia.activities.IdentityVehicleActivity;
import com.talvolia.datamodel.BWJob;

import org.aaafoundation.fleet.R;

public class JobIdentityClickListener implements View.OnClickListener {

    public final JobListAdapter fragment;
    public final JobListAdapter.ViewHolder item;

    public JobIdentityClickListener(JobListAdapter fragment, JobListAdapter.ViewHolder item) {
        this.fragment = fragment;
        this.item = item;
    }

    @Override
    public void onClick(View view) {
        BaseTtActivity activity = (BaseTtActivity) fragment.activityRef.get();

        // The adapter holds the activity weakly, so a click after the activity is gone, or on a
        // row with no bound job, does nothing.
        if (activity == null) return;
        BWJob job = item.job;
        if (job == null) return;

        Intent intent = new Intent(fragment.getContext(), IdentityVehicleActivity.class);

        Bundle bundle = new Bundle();
        bundle.putParcelable("KeyVehicleIdentity", new VehicleIdentityParcel(job.getEntityIdentity()));
        bundle.putInt("KeyOrgId", job.getOrgId());
        intent.putExtras(bundle);

        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
    }
}
