/*
 * Opens the client identity screen for the job bound to a list row. On click it takes the host
 * adapter's activity and the holder's current job, packs a title, the customer identity and the
 * organization id into extras, and starts IdentityHumanActivity with a slide transition.
 */
package app.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;

import com.talvolia.activities.IdentityHumanActivity;
import com.talvolia.datamodel.BWJob;

import app.fleet.ui.BaseTtActivity;
import app.datamodel.parcel.HumanIdentityParcel;

import org.aaafoundation.fleet.R;

public class JobInfoClickListener implements View.OnClickListener {
    public final JobListAdapter host;
    public final JobListAdapter.ViewHolder item;
    public final Resources resources;

    public JobInfoClickListener(JobListAdapter identitiesFragment, JobListAdapter.ViewHolder jobHolder, Resources resources) {
        host = identitiesFragment;
        item = jobHolder;
        this.resources = resources;
    }

    @Override
    public void onClick(View v) {
        // The referenced activity must be a BaseTtActivity; when the reference yields null, the
        // click is ignored.
        final Activity activity = (BaseTtActivity) host.activityRef.get();
        if (activity == null)
            return;

        // The job is read at click time, so a recycled holder opens whichever job it currently
        // shows, and a holder with no job does nothing.
        final BWJob job = item.job;
        if (job == null)
            return;

        final Intent intent = new Intent(host.getContext(), IdentityHumanActivity.class);
        // Extras use literal keys, so the screen that reads them must use the same spellings.
        Bundle bundle = new Bundle();
        bundle.putString("KeyTitle", resources.getString(R.string.job_info_client));
        bundle.putParcelable("KeyHumanIdentity", new HumanIdentityParcel(job.getCustomerIdentity()));
        bundle.putInt("KeyOrgId", job.getOrgId());
        intent.putExtras(bundle);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
    }
}
