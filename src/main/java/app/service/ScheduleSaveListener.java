/*
 * Background task that saves one schedule locally and then on the server. It writes the schedule
 * through writeTransaction with 0 as ScheduleSaveTask's third argument and sends it with
 * FleetManager.SetSchedule. Only on server success is it saved again through saveSchedule, which
 * passes 1.
 */
package app.service;

import app.core.BackgroundExecutor;

import com.talvolia.datamodel.BWSchedule;
import com.mivaren.context.CompletionListener;
import com.mivaren.context.Diag;
import com.mivaren.context.FleetManager;

public class ScheduleSaveListener implements BackgroundExecutor.BackgroundTask {
    public final OrganizationService service;
    public final BWSchedule schedule;

    @Override
    public void run() {
        int i = 0;
        if (!this.schedule.getSuggested()) {
            // Non-suggested schedules also replace the in-memory entry, under a lock on the list
            // itself. Only the first entry with the same org id is swapped, and if none matches
            // nothing is added, though the broadcast still goes out.
            synchronized (this.service.schedules) {
                while (i < this.service.schedules.size()) {
                    if (((BWSchedule) this.service.schedules.get(i)).getOrgId() == this.schedule.getOrgId()) {
                        this.service.schedules.set(i, this.schedule);
                        break;
                    }
                    i++;
                }
            }
            OrganizationService.broadcastUpdate(this.service);
        }
        this.service.database.writeTransaction(new ScheduleSaveTask(this.service.database, this.schedule, 0));
        Diag.d("OrganizationService", "SetSchedule...");
        FleetManager.SetSchedule(this.schedule.schedule(), new CompletionListener() {
            @Override
            public void OnFail(int errorCode, String description) {
                Diag.d("OrganizationService", "SetSchedule KO");
            }

            @Override
            public void OnSuccess() {
                Diag.d("OrganizationService", "SetSchedule OK");
                ScheduleSaveListener.this.service.database.saveSchedule(ScheduleSaveListener.this.schedule);
            }
        });
    }

    public ScheduleSaveListener(OrganizationService service, BWSchedule schedule) {
        this.service = service;
        this.schedule = schedule;
    }
}
