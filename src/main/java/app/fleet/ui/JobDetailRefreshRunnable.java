/*
 * After a job refresh, dismisses the progress indicator and reloads the activity's job by jobId
 * from the fleet store. If no job is found, an error dialog is shown whose button leaves the
 * screen with a slide animation. Otherwise the header and content are rebuilt and the bottom
 * layout is emptied.
 */
package app.fleet.ui;

import android.content.DialogInterface;

import app.util.AppUtils;

import com.talvolia.activities.JobDetailActivity;

import org.aaafoundation.fleet.R;

public class JobDetailRefreshRunnable implements Runnable {
    public final JobDetailActivity activity;

    public JobDetailRefreshRunnable(JobDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        this.activity.dismissProgress();
        // The job field is replaced before the null check, so setupHeader and setupContent work on
        // the freshly loaded job.
        this.activity.job = this.activity.getFleetStore().findJob(this.activity.jobId);
        if (this.activity.job == null) {
            AppUtils.showOkDialog(this.activity, this.activity.getString(R.string.error), this.activity.getString(R.string.plz_try_again_later), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    JobDetailRefreshRunnable.this.activity.onBackPressed();
                    // overridePendingTransition comes right after onBackPressed so that this exit
                    // uses the given slide animations.
                    JobDetailRefreshRunnable.this.activity.overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);
                }
            });
            return;
        }
        this.activity.setupHeader();
        this.activity.setupContent();
        this.activity.bottomLayout.removeAllViews();
    }
}
