/*
 * Receives the personal-info lookup for a job's assignees and rebuilds that job row's chips on the
 * UI thread. List rows are recycled, so the chips are replaced only when the holder still shows
 * the same job. Each chip is built from an assignee id that has both an info entry and a matching
 * identity, and is tagged with that identity.
 */
package app.ui;

import android.app.Activity;
import android.util.LongSparseArray;
import android.view.LayoutInflater;

import com.talvolia.datamodel.BWHumanIdentity;
import com.talvolia.datamodel.BWJob;
import com.talvolia.datamodel.BWPersonalInfo;
import com.google.android.material.chip.Chip;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.aaafoundation.fleet.R;

import app.fleet.ui.BaseTtActivity;
import app.service.OrganizationService;

public class IdentityChipsLoader implements OrganizationService.PersonalInfoMapCallback {
    public final JobListAdapter host;
    public final BWJob job;
    public final Map infoById;
    public final List identities;
    public final JobListAdapter.ViewHolder holder;

    public IdentityChipsLoader(JobListAdapter h, BWJob j,
                               JobListAdapter.ViewHolder vh,
                               Map m, List l) {
        host = h;
        job = j;
        holder = vh;
        infoById = m;
        identities = l;
    }
    /**
     * A failed lookup leaves the row's current chips unchanged.
     */
    @Override
    public void onFailure(@SuppressWarnings("unused") String msg) {}

    @Override
    public void onResult(final LongSparseArray<BWPersonalInfo> map) {
        BaseTtActivity activity = host.activityRef.get();
        if(activity == null) return;
        activity.runIfAlive(new Runnable() {
                @Override
                public void run() {
                    // The activity is read again because it may be gone by the time the posted
                    // task runs.
                    final Activity a = host.activityRef.get();
                    if(a == null) return;
                    // The holder may have been rebound to another job while the lookup ran;
                    // comparing ids keeps stale chips off the wrong row.
                    if(job.getId() == holder.job.getId()) {
                        holder.assigneeChips.removeAllViews();
                        LayoutInflater iflater = a.getLayoutInflater();
                        // Ids come from infoById rather than from the callback map, so any id that
                        // the lookup did not return is skipped.
                        Set<Long> ids = infoById.keySet();
                        for(long id : ids) {
                            BWPersonalInfo info = map.get(id);
                            if(info == null) continue;
                            BWHumanIdentity ident = null;
                            // identities holds BWHumanIdentity entries, matched by id with a
                            // linear scan for each id.
                            for(Object o : identities) {
                                BWHumanIdentity i = (BWHumanIdentity)o;
                                if (i.getId() == id) {
                                    ident = i; break;
                                }
                            }
                            if(ident == null) return;
							Chip c = (Chip)
                                iflater.inflate(R.layout.identity_chip,
                                                null,false);
                            c.setText(info.getNameString(a));
                            c.setTag(ident);
                            holder.assigneeChips.addView(c);
                        }
                        // Resets the chip row's scroll so the first chip is visible after the
                        // rebuild.
                        holder.tagScroll.scrollTo(0, 0);
                    }
                }});
    }
}
