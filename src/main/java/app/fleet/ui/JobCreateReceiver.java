/*
 * Listens on the jobs screen for JOB_CREATE broadcasts. When a valid job id arrives, it closes the
 * job template dialog if it is showing and opens JobDetailActivity for that id with a slide
 * transition.
 */
package app.fleet.ui;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.talvolia.activities.JobDetailActivity;
import com.talvolia.activities.JobsActivity;

import org.aaafoundation.fleet.R;

public class JobCreateReceiver extends BroadcastReceiver {
  public final JobsActivity jobsActivity;

  public JobCreateReceiver(JobsActivity jobsActivity) {
    super();
    this.jobsActivity = jobsActivity;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    if (intent == null) {
      return;
    }

    String action = intent.getAction();
    if (action == null) {
      return;
    }

    if (action.equals("com.talvolia.broadcast.JOB_CREATE")) {
      // A missing JOB_ID yields -1, and negative ids are ignored. Id 0 is accepted.
      int id = intent.getIntExtra("JOB_ID", -1);
      if (id >= 0) {
        final JobsActivity activity = jobsActivity;
        Dialog dialog = activity.jobTemplateDialog;
        if (dialog != null && dialog.isShowing()) {
          activity.jobTemplateDialog.dismiss();
        }
        Intent detailIntent = new Intent(activity, JobDetailActivity.class);
        Bundle args = new Bundle();
        // The job id travels to the detail screen under the key KeyOrgId.
        args.putInt("KeyOrgId", id);
        detailIntent.putExtras(args);
        activity.startActivity(detailIntent);
        activity.overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
      }
    }
  }
}
