/*
 * Handles a pick from the value popup that TaskTextFragment builds for enum tasks. The chosen
 * item's title becomes the fragment's value, with "..." standing for the unset value, and the view
 * shows it before the job manager is asked to store it along with the previous value. A failure
 * with status 192 shows an error dialog, and any other failure reloads the task through
 * refreshTask.
 */
package app.ui;

import android.content.DialogInterface;
import android.view.MenuItem;
import android.widget.PopupMenu;

import app.service.JobManager;

import com.talvolia.datamodel.BWJobTaskText;
import com.talvolia.datamodel.BWJobTaskTextEnum;

import org.aaafoundation.fleet.R;

public class TaskMenuItemListener implements PopupMenu.OnMenuItemClickListener {
    public final TaskTextFragment fragment;

    public TaskMenuItemListener(TaskTextFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Kept before the overwrite so the update call receives both the old and the new value.
        final String ov = fragment.valueText;
        fragment.valueText = item.getTitle().toString();
        if (fragment.valueText.equals("..."))
            fragment.valueText = BWJobTaskTextEnum.UNSET_VALUE;
        fragment.valueView.setText(fragment.valueText);
        // A value equal to BWJobTaskText.UNSET_VALUE is sent as null instead of as text.
        fragment.getJobManager().updateJobTask(fragment.jobId, fragment.taskId, fragment.tempTaskId, ov,
                (fragment.valueText.equals(BWJobTaskText.UNSET_VALUE) ? null : fragment.valueText),
                new JobManager.ProgressCallback() {
                    @Override
                    public void onFailure(String message, int statusCode) {
                        // 192: the job can no longer be updated once done
                        if (statusCode == 192)
                        {
                            app.util.AppUtils.showOkDialog(fragment.getContext(),
                                    fragment.getResources().getString(R.string.error),
                                    fragment.getResources().getString(R.string.job_error_update_on_done),
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(final DialogInterface dialog, final int which) {
                                        }
                                    });
                        }
                        else {
                            // refresh task data
                            TaskTextFragment.refreshTask(fragment);
                        }
                    }

                    // Nothing to do on success, since the view already shows the new value.
                    @Override
                    public void onSuccess() {
                    }
                });
        // Returning true marks the menu click as handled.
        return true;
    }
}
