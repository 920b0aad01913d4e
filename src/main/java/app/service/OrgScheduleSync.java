/*
 * Background task that brings the stored schedules in line with a freshly received schedule list,
 * then asks for the expected schedules. First it deletes each stored schedule whose organization
 * has no incoming schedule or is missing from the database. Then, holding the lock on the
 * organization service's shared schedule list, it rebuilds that list from the incoming schedules
 * and saves each one. It sorts the list by organization and broadcasts the update before releasing
 * the lock. Finally it requests the expected schedules, passing on the original callback.
 */
package app.service;

import app.core.BackgroundExecutor;
import app.log.DiagLog;
import com.talvolia.datamodel.BWOrganization;
import com.talvolia.datamodel.BWSchedule;
import com.mivaren.context.Diag;
import com.mivaren.context.FleetManager;
import com.mivaren.context.Schedule;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Objects;

public class OrgScheduleSync implements BackgroundExecutor.BackgroundTask {
    public final SchedulesHandler owner;
    public final ArrayList schedules;

    public OrgScheduleSync(SchedulesHandler schedulesHandler, ArrayList arrayList) {
        this.owner = schedulesHandler;
        this.schedules = arrayList;
    }

    public void run() {
        // For example, with stored orgs 1 and 2 and incoming orgs 1 and 3, the stored schedule of
        // org 2 is deleted, while org 1's is kept if org 1 exists.
        for (BWSchedule bwSchedule : this.owner.owner.outer.database.getSchedules(false)) {
            boolean z = false;
            Iterator it = this.schedules.iterator();
            while (it.hasNext()) {
                Schedule schedule = (Schedule) it.next();
                int OrgId = schedule.OrgId();
                if (OrgId != bwSchedule.getOrgId()) {
                    continue;
                }
                // the first incoming schedule of the same organization decides whether the stored one is kept
                z = this.owner.owner.outer.database.getOrganization(OrgId) != null;
                break;
            }
            if (!z) {
                Diag.i("OrganizationService", DiagLog.startBuilder("Delete Schedule for Org: ").append(bwSchedule.getOrgId()).toString());
                DatabaseService database = this.owner.owner.outer.database;
                database.writeTransaction(new ScheduleDeleteTask(database, bwSchedule));
            }
        }
        // Clearing, adding, sorting and broadcasting all happen inside this block, so code that
        // locks the same list never sees it half rebuilt.
        synchronized (this.owner.owner.outer.schedules) {
            this.owner.owner.outer.schedules.clear();
            Iterator it2 = this.schedules.iterator();
            while (it2.hasNext()) {
                Schedule schedule2 = (Schedule) it2.next();
                int OrgId2 = schedule2.OrgId();
                BWOrganization BWOrganisation = this.owner.owner.outer.database.getOrganization(OrgId2);
                // An incoming schedule whose organization is missing is logged and is neither
                // saved nor listed.
                if (BWOrganisation == null) {
                    Diag.i("OrganizationService", "Can't add Schedule for Org:" + OrgId2 + " org not found");
                } else {
                    Diag.i("OrganizationService", "Add Schedule for Org: " + OrgId2);
                    // The state defaults to use-work-hours and is replaced by the state string
                    // kept for this org id, if there is one.
                    BWSchedule.ScheduleStateEnum SCHEDULE_STATE_USE_WORK_HOURS = BWSchedule.ScheduleStateEnum.SCHEDULE_STATE_USE_WORK_HOURS;
                    String str = (String) this.owner.schedules.get(OrgId2);
                    if (str != null) {
                        SCHEDULE_STATE_USE_WORK_HOURS = BWSchedule.ScheduleStateEnum.FromString(str);
                    }
                    BWSchedule tTSchedule = new BWSchedule(schedule2, false, SCHEDULE_STATE_USE_WORK_HOURS);
                    tTSchedule.setBwOrganisation(BWOrganisation);
                    DatabaseService database = this.owner.owner.outer.database;
                    database.writeTransaction(new ScheduleSaveTask(database, tTSchedule, 1));
                    this.owner.owner.outer.schedules.add(tTSchedule);
                }
            }
            Collections.sort(this.owner.owner.outer.schedules, BWSchedule.COMPARATOR_SCHEDULE_BY_ORG);
            OrganizationService.broadcastUpdate(this.owner.owner.outer);
        }
        OrganizationService organizationService = this.owner.owner.outer;
        OrganizationService.VoidCallback callback = this.owner.owner.callback;
        Objects.requireNonNull(organizationService);
        FleetManager.GetExpectedSchedules(new GetExpectedSchedulesHandler(organizationService, callback));
    }
}
