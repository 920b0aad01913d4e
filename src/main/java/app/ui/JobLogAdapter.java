/*
 * Feeds a RecyclerView with job log entries, one row per BWJobLog. ListAdapter diffs submitted
 * lists with DIFF_CALLBACK. onCreateViewHolder inflates a row, and the holder constructor looks up
 * its views, fonts and services once and attaches a click listener. onBindViewHolder fills the
 * time text, clickability and type icon. It then builds a map from identity ids to private keys
 * and passes it to the organization service together with a JobLogNameResolver made for this row.
 * The holder's jobLog and keysByIdentity are reset on every bind because holders are recycled
 * between rows.
 */
package app.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.core.TypefaceCache;
import app.service.JobManager;
import app.service.OrganizationService;
import app.service.ServiceFactory;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;

import com.talvolia.datamodel.BWJobLog;
import com.talvolia.datamodel.BWJobLogIdentityHuman;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.aaafoundation.fleet.R;

public class JobLogAdapter extends ListAdapter {

    /**
     * Both checks compare ids only, so a log whose id is unchanged counts as the same item with
     * the same contents and its row is not rebound.
     */
    private static final DiffUtil.ItemCallback<BWJobLog> DIFF_CALLBACK = new DiffUtil.ItemCallback<BWJobLog>() {
        @Override
        public boolean areItemsTheSame(@NonNull BWJobLog oldItem, @NonNull BWJobLog newItem) {
            return oldItem.getId() == newItem.getId();
        }

        @Override
        public boolean areContentsTheSame(@NonNull BWJobLog oldItem, @NonNull BWJobLog newItem) {
            return oldItem.getId() == newItem.getId();
        }
    };

    public JobLogAdapter() {
        super(DIFF_CALLBACK);
    }

    /**
     * Holds one row's views and per-row state; the holder itself is passed to JobOpenListener, so
     * that listener has access to whatever jobLog the latest bind stored.
     */
    public static class JobLogViewHolder extends RecyclerView.ViewHolder {

        View itemView;
        ImageView iconView;
        TextView titleView;
        TextView textView;
        ImageView disclosureView;

        BWJobLog jobLog;
        Context context;
        Resources resources;
        OrganizationService repository;
        Map<Long, List<String>> keysByIdentity;

        JobLogViewHolder(
                @NonNull View v
        ) {
            super(v);

            // The application context outlives the row view, so it is the one kept for later
            // drawable and service lookups.
            context = v.getContext().getApplicationContext();
            resources = v.getResources();
            // Both services come from the application-wide ServiceFactory by numeric key; only the
            // organization service is kept on the holder.
            repository = (OrganizationService) ServiceFactory.getInstance(context)
                    .getService(2);
            JobManager manager = (JobManager) ServiceFactory.getInstance(context)
                    .getService(31);

            itemView = v;
            iconView = itemView.findViewById(R.id.iv_icon);
            titleView = itemView.findViewById(R.id.tv_title);
            textView = itemView.findViewById(R.id.tv_text);
            disclosureView = itemView.findViewById(R.id.iv_disclosure);

            // Sized for two entries because each bind puts at most two: the signer and one other
            // identity.
            keysByIdentity = new HashMap<>(2);

            Typeface regular = TypefaceCache.loadTypeface(
                    v.getContext(), "fonts/Lato-Regular.ttf");
            Typeface bold = TypefaceCache.loadTypeface(
                    v.getContext(), "fonts/Lato-Bold.ttf");
            titleView.setTypeface(bold);
            textView.setTypeface(regular);

            // One listener per holder, created once; it is given the holder rather than a log, so
            // the same listener serves every log this holder is later bound to.
            itemView.setOnClickListener(new JobOpenListener(this));

        }

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.job_log_item, null);
        return new JobLogViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        JobLogViewHolder h = (JobLogViewHolder) holder;
        // The raw ListAdapter returns Object, hence the cast to BWJobLog.
        BWJobLog job = (BWJobLog) getItem(position);
        h.jobLog = job;

        // Clearing the title keeps a recycled row from showing the previous entry's title text.
        h.titleView.setText(null);
        h.textView.setText(job.getTimeString(h.context));

        // Readable logs get the disclosure arrow, clicks and a pressable background; others lose
        // clicks and use plain white, with INVISIBLE keeping the arrow's space so rows line up.
        if (job.isReadable(h.context)) {
            h.disclosureView.setVisibility(View.VISIBLE);
            h.itemView.setClickable(true);
            h.itemView.setBackground(
                    ContextCompat.getDrawable(h.context, R.drawable.clickable_white_gray));
        } else {
            h.disclosureView.setVisibility(View.INVISIBLE);
            h.itemView.setClickable(false);
            h.itemView.setBackground(
                    ContextCompat.getDrawable(h.context, R.color.white));
        }

        final List<String> privateKeys = new ArrayList<>();
        long otherIdentityId = 0L;
        int iconResId = 0;

