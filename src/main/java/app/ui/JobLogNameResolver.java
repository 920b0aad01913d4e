/*
 * Receives the looked-up personal info for a job log row. If the row still shows the same log, it
 * builds the signer's name and, for a row with exactly two identities, the other party's name. It
 * then hands both to JobLogTextUpdater through the activity's runIfAlive.
 */
package app.ui;

import android.content.Context;
import android.util.LongSparseArray;

import app.fleet.ui.BaseTtActivity;
import app.service.OrganizationService;

import com.talvolia.datamodel.BWJobLog;
import com.talvolia.datamodel.BWPersonalInfo;

public class JobLogNameResolver implements OrganizationService.PersonalInfoMapCallback {
    public final JobLogAdapter.JobLogViewHolder holder;
    public final int logId;
    public final long otherId;

    public JobLogNameResolver(JobLogAdapter.JobLogViewHolder holder, int logId, long otherId) {
        this.holder = holder;
        this.logId = logId;
        this.otherId = otherId;
    }

    @Override
    public void onResult(LongSparseArray<BWPersonalInfo> result) {
        final BWJobLog jobLog = holder.jobLog;
        // The view holder may have been rebound to another log while the lookup ran, so a
        // mismatched id drops the result.
        if (logId != jobLog.getId()) {
            return;
        }

        BWPersonalInfo signee = result.get(jobLog.getSignedIdentityId());
        final String signeeName = signee.getNameString(holder.context);
        String otherName = "";
        if (holder.keysByIdentity.size() == 2) {
            BWPersonalInfo otherPerson = result.get(otherId);
            otherName = otherPerson.getNameString(holder.context);
        }

        final String finalOtherName = otherName;
        final JobLogAdapter.JobLogViewHolder holder = this.holder;
        final Context context = holder.itemView.getContext();

        // Only a BaseTtActivity context gets the update; any other context drops it.
        if (context instanceof BaseTtActivity) {
            BaseTtActivity activity = (BaseTtActivity) context;
            activity.runIfAlive(new JobLogTextUpdater(holder, jobLog, signeeName, finalOtherName, context));
        }
    }

    @Override
    public void onFailure(String errorMessage) {
    }
}
