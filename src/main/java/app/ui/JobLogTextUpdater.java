/*
 * Builds the one-line description of a job log entry and writes it into a list row. The
 * constructor captures the row holder, the log the row was bound to, and the actor and target
 * names already looked up, so that run can be posted for later. When run executes, it checks that
 * the holder still shows that log. It then picks a localized string by the log's type and fills in
 * whatever that type needs: names, job title, vehicle label, priority, progress, times or task
 * title. Last, it sets the row's title.
 */
package app.ui;

import android.content.Context;

import com.talvolia.datamodel.BWJob;
import com.talvolia.datamodel.BWJobLog;
import com.talvolia.datamodel.BWJobLogIdentityVehicle;
import com.talvolia.datamodel.BWJobLogPriority;
import com.talvolia.datamodel.BWJobLogProgress;
import com.talvolia.datamodel.BWJobLogTask;
import com.talvolia.datamodel.BWJobLogTime;

import app.core.DateFormatter;

import org.aaafoundation.fleet.R;

public class JobLogTextUpdater implements Runnable {
    public final JobLogAdapter.JobLogViewHolder holder;
    public final BWJobLog log;
    /**
     * actorName goes into every message. targetName is read only by the customer and assignee
     * cases (3 to 7), so for other types its value has no effect.
     */
    public final String actorName;
    public final String targetName;
    public final Context context;


    public JobLogTextUpdater(JobLogAdapter.JobLogViewHolder holder, BWJobLog log, String actorName, String targetName, Context context) {
        this.holder = holder;
        this.log = log;
        this.actorName = actorName;
        this.targetName = targetName;
        this.context = context;
    }