        // icon per log type; some types also name another identity whose keys are needed
        switch (job.getType().ordinal()) {
            case 0: {
                iconResId = R.drawable.ic_job_log_create;
                break;
            }
            case 1: {
                iconResId = R.drawable.ic_job_log_schedule;
                break;
            }
            case 2: {
                iconResId = R.drawable.ic_job_log_view;
                break;
            }
            // Ordinals 3 to 6 cast the log to BWJobLogIdentityHuman and use the identity after the
            // change with its keys; ordinal 7 uses the identity before the change, so a removed
            // assignee is still looked up.
            case 3: {
                iconResId = R.drawable.ic_job_log_add_customer;
                otherIdentityId = ((BWJobLogIdentityHuman) job).getAfterId();
                privateKeys.addAll(((BWJobLogIdentityHuman) job).getAfterPrivateKeys());
                break;
            }
            case 4: {
                iconResId = R.drawable.ic_job_log_change_customer;
                otherIdentityId = ((BWJobLogIdentityHuman) job).getAfterId();
                privateKeys.addAll(((BWJobLogIdentityHuman) job).getAfterPrivateKeys());
                break;
            }
            case 5: {
                iconResId = R.drawable.ic_job_log_change_assignee;
                otherIdentityId = ((BWJobLogIdentityHuman) job).getAfterId();
                privateKeys.addAll(((BWJobLogIdentityHuman) job).getAfterPrivateKeys());
                break;
            }
            case 6: {
                iconResId = R.drawable.ic_job_log_add_assignee;
                otherIdentityId = ((BWJobLogIdentityHuman) job).getAfterId();
                privateKeys.addAll(((BWJobLogIdentityHuman) job).getAfterPrivateKeys());
                break;
            }
            case 7: {
                iconResId = R.drawable.ic_job_log_remove_assignee;
                otherIdentityId = ((BWJobLogIdentityHuman) job).getBeforeId();
                privateKeys.addAll(((BWJobLogIdentityHuman) job).getBeforePrivateKeys());
                break;
            }
            case 8: {
                iconResId = R.drawable.ic_job_log_add_vehicle;
                break;
            }
            case 9: {
                iconResId = R.drawable.ic_job_log_change_vehicule;
                break;
            }
            case 10: {
                iconResId = R.drawable.ic_job_log_change_priority;
                break;
            }
            case 11: {
                iconResId = R.drawable.ic_job_log_change_progress;
                break;
            }
            case 12: {
                iconResId = R.drawable.ic_job_log_add_comment;
                break;
            }
            case 13: {
                iconResId = R.drawable.ic_job_log_add_file;
                break;
            }
            case 14: {
                iconResId = R.drawable.ic_job_log_add_start_time;
                break;
            }
            case 15: {
                iconResId = R.drawable.ic_job_log_change_start_time;
                break;
            }
            case 16: {
                iconResId = R.drawable.ic_job_log_add_end_time;
                break;
            }
            case 17: {
                iconResId = R.drawable.ic_job_log_change_end_time;
                break;
            }
            case 18: {
                iconResId = R.drawable.ic_job_log_add_due_date;
                break;
            }
            case 19: {
                iconResId = R.drawable.ic_job_log_change_due_date;
                break;
            }
            case 20: {
                iconResId = R.drawable.ic_job_log_add_task_value;
                break;
            }
            case 21: {
                iconResId = R.drawable.ic_job_log_change_task_value;
                break;
            }
            case 23: {
                iconResId = R.drawable.ic_job_log_add_start_time_estimate;
                break;
            }
            case 24: {
                iconResId = R.drawable.ic_job_log_change_start_time_estimate;
                break;
            }
            case 25: {
                iconResId = R.drawable.ic_job_log_add_end_time_estimate;
                break;
            }
            case 26: {
                iconResId = R.drawable.ic_job_log_change_end_time_estimate;
                break;
            }
            // Ordinals without a case keep iconResId 0, which leads to a null drawable below.
            default:
                break;
        }

        // Setting null clears any icon left from the row's previous use.
        Drawable icon = iconResId != 0 ? ContextCompat.getDrawable(h.context, iconResId) : null;
        h.iconView.setImageDrawable(icon);

        // The reused map is emptied first so keys from the row's previous log never reach this
        // lookup.
        h.keysByIdentity.clear();
        h.keysByIdentity.put(job.getSignedIdentityId(), job.getSignedInPrivateKeys());
        // An id of 0 or less means no other identity, which leaves the signer as the only entry.
        // An id equal to the signer's replaces the signer's keys: ids 7 and 7 give one entry
        // holding the log's after or before keys.
        if (otherIdentityId > 0L) {
            h.keysByIdentity.put(otherIdentityId, privateKeys);
        }

        int id = job.getId();
        h.repository.fetchPersonalInfos(
                h.keysByIdentity,
                new JobLogNameResolver(h, id, otherIdentityId));

    }

}
