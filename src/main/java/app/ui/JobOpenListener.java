/*
 * Opens JobDetailActivity for the job of the tapped job-log row. It passes the job id in the
 * extras under the key KeyOrgId and slides the new screen in from the right.
 */
package app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.talvolia.activities.JobDetailActivity;

import org.aaafoundation.fleet.R;

public class JobOpenListener implements View.OnClickListener
{
    public final JobLogAdapter.JobLogViewHolder row;

    public JobOpenListener(JobLogAdapter.JobLogViewHolder row)
    {
        this.row = row;
    }

    @Override
    public void onClick(View v)
    {
        int jobId = row.jobLog.getJobId();

        // The view's context must be a FragmentActivity, or this cast throws.
        FragmentActivity activity = (FragmentActivity) v.getContext();
        Intent intent = new Intent(activity, JobDetailActivity.class);
        Bundle extras = new Bundle();
        extras.putInt("KeyOrgId", jobId);
        intent.putExtras(extras);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
    }
}
