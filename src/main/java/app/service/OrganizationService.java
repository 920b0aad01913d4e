/*
 * Keeps in-memory lists of organizations and schedules loaded through FleetManager, and derives
 * from the schedules whether the user is on duty now and when that next changes. Refreshes chain
 * asynchronous calls: organizations first, then groups or schedule overrides, each step starting
 * only after the one before succeeds, and the first failure goes to the caller with a step-coded
 * message. Raw query results are handed to background tasks, which receive the handler and so
 * reach the service and the caller's callback. Each list is guarded by synchronizing on the list
 * itself. Two timestamps throttle repeated group and override refreshes.
 */
package app.service;

import android.content.Intent;
import android.util.LongSparseArray;
import android.util.SparseArray;

import app.core.BackgroundExecutor;
import app.core.UserSession;

import app.log.DiagLog;

import com.talvolia.datamodel.BWOrganization;
import com.talvolia.datamodel.BWPersonalInfo;
import com.talvolia.datamodel.BWPhone;
import com.talvolia.datamodel.BWSchedule;
import com.mivaren.context.CompletionListener;
import com.mivaren.context.Diag;
import com.mivaren.context.FleetManager;
import com.mivaren.context.IdentityPersonal;
import com.mivaren.context.QueryHandler;
import com.mivaren.context.ScheduleOverride;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrganizationService implements AppService {
    /**
     * Used by broadcastUpdate to send the schedule-update intent within the app.
     */
    public androidx.localbroadcastmanager.content.LocalBroadcastManager broadcaster;
    public DatabaseService database;
    public UserSession taskRunner;
    public ScoreReportService reportStore;

    /**
     * Epoch milliseconds of the last fully successful refreshOverrides; 0 means never, so the next
     * call always fetches. clearCache resets it.
     */
    public long lastOverrideFetchTime = 0;
    /**
     * Set only when both fetches in refreshGroups succeed, so a failed refresh is retried on the
     * next call.
     */
    public long lastGroupFetchTime = 0;

    /**
     * Each list is its own lock; code that reads or changes a list must hold that list's monitor.
     */
    public final ArrayList<BWSchedule> schedules = new ArrayList<>();
    public final ArrayList<BWSchedule> pendingSchedules = new ArrayList<>();
    public final ArrayList<BWOrganization> organizations = new ArrayList<>();

    /**
     * onDuty and nextDutySwitch are written only by updateDutyState while holding the schedules
     * lock; nextDutySwitch is 0 when no upcoming switch was found.
     */
    public boolean onDuty = false;
    public long nextDutySwitch = 0;

    /**
     * Returns a copy made under the lock, so callers can iterate it freely, but it does not
     * reflect later changes.
     */
    public ArrayList<BWOrganization> getOrganizations() {
        synchronized (organizations) {
            return new ArrayList<>(organizations);
        }
    }

    public ArrayList<BWSchedule> getSchedules() {
        synchronized (schedules) {
            return new ArrayList<>(schedules);
        }
    }

    public boolean isOnDuty() {
        return onDuty;
    }

    public boolean hasOrganizations() {
        synchronized (organizations) {
            return !organizations.isEmpty();
        }
    }

    public boolean hasSchedules() {
        synchronized (schedules) {
            return !schedules.isEmpty();
        }
    }

    /**
     * True if no schedules are loaded, or if at least one schedule's isOnDutyTrip accepts the span
     * [start, end].
     */
    public boolean isOnDutyBetween(long start, long end) {
        synchronized (schedules) {
            // With no schedules there is nothing to limit duty, so every span counts as on duty;
            // updateDutyState relies on the same rule.
            if (schedules.size() == 0)
                return true;
            for (BWSchedule schedule : schedules) {
                if (schedule.isOnDutyTrip(start, end))
                    return true;
            }
        }
        return false;
    }


    /**
     * Fetches organizations, then groups, then schedule overrides.
     */
    public void refreshAll(final CompletionListener caller) {
        // Unlike refreshGroups and refreshOverrides this has no throttle and does not update
        // either fetch timestamp.
        fetchOrganizations(new RefreshCallback(this, caller));
    }

    /**
     * First link of the refreshAll chain; each link holds the one before, so the last link can
     * reach the caller's listener through parent.refresh.listener.
     */
    public static class RefreshCallback implements VoidCallback {
        final OrganizationService service;
        final CompletionListener listener;

        public RefreshCallback(OrganizationService service, CompletionListener listener) {
            this.service = service;
            this.listener = listener;
        }

        @Override
        public void onSuccess() {
            service.fetchGroups(new RefreshOverridesCallback(this));
        }

        @Override
        public void onFailure(String text) {
            // The code passed to OnFail is always 0 here; the step that failed is identified only
            // by the prefix in text, such as "10/" from fetchOrganizations.
            if (listener != null)
                listener.OnFail(0, text);
        }

        /**
         * Second link: runs after groups are saved and starts the override fetch.
         */
        private static class RefreshOverridesCallback implements VoidCallback {
            final RefreshCallback refresh;

            RefreshOverridesCallback(RefreshCallback refresh) {
                this.refresh = refresh;
            }

            @Override
            public void onSuccess() {
                refresh.service.fetchScheduleOverrides(new ForwardCallback(this));
            }

            @Override
            public void onFailure(String text) {
                if (refresh.listener != null)
                    refresh.listener.OnFail(0, text);
            }

            /**
             * Last link: success here is the only path on which refreshAll reports OnSuccess.
             */
            private static class ForwardCallback implements VoidCallback {
                final RefreshOverridesCallback parent;

                ForwardCallback(RefreshOverridesCallback parent) {
                    this.parent = parent;
                }

                @Override
                public void onSuccess() {
                    if (parent.refresh.listener != null)
                        parent.refresh.listener.OnSuccess();
                }

                @Override
                public void onFailure(String text) {
                    if (parent.refresh.listener != null)
                        parent.refresh.listener.OnFail(0, text);
                }
            }
        }
    }

    public void refreshGroups(final VoidCallback caller) {
        // 300000 ms is five minutes. Example: last success at time T and a call at T + 120000
        // gives 120000 < 300000, so the caller gets onSuccess at once without any network call.
        if (System.currentTimeMillis() - lastGroupFetchTime < 300000L) {
            if (caller != null) {
                caller.onSuccess();
            }
            return;
        }
        fetchOrganizations(new VoidCallback() {
            @Override
            public void onFailure(String text) {
                if (caller != null) {
                    caller.onFailure(text);
                }
            }

            @Override
            public void onSuccess() {
                fetchGroups(new VoidCallback() {
                    @Override
                    public void onFailure(String text) {
                        if (caller != null) {
                            caller.onFailure(text);
                        }
                    }

                    @Override
                    public void onSuccess() {
                        // Stamped only after both steps succeed.
                        lastGroupFetchTime = System.currentTimeMillis();

                        if (caller != null) {
                            caller.onSuccess();
                        }
                    }
                });
            }
        });
    }

    public void refreshOverrides(final VoidCallback caller, boolean useDayMillis) {
        long now = System.currentTimeMillis();
        // Chooses a one-day (86400000 ms) or five-minute (300000 ms) minimum gap between override
        // fetches.
        long interval = (useDayMillis ? 86400000L : 300000L);

        if ((now - lastOverrideFetchTime < interval)) {
            if (caller != null) {
                caller.onSuccess();
            }
            return;
        }
        fetchOrganizations(new VoidCallback() {
            @Override
            public void onFailure(String text) {
                if (caller != null) {
                    caller.onFailure(text);
                }
            }
            @Override
            public void onSuccess() {
                fetchScheduleOverrides(new VoidCallback() {
                    @Override
                    public void onFailure(String text) {
                        if (caller != null) {
                            caller.onFailure(text);
                        }
                    }

                    @Override
                    public void onSuccess() {
                        lastOverrideFetchTime = System.currentTimeMillis();

                        if (caller != null) {
                            caller.onSuccess();
                        }
                    }
                });
            }
        });
    }

    public void fetchScheduleOverrides(final VoidCallback caller) {
        FleetManager.GetScheduleOverrides(new Ref(this, caller) {
            @Override
            public void OnFail(int code, String msg) {
                DiagLog.log("GetScheduleOverrides KO:", msg, "OrganizationService");

                if (caller != null)
                    caller.onFailure("12-" + code);
            }

            @Override
            public void Result(Object resultObj) {
                ArrayList<ScheduleOverride> overrides = (ArrayList<ScheduleOverride>) resultObj;
                // Maps organization id to the override type; a later override for the same
                // organization replaces an earlier one.
                final SparseArray<String> overrideMap = new SparseArray<>();

                for (ScheduleOverride override : overrides) {
                    int orgId = override.OrgId();
                    String group = override.Type();
                    // Overrides with a null or empty type are left out of the map.
                    if (group != null && !group.isEmpty()) {
                        overrideMap.put(orgId, group);
                    }
                }

                // The caller is not notified here; this handler, carrying the service and
                // callback, is passed on with the map so the schedules step can finish the chain.
                FleetManager.GetSchedules(new SchedulesHandler(this, overrideMap));
            }
        });
    }

    public void fetchOrganizations(final VoidCallback caller) {
        FleetManager.QueryOrgs(new FetchTask(this, caller) {
            @Override
            public void OnFail(int code, String msg) {
                DiagLog.log("QueryOrgs KO:", msg, "OrganizationService");

                if (caller != null)
                    caller.onFailure("10/" + code);
            }

            @Override
            public void Result(Object resultObj) {
                ArrayList orgs = (ArrayList) resultObj;

                Diag.i("OrganizationService", DiagLog.builder("QueryOrgs OK: ").append(orgs.size()).append(" organizations").toString());

                // Sync runs off the callback thread; the caller's callback is reached through this
                // handler by that task, not from here.
                BackgroundExecutor.execute(new OrganizationSyncCallback(this, orgs));
            }
        });
    }

    public void fetchGroups(final VoidCallback caller) {
        FleetManager.QueryGroups(new FetchGroupsCallback(this, caller) {
            @Override
            public void OnFail(int code, String msg) {
                DiagLog.log("getQueryGroup KO:", msg, "OrganizationService");

                if (caller != null)
                    caller.onFailure("11-" + code);
            }

            @Override
            public void Result(Object resultObj) {
                ArrayList groups = (ArrayList) resultObj;
                Diag.i("OrganizationService", DiagLog.builder("queryGroup OK: ").append(groups.size()).append(" groups").toString());

                // As with organizations, completion is left to the background task, which receives
                // this handler and its callback.
                BackgroundExecutor.execute(new SaveGroupsTask(this, groups));
            }
        });
    }

    /**
     * A missing phone or empty number means nothing to delete and counts as success; on those two
     * paths callback is invoked without a null check, so it must be non-null.
     */
    public void deleteIdentityPhone(BWPhone phone, VoidCallback callback) {
        if (phone == null) {
            callback.onSuccess();
            return;
        }
        String phoneNumber = phone.getPhone();
        if(phoneNumber==null || phoneNumber.isEmpty()) {
            callback.onSuccess();
            return;
        }

        FleetManager.DeleteMyIdentityPhone(phoneNumber, new CompletionListener() {
            @Override
            public void OnFail(int id, String msg) {
                if (callback != null)
                    callback.onFailure(msg);
            }

            @Override
            public void OnSuccess() {
                if (callback != null)
                    callback.onSuccess();
            }
        });
    }

    public void fetchPersonalInfo(long id, List<String> types, final PersonalInfoCallback callback) {
        HashMap<Long, List<String>> map = new HashMap<>();
        // Wraps the single id in a one-entry map because GetPersonalInfo takes a map of ids to
        // requested types.
        map.put(Long.valueOf(id), types);

        FleetManager.GetPersonalInfo(map, new QueryHandler() {
            @Override
            public void OnFail(int unused, String s) {
                if (callback != null)
                    callback.onFailure(s);
            }

            @Override
            public void Result(Object resultObj) {
                ArrayList<IdentityPersonal> personalInfos = (ArrayList<IdentityPersonal>) resultObj;
                if (callback != null) {
                    // Only the first returned record is used; a null or empty result is reported
                    // as a failure with empty text.
                    if (personalInfos != null && personalInfos.size() > 0) {
                        callback.onResult(new BWPersonalInfo((IdentityPersonal)personalInfos.get(0)));
                    } else {
                        callback.onFailure("");
                    }
                }
            }
        });
    }

    public void fetchPersonalInfos(Map<Long, List<String>> info, final PersonalInfoMapCallback callback){
        FleetManager.GetPersonalInfo(info, new QueryHandler() {
            @Override
            public void OnFail(int i, String s) {
                if (callback != null)
                    callback.onFailure(s);
            }

            @Override
            public void Result(Object resultObj) {

                ArrayList<IdentityPersonal> personalArray = (ArrayList<IdentityPersonal>) resultObj;
                LongSparseArray<BWPersonalInfo> pinfos = new LongSparseArray<BWPersonalInfo>();
                for (IdentityPersonal i : personalArray ) {
                    BWPersonalInfo bwPersonalInfo = new BWPersonalInfo(i);
                    // Keyed by the id read from the converted record, so two records with the same
                    // id leave only the later one.
                    pinfos.put(bwPersonalInfo.getId(), bwPersonalInfo);
                }
                if (callback != null) {
                    callback.onResult(pinfos);
                }

            }
        });
    }

    /**
     * Each list is cleared under its own lock; onDuty and nextDutySwitch keep their values until
     * updateDutyState runs again.
     */
    public void clearCache() {
        synchronized (schedules) {
            schedules.clear();
        }
        synchronized (pendingSchedules) {
            pendingSchedules.clear();
        }
        synchronized (organizations) {
            organizations.clear();
        }
        // Zeroing the timestamps makes the next refreshGroups and refreshOverrides fetch instead
        // of returning early.
        lastOverrideFetchTime = 0;
        lastGroupFetchTime = 0;
    }

    /**
     * Does nothing for a null or suggested schedule, an unchanged state, or an organization the
     * database does not know.
     */
    public void updateScheduleState(BWSchedule schedule, BWSchedule.ScheduleStateEnum newState) {
        if (schedule == null || schedule.getSuggested())
            return;

        if (newState == schedule.getState())
            return;

        BWOrganization organization = database.getOrganization(schedule.getOrgId());
        if (organization == null)
            return;

        // The new state is set on the calling thread before the background work, so readers
        // holding this object see it at once.
        schedule.setState(newState);

        BackgroundExecutor.execute(new OverrideTask(this, schedule, newState, organization));
    }

    /**
     * Recomputes onDuty and nextDutySwitch from the schedules and returns true only if either
     * changed. With no schedules the result is on duty with no switch time (0). If a schedule that
     * is on duty now is in the forced on-duty state, duty is forced and no switch time is sought.
     */
    public boolean updateDutyState() {
        long newDutySwitch = 0;
        boolean newOnDuty = false;

        synchronized (schedules) {
            // Local variable that shadows the field; it starts true only when the list is empty,
            // matching isOnDutyBetween.
            boolean onDuty = schedules.isEmpty();
            for (BWSchedule schedule : schedules) {
                if (schedule.isOnDutyNow()) {
                    onDuty = true;
                    // Reassigned for every schedule on duty now, so the last such schedule in list
                    // order decides whether duty is forced.
                    newOnDuty = (schedule.getState() == BWSchedule.ScheduleStateEnum.SCHEDULE_STATE_FORCE_ON_DUTY);
                }
            }

            // Looks for the earliest nonzero time at which any schedule switches to the opposite
            // of the current state; 0 from a schedule means it has no such switch.
            if (!newOnDuty) {
                boolean dutySwitch = !onDuty;
                for (BWSchedule schedule : schedules) {
                    long time = schedule.nextDutySwitchTo(dutySwitch);
                    if (time == 0)
                        continue;

                    if (newDutySwitch == 0 || time < newDutySwitch) {
                        // a switch off duty only counts if no schedule keeps the duty right after it
                        if (!dutySwitch) {
                            long oneMillisecond = 1;
                            // Probes one millisecond after the switch. Example: if a switch off
                            // duty is at time t and another schedule still reports duty at t + 1,
                            // that t is skipped. isOnDutyBetween locks schedules again, which Java
                            // monitors allow for the thread that already holds them.
                            if (isOnDutyBetween(time + oneMillisecond, time + oneMillisecond)) {
                                continue;
                            }
                        }
                        newDutySwitch = time;
                    }
                }

                // Without a forced state, the duty value is simply whether any schedule is on duty
                // now, or true for an empty list.
                newOnDuty = onDuty;
            }

            // Both fields are written together under the lock, so the return value tells the
            // caller whether anything changed.
            if (this.onDuty != newOnDuty || nextDutySwitch != newDutySwitch) {
                this.onDuty = newOnDuty;
                nextDutySwitch = newDutySwitch;
                return true;
            }
        }
        return false;
    }

    /**
     * Sends the broadcast only when updateDutyState reports a change, so repeated calls without a
     * change send nothing.
     */
    public static void broadcastUpdate(OrganizationService service) {
        if (!service.updateDutyState())
            return;

        // The intent carries no extras; receivers must read the new state through the service's
        // getters.
        Intent intent = new Intent("com.talvolia.broadcast.SCHEDULE_UPDATE");
        service.broadcaster.sendBroadcast(intent);
    }

    /**
     * Background step of updateScheduleState: updates the in-memory list, recomputes duty,
     * persists, then sends the override to the server.
     */
    private static class OverrideTask implements BackgroundExecutor.BackgroundTask {
        final OrganizationService service;
        final BWSchedule schedule;
        final BWOrganization organization;
        final BWSchedule.ScheduleStateEnum state;

        OverrideTask(OrganizationService service, BWSchedule schedule, BWSchedule.ScheduleStateEnum state, BWOrganization organization) {
            this.service = service;
            this.schedule = schedule;
            this.state = state;
            this.organization = organization;
        }

        @Override
        public void run() {
            synchronized (service.schedules) {
                // Replaces only the first schedule with the same organization id; if none matches,
                // the list is left unchanged.
                for (int i = 0; i < service.schedules.size(); i++) {
                    if (service.schedules.get(i).getOrgId() == schedule.getOrgId()) {
                        service.schedules.set(i, schedule);
                        break;
                    }
                }
            }

            // Duty is recomputed and the local save queued before the server call, so local state
            // already shows the change while the request is pending.
            broadcastUpdate(service);
            service.database.writeTransaction(new ScheduleSaveTask(service.database, this.schedule, 0));

            OverrideCallback callback = new OverrideCallback(this);

            // The work-hours state means removing the override rather than setting one.
            if (state == BWSchedule.ScheduleStateEnum.SCHEDULE_STATE_USE_WORK_HOURS) {
                Diag.d("OrganizationService", DiagLog.builder("ClearScheduleOverride: ").append(organization.getName()).append(" / ").append(organization.getId()).toString());
                FleetManager.ClearScheduleOverride(organization.organization(), callback);
            } else {
                // Any other state is sent as its enum name, used as the override group.
                String group = state.toString();

                Diag.d("OrganizationService", DiagLog.builder("OverrideSchedule: ").append(organization.getName()).append(" / ").append(organization.getId()).append(" -> ").append(group).toString());
                FleetManager.OverrideSchedule(organization.organization(), group, callback);
            }
        }

        private static class OverrideCallback implements CompletionListener {
            final OverrideTask task;

            OverrideCallback(OverrideTask task) {
                this.task = task;
            }

            @Override
            public void OnSuccess() {
                Diag.d("OrganizationService", "Override OK");

                // Saves the schedule again once the server accepts the override.
                task.service.database.saveSchedule(task.schedule);
            }

            @Override
            public void OnFail(int unused, String msg) {
                // A server failure is only logged; the local state set earlier stays in place.
                Diag.d("OrganizationService", "Override KO");
            }
        }
    }

    /**
     * Base of the QueryOrgs and QueryGroups handlers: the service that asked and the caller's
     * callback, which the background step (OrganizationSyncCallback, SaveGroupsTask) reports to.
     */
    public abstract static class FetchTask implements QueryHandler {
        public final OrganizationService service;
        public final VoidCallback callback;

        public FetchTask(OrganizationService service, VoidCallback callback) {
            this.service = service;
            this.callback = callback;
        }
    }

    /**
     * Marks the QueryGroups handler as its own type; it adds no members to FetchTask.
     */
    public abstract static class FetchGroupsCallback extends FetchTask {
        public FetchGroupsCallback(OrganizationService service, VoidCallback callback) {
            super(service, callback);
        }
    }

    /**
     * Base of the GetScheduleOverrides handler, read by SchedulesHandler and OrgScheduleSync.
     */
    public abstract static class Ref implements QueryHandler {
        public final OrganizationService outer;
        public final VoidCallback callback;

        public Ref(OrganizationService outer, VoidCallback callback) {
            this.outer = outer;
            this.callback = callback;
        }
    }

    /**
     * onFailure text carries the failing step's prefix and code, for example "11-" followed by the
     * code from fetchGroups.
     */
    public interface VoidCallback {
        void onSuccess();

        void onFailure(String text);
    }

    public interface PersonalInfoCallback {
        void onResult(BWPersonalInfo info);
        void onFailure(String text);
    }

    public interface PersonalInfoMapCallback {
        void onResult(LongSparseArray<BWPersonalInfo> info);
        void onFailure(String text);
    }

    public interface ResultCallback {

    }

    public interface NoopCallback {

    }

}
