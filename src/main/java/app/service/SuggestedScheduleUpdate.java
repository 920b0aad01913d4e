/*
 * Reconciles stored suggested schedules with a freshly fetched list, on a background thread. It
 * first deletes stored schedules that the fetched list no longer backs. Then, under a lock on the
 * service's pending schedules, it rebuilds that list from the fetched schedules whose organization
 * is known, saving each one and sorting the list by organization. The listener is told of success
 * after the lock is released.
 */
package app.service;

import app.core.BackgroundExecutor;
import app.log.DiagLog;
import com.talvolia.datamodel.BWOrganization;
import com.talvolia.datamodel.BWSchedule;
import com.mivaren.context.Diag;
import com.mivaren.context.Schedule;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

public class SuggestedScheduleUpdate implements BackgroundExecutor.BackgroundTask {
    public final ArrayList schedules;
    public final GetExpectedSchedulesHandler owner;

    public SuggestedScheduleUpdate(GetExpectedSchedulesHandler handler, ArrayList schedules) {
        this.owner = handler;
        this.schedules = schedules;
    }

    @Override
    public void run() {
        // getSchedules(true) selects the stored schedules this pass checks; the same flag is
        // passed to each new BWSchedule below.
        for (BWSchedule bwSchedule : this.owner.service.database.getSchedules(true)) {
            // A stored schedule is kept only when the first fetched schedule of its organization has a known organization
            boolean found = false;
            Iterator it = this.schedules.iterator();
            while (true) {
                if (!it.hasNext()) {
                    break;
                }
                int orgId = ((Schedule) it.next()).OrgId();
                if (orgId == bwSchedule.getOrgId()) {
                    if (this.owner.service.database.getOrganization(orgId) != null) {
                        found = true;
                    }
                    break;
                }
            }
            if (!found) {
                Diag.i("OrganizationService", DiagLog.builder("Delete Suggested Schedule for Org: ").append(bwSchedule.getOrgId()).toString());
                // For example, with fetched orgs 3 and 7, a stored schedule for org 9 finds no
                // match and is deleted here.
                this.owner.service.database.writeTransaction(new ScheduleDeleteTask(this.owner.service.database, bwSchedule));
            }
        }
        // Holding the lock for the clear, refill and sort keeps those steps together for any code
        // that locks the same list.
        synchronized (this.owner.service.pendingSchedules) {
            this.owner.service.pendingSchedules.clear();
            Iterator it2 = this.schedules.iterator();
            while (true) {
                if (!it2.hasNext()) {
                    break;
                }
                Schedule schedule = (Schedule) it2.next();
                int orgId2 = schedule.OrgId();
                BWOrganization organization = this.owner.service.database.getOrganization(orgId2);
                if (organization == null) {
                    // A schedule whose organization is unknown is neither saved nor made pending.
                    Diag.i("OrganizationService", "Can't add Suggested Schedule for Org:" + orgId2 + " org not found");
                } else {
                    Diag.i("OrganizationService", "Add Suggested Schedule for Org: " + orgId2);
                    BWSchedule bwSchedule2 = new BWSchedule(schedule, true, BWSchedule.ScheduleStateEnum.SCHEDULE_STATE_USE_WORK_HOURS);
                    bwSchedule2.setBwOrganisation(organization);
                    this.owner.service.database.writeTransaction(new ScheduleSaveTask(this.owner.service.database, bwSchedule2, 1));
                    // Duplicates are not filtered, so two fetched schedules for one org both
                    // become pending.
                    this.owner.service.pendingSchedules.add(bwSchedule2);
                }
            }
            // The sort runs after all additions, so the list ends ordered by organization.
            Collections.sort(this.owner.service.pendingSchedules, BWSchedule.COMPARATOR_SCHEDULE_BY_ORG);
        }
        // Success is reported even when some schedules were skipped or deleted.
        OrganizationService.VoidCallback voidCallback = this.owner.listener;
        if (voidCallback != null) {
            voidCallback.onSuccess();
        }
    }
}
