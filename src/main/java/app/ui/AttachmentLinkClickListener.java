/*
 * Opens a job's link in whatever app handles a view action when a clickable element in a
 * JobListAdapter row is tapped. The listener reads the activity from the owning adapter's activity
 * reference and the URL from the row holder's job at click time.
 */
package app.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import app.fleet.ui.BaseTtActivity;

public class AttachmentLinkClickListener implements View.OnClickListener {
    public final JobListAdapter.ViewHolder holder;
    public final JobListAdapter owner;

    public AttachmentLinkClickListener(JobListAdapter identitiesFragment, JobListAdapter.ViewHolder jobHolder) {
        owner = identitiesFragment;
        holder = jobHolder;
    }

    @Override
    public void onClick(View view) {
        // If the adapter's activity reference yields null, the click does nothing. Reading the job
        // through the holder at this point means a recycled row opens the job it shows now.
        Activity activity = (BaseTtActivity) owner.activityRef.get();
        if (activity != null) {
            String url = holder.job.getUrl();
            // A null or empty URL launches nothing, so no view intent is ever started with empty
            // data.
            if (url != null && !url.isEmpty()) {
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.setData(Uri.parse(url));
                activity.startActivity(intent);
            }
        }
    }
}
