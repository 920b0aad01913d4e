/*
 * Writes a job client's name into a reused list row once the client's personal info arrives.
 * Failures are ignored.
 */
package app.ui;

import com.talvolia.datamodel.BWJob;
import com.talvolia.datamodel.BWPersonalInfo;

import org.aaafoundation.fleet.R;

import app.fleet.ui.BaseTtActivity;
import app.service.OrganizationService;

public class ClientInfoCallback implements OrganizationService.PersonalInfoCallback {

    public final JobListAdapter adapter;
    public final BWJob job;
    public final JobListAdapter.ViewHolder holder;

    public ClientInfoCallback(JobListAdapter adapter, BWJob newJob, JobListAdapter.ViewHolder newHolder) {
        this.adapter = adapter;
        job = newJob;
        holder = newHolder;
    }

    @Override
    public void onResult(final BWPersonalInfo param) {
        // A cleared activity reference ends the update, both here and again inside the runnable,
        // which may run later.
        BaseTtActivity jda = this.adapter.activityRef.get();
        if (jda == null) {
            return;
        }

        jda.runIfAlive(new Runnable() {
            @Override
            public void run() {
                BaseTtActivity jda = ClientInfoCallback.this.adapter.activityRef.get();
                if (jda == null) {
                    return;
                }

                // Holders are reused for other rows. The text is set only if the holder still
                // shows the job this request was made for, so a late reply cannot label another
                // job.
                if (ClientInfoCallback.this.job.getId() == ClientInfoCallback.this.holder.job.getId()) {
                    ClientInfoCallback.this.holder.customerText.setText(jda.getResources().getString(R.string.job_info_client) + ": " + param.getNameString(jda));
                }
            }
        });
    }

    @Override
    public void onFailure(String message) {
        // silently fail
    }

}