    @Override
    public void run() {
        // Rows are recycled, so by the time this task runs the holder may be bound to another log.
        // Comparing ids drops the stale text instead of overwriting the newer row, and every later
        // read goes through holder.jobLog.
        if (log.getId() != holder.jobLog.getId()) {
            return;
        }

        String message = "";

        // Cases follow the declaration order of the log types; unlisted types show an empty text
        switch(holder.jobLog.getType().ordinal()){
            // The case numbers are enum ordinals, so reordering or inserting log types shifts
            // which string each type gets. A type inserted at the front would take ordinal 0 and
            // get job_log_create, while the previous ordinal-0 type would move to
            // job_log_schedule.
            case 0:
                message = holder.resources.getString(R.string.job_log_create, actorName, holder.jobLog.getJobTitle());
                break;
            case 1:
                message = holder.resources.getString(R.string.job_log_schedule, actorName, holder.jobLog.getJobTitle());
                break;
            case 2:
                message = holder.resources.getString(R.string.job_log_view, actorName, holder.jobLog.getJobTitle());
                break;
            case 3:
                // Add strings take the target before the job title, and change strings take it
                // after; the argument order must match the placeholders in each string resource.
                message = holder.resources.getString(R.string.job_log_add_customer, actorName, targetName, holder.jobLog.getJobTitle());
                break;
            case 4:
                message = holder.resources.getString(R.string.job_log_change_customer, actorName, holder.jobLog.getJobTitle(), targetName);
                break;
            case 5:
                message = holder.resources.getString(R.string.job_log_change_assignee, actorName, holder.jobLog.getJobTitle(), targetName);
                break;
            case 6:
                message = holder.resources.getString(R.string.job_log_add_assignee, actorName, targetName, holder.jobLog.getJobTitle());
                break;
            case 7:
                message = holder.resources.getString(R.string.job_log_remove_assignee, actorName, targetName, holder.jobLog.getJobTitle());
                break;
            case 8:
                // Cases 8 and 9 cast to BWJobLogIdentityVehicle. A log with these ordinals but
                // another class throws ClassCastException, and the same rule holds for the
                // priority, progress, time and task casts below. Only the after label is shown,
                // even for a change.
                message = holder.resources.getString(R.string.job_log_add_vehicle, actorName, ((BWJobLogIdentityVehicle)holder.jobLog).getAfterLabel(), holder.jobLog.getJobTitle());
                break;
            case 9:
                message = holder.resources.getString(R.string.job_log_change_vehicle, actorName, holder.jobLog.getJobTitle(), ((BWJobLogIdentityVehicle)holder.jobLog).getAfterLabel());
                break;
            case 10:
                // Priority and progress become display text through BWJob and context, not through
                // holder.resources.
                message = holder.resources.getString(R.string.job_log_change_priority, actorName, BWJob.getPriorityString(context, ((BWJobLogPriority)holder.jobLog).getAfterPriority()), holder.jobLog.getJobTitle());
                break;
            case 11:
                message = holder.resources.getString(R.string.job_log_change_progress, actorName, BWJob.getProgressString(context, ((BWJobLogProgress)holder.jobLog).getAfterProgress()), holder.jobLog.getJobTitle());
                break;
            case 12:
                message = holder.resources.getString(R.string.job_log_add_comment, actorName, holder.jobLog.getJobTitle());
                break;
            case 13:
                message = holder.resources.getString(R.string.job_log_add_file, actorName, holder.jobLog.getJobTitle());
                break;
            case 14:
                // Add-time cases show only the after time, while the change cases 15, 17, 19, 24
                // and 26 show the before time, then the after time.
                message = holder.resources.getString(R.string.job_log_add_start_time, actorName, holder.jobLog.getJobTitle(), DateFormatter.formatDate(context, ((BWJobLogTime) holder.jobLog).getAfterTime(), null));
                break;
            case 15:
                message = holder.resources.getString(R.string.job_log_change_start_time, actorName, holder.jobLog.getJobTitle(), DateFormatter.formatDate(context, ((BWJobLogTime) holder.jobLog).getBeforeTime(), null), DateFormatter.formatDate(context, ((BWJobLogTime) holder.jobLog).getAfterTime(), null));
                break;
            case 16:
                message = holder.resources.getString(R.string.job_log_add_end_time, actorName, holder.jobLog.getJobTitle(), DateFormatter.formatDate(context, ((BWJobLogTime) holder.jobLog).getAfterTime(), null));
                break;
            case 17:
                message = holder.resources.getString(R.string.job_log_change_end_time, actorName, holder.jobLog.getJobTitle(), DateFormatter.formatDate(context, ((BWJobLogTime) holder.jobLog).getBeforeTime(), null), DateFormatter.formatDate(context, ((BWJobLogTime) holder.jobLog).getAfterTime(), null));
                break;
            case 18:
                message = holder.resources.getString(R.string.job_log_add_due_date, actorName, holder.jobLog.getJobTitle(), DateFormatter.formatDate(context, ((BWJobLogTime) holder.jobLog).getAfterTime(), null));
                break;
            case 19:
                message = holder.resources.getString(R.string.job_log_change_due_date, actorName, holder.jobLog.getJobTitle(), DateFormatter.formatDate(context, ((BWJobLogTime) holder.jobLog).getBeforeTime(), null), DateFormatter.formatDate(context, ((BWJobLogTime) holder.jobLog).getAfterTime(), null));
                break;
            case 20:
                // Task cases read the title of the task after the change, so getAfterTask must
                // return a task for these types.
                message = holder.resources.getString(R.string.job_log_add_task_value, actorName, ((BWJobLogTask) holder.jobLog).getAfterTask().getTitle(), holder.jobLog.getJobTitle());
                break;
            case 21:
                message = holder.resources.getString(R.string.job_log_change_task_value, actorName, ((BWJobLogTask) holder.jobLog).getAfterTask().getTitle(), holder.jobLog.getJobTitle());
                break;
            case 23:
                message = holder.resources.getString(R.string.job_log_add_start_time_estimate, actorName, holder.jobLog.getJobTitle(), DateFormatter.formatDate(context, ((BWJobLogTime) holder.jobLog).getAfterTime(), null));
                break;
            case 24:
                message = holder.resources.getString(R.string.job_log_change_start_time_estimate, actorName, holder.jobLog.getJobTitle(), DateFormatter.formatDate(context, ((BWJobLogTime) holder.jobLog).getBeforeTime(), null), DateFormatter.formatDate(context, ((BWJobLogTime) holder.jobLog).getAfterTime(), null));
                break;
            case 25:
                message = holder.resources.getString(R.string.job_log_add_end_time_estimate, actorName, holder.jobLog.getJobTitle(), DateFormatter.formatDate(context, ((BWJobLogTime) holder.jobLog).getAfterTime(), null));
                break;
            case 26:
                message = holder.resources.getString(R.string.job_log_change_end_time_estimate, actorName, holder.jobLog.getJobTitle(), DateFormatter.formatDate(context, ((BWJobLogTime) holder.jobLog).getBeforeTime(), null), DateFormatter.formatDate(context, ((BWJobLogTime) holder.jobLog).getAfterTime(), null));
                break;
        }

        // Types without a case reach here with an empty message, which clears whatever text the
        // recycled row showed before.
        holder.titleView.setText(message);
    }
}
