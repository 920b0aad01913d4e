/*
 * Host stand-in, not the product's code: a Robolectric shadow of com.mivaren.context.ContextEngine
 * that stands in for the native engine libengine.so. Its static initializer skips
 * System.loadLibrary("engine") and each @Implementation answers one of the class's 126 native
 * methods from EngineStore, by the meaning FleetManager, ActivityManager, Engine and EngineManager
 * give the arguments. Registered in src/test/resources/robolectric.properties.
 */
package host.engine;

import static host.engine.EngineStore.*;

import androidx.core.util.Pair;

import com.mivaren.context.ActivityListener;
import com.mivaren.context.Attachment;
import com.mivaren.context.ClientConfig;
import com.mivaren.context.Comment;
import com.mivaren.context.CompletionListener;
import com.mivaren.context.ContextEngine;
import com.mivaren.context.Data;
import com.mivaren.context.Drive;
import com.mivaren.context.DriveScore;
import com.mivaren.context.DrivingScoreReport;
import com.mivaren.context.Engine;
import com.mivaren.context.EngineEventListener;
import com.mivaren.context.GeoFence;
import com.mivaren.context.GeoFenceCollection;
import com.mivaren.context.Group;
import com.mivaren.context.IdentityHuman;
import com.mivaren.context.IdentityPersonal;
import com.mivaren.context.IdentityVehicle;
import com.mivaren.context.Job;
import com.mivaren.context.JobLog;
import com.mivaren.context.JobTemplate;
import com.mivaren.context.Location;
import com.mivaren.context.LocationListener;
import com.mivaren.context.LogLstnr;
import com.mivaren.context.LogoutListener;
import com.mivaren.context.Organization;
import com.mivaren.context.PaginatedQueryHandler;
import com.mivaren.context.QueryHandler;
import com.mivaren.context.Region;
import com.mivaren.context.Route;
import com.mivaren.context.Schedule;
import com.mivaren.context.ScheduleOverride;
import com.mivaren.context.SdkUpdateStatus;
import com.mivaren.context.TelematicsAlarmListener;
import com.mivaren.context.TelematicsEvent;
import com.mivaren.context.TelematicsEventListener;
import com.mivaren.context.TripStateAggregate;
import com.mivaren.context.Vehicle;
import com.mivaren.context.VehicleClass;
import com.mivaren.context.VehicleMake;
import com.mivaren.pal.Pal;

import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

@Implements(value = ContextEngine.class, isInAndroidSdk = false)
public class ShadowContextEngine {
    @RealObject
    private ContextEngine real;

    @Implementation
    protected static void __staticInitializer__() {
        // No native library to load.
    }

    // ---------------------------------------------------------------- lifecycle

    @Implementation
    protected void CreateNtvEng(ClassLoader engineClassLoader, Pal pal, Data data, Engine.AuthMgr authMgr, int mode,
                                CompletionListener completionListener) {
        build(real, pal, data, mode, completionListener);
    }

    @Implementation
    protected void DestroyNtvEng() {
        destroy(real);
    }

    @Implementation
    protected boolean LockActivation() {
        return isLive(real);
    }

    @Implementation
    protected void UnlockActivation() {
        // LockActivation takes no lock that would need releasing.
    }

    @Implementation
    protected void LoggedIn() {
        synchronized (EngineStore.class) {
            loggedIn = true;
        }
    }

    @Implementation
    protected void LoggedOut(LogoutListener logoutListener) {
        loggedOut(logoutListener);
    }

    @Implementation
    protected void StartScheduler() {
        synchronized (EngineStore.class) {
            schedulerStarted = true;
        }
    }

    @Implementation
    protected boolean IsSynchronized() {
        synchronized (EngineStore.class) {
            return synced;
        }
    }

    @Implementation
    protected boolean IsMonitoringDrives() {
        synchronized (EngineStore.class) {
            return monitoring;
        }
    }

    @Implementation
    protected void MonitorDrives(boolean enable) {
        synchronized (EngineStore.class) {
            monitoring = enable;
        }
    }

    @Implementation
    protected void CheckSdkUpdateStatus(QueryHandler<ArrayList<SdkUpdateStatus>> handler) {
        result(handler, SdkUpdateStatus.class, Collections.singletonList(sdkStatus()));
    }

    @Implementation
    protected void QueryClientConfigs(QueryHandler<ArrayList<ClientConfig>> handler) {
        result(handler, ClientConfig.class, Collections.singletonList(clientConfig()));
    }

    @Implementation
    protected void PutDevice(String token, CompletionListener l) {
        synchronized (EngineStore.class) {
            me.pushToken = token;
        }
        ok(l);
    }

    // ---------------------------------------------------------------- logging

    @Implementation
    protected static void NtvLog(char level, String logArea, String message) {
        log(level, logArea, message);
    }

    @Implementation
    protected static void RegisterDiagListener(LogLstnr listener) {
        synchronized (EngineStore.class) {
            diagListeners.add(listener);
        }
    }

    @Implementation
    protected static void UnregisterDiagListener(LogLstnr listener) {
        synchronized (EngineStore.class) {
            diagListeners.remove(listener);
        }
    }

    // ---------------------------------------------------------------- listeners

    @Implementation
    protected void RegisterActivityListener(int activityType, final ActivityListener listener) {
        synchronized (EngineStore.class) {
            activityListeners.put(listener, activityType);
        }
        post(listener::RegisterSucceeded);
    }

    @Implementation
    protected void UnregisterActivityListener(ActivityListener listener) {
        synchronized (EngineStore.class) {
            activityListeners.remove(listener);
        }
    }

    @Implementation
    protected void RegisterEngineEvent(EngineEventListener listener) {
        registerEngineEvent(listener);
    }

    @Implementation
    protected void UnregisterEngineEvent(EngineEventListener listener) {
        synchronized (EngineStore.class) {
            eventListeners.remove(listener);
        }
    }

    @Implementation
    protected void RegisterLomaListener(final LocationListener listener) {
        synchronized (EngineStore.class) {
            lomaListeners.add(listener);
        }
        post(listener::RegisterSucceeded);
    }

    @Implementation
    protected void UnregisterLomaListener(LocationListener listener) {
        synchronized (EngineStore.class) {
            lomaListeners.remove(listener);
        }
    }

    @Implementation
    protected void RegisterTelematicsEventListener(final TelematicsEventListener listener) {
        synchronized (EngineStore.class) {
            telematicsListeners.add(listener);
        }
        post(listener::RegisterSucceeded);
    }

    @Implementation
    protected void UnregisterTelematicsEventListener(TelematicsEventListener listener) {
        synchronized (EngineStore.class) {
            telematicsListeners.remove(listener);
        }
    }

    @Implementation
    protected void RegisterTelematicsAlarmListener(final TelematicsAlarmListener listener) {
        synchronized (EngineStore.class) {
            alarmListeners.add(listener);
        }
        post(listener::RegisterSucceeded);
    }

    @Implementation
    protected void UnregisterTelematicsAlarmListener(TelematicsAlarmListener listener) {
        synchronized (EngineStore.class) {
            alarmListeners.remove(listener);
        }
    }

    // ---------------------------------------------------------------- organizations and groups

    @Implementation
    protected void GetOrganizations(QueryHandler<ArrayList<Organization>> h) {
        result(h, Organization.class, organizations());
    }

    @Implementation
    protected void LeaveOrg(int id, CompletionListener l) {
        done(l, leaveOrg(id), FORBIDDEN);
    }

    @Implementation
    protected void GetGroups(QueryHandler<ArrayList<Group>> h) {
        result(h, Group.class, groups());
    }

    @Implementation
    protected void JoinGroup(String key, CompletionListener l) {
        done(l, joinGroup(key), NOT_FOUND);
    }

    @Implementation
    protected void LeaveGroup(int id, CompletionListener l) {
        done(l, leaveGroup(id), FORBIDDEN);
    }

    // ---------------------------------------------------------------- my identity

    @Implementation
    protected void GetMyIdentity(ArrayList<Integer> orgIds, QueryHandler<ArrayList<IdentityHuman>> h) {
        result(h, IdentityHuman.class, Collections.singletonList(myIdentity(orgIds)));
    }

    @Implementation
    protected void PutMyJobTitle(int orgId, String title, CompletionListener l) {
        done(l, putJobTitle(orgId, title), FORBIDDEN);
    }

    @Implementation
    protected void DeleteMyIdentityPhone(String phone, CompletionListener l) {
        done(l, deletePhone(phone), NOT_FOUND);
    }

    @Implementation
    protected void DeleteMyIdentityAddress(int id, CompletionListener l) {
        done(l, deleteAddress(id), NOT_FOUND);
    }

    @Implementation
    protected void SetMyIdentityPhone(String phone, String phoneType, String label, boolean isPrimary,
                                      CompletionListener l) {
        if (phone == null || phone.trim().isEmpty()) {
            fail(l, BAD_REQUEST, "No phone number");
            return;
        }
        setPhone(phone, phoneType, label, isPrimary);
        ok(l);
    }

    @Implementation
    protected void CreateMyIdentityAddress(int orgId, String addressType, String countryId, String state, String city,
                                           String line1, String line2, String postalCode, String label,
                                           QueryHandler<Integer> h) {
        if (!myOrgs().contains(orgId)) {
            fail(h, FORBIDDEN, "Not a member of organization " + orgId);
            return;
        }
        result(h, saveAddress(0, orgId, addressType, countryId, state, city, line1, line2, postalCode, label));
    }

    @Implementation
    protected void UpdateMyIdentity(String firstName, String lastName, String languageId, String title,
                                    String username, String password, CompletionListener l) {
        updateMe(firstName, lastName, languageId, title, username);
        ok(l);
    }

    @Implementation
    protected void UpdateMyIdentityAddress(int addressId, String addressType, String countryId, String state,
                                           String city, String line1, String line2, String postalCode, String label,
                                           CompletionListener l) {
        int id = saveAddress(addressId, 0, addressType, countryId, state, city, line1, line2, postalCode, label);
        done(l, id == 0 ? "No address " + addressId : null, NOT_FOUND);
    }

    @Implementation
    protected void GetPersonalInfo(Map<Long, List<String>> idFields, QueryHandler<ArrayList<IdentityPersonal>> h) {
        result(h, IdentityPersonal.class, personalInfo(idFields));
    }

    @Implementation
    protected void SetMyIdentityOrgFieldText(int id, String value, CompletionListener l) {
        done(l, setOrgField(id, value), NOT_FOUND);
    }

    @Implementation
    protected void SetMyIdentityOrgFieldBool(int id, boolean value, CompletionListener l) {
        done(l, setOrgField(id, value), NOT_FOUND);
    }

    @Implementation
    protected void SetMyIdentityOrgFieldDate(int id, long value, CompletionListener l) {
        done(l, setOrgField(id, value), NOT_FOUND);
    }

    @Implementation
    protected void SetMyIdentityOrgFieldNumber(int id, double value, CompletionListener l) {
        done(l, setOrgField(id, value), NOT_FOUND);
    }

    // ---------------------------------------------------------------- vehicles

    @Implementation
    protected void QueryVehicles(QueryHandler<ArrayList<Vehicle>> h) {
        synchronized (EngineStore.class) {
            result(h, Vehicle.class, new ArrayList<>(me.vehicles.values()));
        }
    }

    @Implementation
    protected void AddVehicle(String vehicle, CompletionListener l) {
        done(l, putVehicle(vehicle, false), BAD_REQUEST);
    }

    @Implementation
    protected void DelVehicle(String vehicleId, CompletionListener l) {
        done(l, deleteVehicle(vehicleId), NOT_FOUND);
    }

    @Implementation
    protected void SetCurrVehicle(String vehicle, CompletionListener l) {
        done(l, putVehicle(vehicle, true), BAD_REQUEST);
    }

    @Implementation
    protected void QueryVehicleClasses(QueryHandler<ArrayList<VehicleClass>> h) {
        result(h, VehicleClass.class, seedList("vehicleClasses"));
    }

    @Implementation
    protected void GetVehicleMakeList(String language, QueryHandler<ArrayList<VehicleMake>> h) {
        result(h, VehicleMake.class, vehicleMakes(language));
    }

    @Implementation
    protected void PostVehicleType(String vehicleType, CompletionListener l) {
        JSONObject type = parse(vehicleType);
        if (type == null) {
            fail(l, BAD_REQUEST, "Not a vehicle type: " + vehicleType);
            return;
        }
        synchronized (EngineStore.class) {
            me.vehicleType = type;
        }
        ok(l);
    }

    @Implementation
    protected void RegisterVehicleIdentity(String externalId, int orgId, String vin, String label,
                                           QueryHandler<ArrayList<IdentityVehicle>> h) {
        JSONObject v = EngineJobs.registerVehicle(externalId, orgId, vin, label);
        if (v == null) {
            fail(h, BAD_REQUEST, "Cannot register VIN " + vin + " in organization " + orgId);
        } else {
            result(h, IdentityVehicle.class, Collections.singletonList(v));
        }
    }

    @Implementation
    protected void SearchVehicleIdentity(String query, ArrayList<Integer> orgIds, int page, int perPage,
                                         PaginatedQueryHandler<ArrayList<IdentityVehicle>> h) {
        page(h, IdentityVehicle.class, EngineJobs.searchVehicles(query, orgIds), page, perPage);
    }

    @Implementation
    protected void GetRegionList(QueryHandler<ArrayList<Region>> h) {
        result(h, Region.class, seedList("regions"));
    }

    // ---------------------------------------------------------------- geofences

    @Implementation
    protected void GetGeoFences(List<String> collectionIds, List<String> types, List<String> nestedIn, int page,
                                int perPage, PaginatedQueryHandler<ArrayList<GeoFence>> h) {
        page(h, GeoFence.class, fences(collectionIds, types, nestedIn), page, perPage);
    }

    @Implementation
    protected void SetGeoFences(ArrayList<GeoFence> geofences, QueryHandler<ArrayList<GeoFence>> h) {
        result(h, GeoFence.class, setFences(geofences));
    }

    @Implementation
    protected void GetGeoFenceCollections(int page, int perPage,
                                          PaginatedQueryHandler<ArrayList<GeoFenceCollection>> h) {
        page(h, GeoFenceCollection.class, collections(), page, perPage);
    }

    @Implementation
    protected void SetGeoFenceCollection(String id, String name, QueryHandler<ArrayList<GeoFenceCollection>> h) {
        result(h, GeoFenceCollection.class, Collections.singletonList(setCollection(id, name)));
    }

    // ---------------------------------------------------------------- trips

    @Implementation
    protected void GetTripTotalDistance(QueryHandler<Double> h) {
        result(h, EngineTrips.distance(false));
    }

    @Implementation
    protected void GetTripWeeklyDistance(QueryHandler<Double> h) {
        result(h, EngineTrips.distance(true));
    }

    @Implementation
    protected void TagTrip(String tripId, String tag, CompletionListener l) {
        done(l, EngineTrips.tag(tripId, tag), NOT_FOUND);
    }

    @Implementation
    protected void GetTripScore(String tripId, QueryHandler<ArrayList<DriveScore>> h) {
        result(h, DriveScore.class, EngineTrips.tripScore(tripId));
    }

    @Implementation
    protected void GetTripTelematicsEvents(String tripId, QueryHandler<ArrayList<TelematicsEvent>> h) {
        result(h, TelematicsEvent.class, EngineTrips.telematics(tripId == null ? "" : tripId, 0));
    }

    @Implementation
    protected void GetTelematicsEvent(long id, QueryHandler<ArrayList<TelematicsEvent>> h) {
        result(h, TelematicsEvent.class, EngineTrips.telematics(null, id));
    }

    @Implementation
    protected void PutTripVehiclePersonal(String first, String second, CompletionListener l) {
        done(l, EngineTrips.tripVehicle(first, second, true), NOT_FOUND);
    }

    @Implementation
    protected void DelTripVehiclePersonal(String first, String second, CompletionListener l) {
        done(l, EngineTrips.tripVehicle(first, second, false), NOT_FOUND);
    }

    @Implementation
    protected void GetDirections(ArrayList<Pair<Double, Double>> legs, QueryHandler<ArrayList<Route>> h) {
        Route route = EngineTrips.route(legs);
        if (route == null) {
            fail(h, BAD_REQUEST, "Directions need two points or more");
        } else {
            result(h, new ArrayList<>(Collections.singletonList(route)));
        }
    }

    @Implementation
    protected void GetTripStateAggregate(long startTime, long endTime, QueryHandler<ArrayList<TripStateAggregate>> h) {
        // Which state each location lies in is server knowledge the stand-in does not have.
        fail(h, NOT_SERVED, "Trip state aggregates are not served by the engine stand-in");
    }

    @Implementation
    protected void QueryTrips(long startTime, long endTime, int limit, QueryHandler<ArrayList<Drive>> h) {
        result(h, Drive.class, EngineTrips.trips(startTime, endTime, limit));
    }

    @Implementation
    protected void QueryTrip(String tripId, QueryHandler<ArrayList<Drive>> h) {
        JSONObject trip = EngineTrips.trip(tripId);
        result(h, Drive.class, trip == null ? Collections.<JSONObject>emptyList() : Collections.singletonList(trip));
    }

    @Implementation
    protected void PutTrip(String trip, CompletionListener l) {
        done(l, EngineTrips.putTrip(trip), BAD_REQUEST);
    }

    @Implementation
    protected String StartSingleManualTrip() {
        return EngineTrips.start(true);
    }

    @Implementation
    protected String StartManualTrip() {
        return EngineTrips.start(false);
    }

    @Implementation
    protected void StopManualTrip(String driveGuid) {
        EngineTrips.stop(driveGuid);
    }

    @Implementation
    protected void StopAllManualTrips() {
        EngineTrips.stopAll();
    }

    @Implementation
    protected ArrayList<Drive> QueryActiveManualTrips() {
        return EngineTrips.activeDrives();
    }

    @Implementation
    protected void QueryLocations(long startTime, long endTime, int limit, QueryHandler<ArrayList<Location>> h) {
        result(h, EngineTrips.locations(startTime, endTime, limit));
    }

    // ---------------------------------------------------------------- activity

    @Implementation
    protected int CurrentActivityType() {
        synchronized (EngineStore.class) {
            if (!EngineTrips.active().isEmpty()) {
                return Engine.ActivityType.TRANSPORTATION.ordinal();
            }
            Object motion = platform.get("motion");
            // NativeMotionListener.MotionType ordinals: Stationary 1, Walking 4, Running 5, Automotive 7.
            int m = motion == null ? 0 : (Integer) motion;
            return m == 7 ? Engine.ActivityType.TRANSPORTATION.ordinal()
                    : m == 4 || m == 5 ? Engine.ActivityType.WALKING.ordinal()
                    : m == 1 ? Engine.ActivityType.STATIONARY.ordinal() : Engine.ActivityType.OTHER.ordinal();
        }
    }

    @Implementation
    protected String GetActivityLabel() {
        synchronized (EngineStore.class) {
            return me.activityLabel;
        }
    }

    @Implementation
    protected void SetActivityLabel(String activityLabel) {
        synchronized (EngineStore.class) {
            me.activityLabel = activityLabel == null ? "" : activityLabel;
        }
    }

    @Implementation
    protected int GetActivityRate() {
        synchronized (EngineStore.class) {
            return me.activityRate;
        }
    }

    @Implementation
    protected void SetActivityRate(int activityRate) {
        synchronized (EngineStore.class) {
            me.activityRate = activityRate;
        }
    }

    @Implementation
    protected int InitialTripUploadDelay() {
        synchronized (EngineStore.class) {
            return me.initialUploadDelay;
        }
    }

    @Implementation
    protected void InitialTripUploadDelay(int delay) {
        synchronized (EngineStore.class) {
            me.initialUploadDelay = delay;
        }
    }

    @Implementation
    protected int TripUpdateUploadDelay() {
        synchronized (EngineStore.class) {
            return me.updateUploadDelay;
        }
    }

    @Implementation
    protected void TripUpdateUploadDelay(int delay) {
        synchronized (EngineStore.class) {
            me.updateUploadDelay = delay;
        }
    }

    @Implementation
    protected int WifiUploadDelay() {
        synchronized (EngineStore.class) {
            return me.wifiUploadDelay;
        }
    }

    @Implementation
    protected void WifiUploadDelay(int delay) {
        synchronized (EngineStore.class) {
            me.wifiUploadDelay = delay;
        }
    }

    // ---------------------------------------------------------------- alerts, tiles, scores

    @Implementation
    protected void SendAlert(String name, String description, CompletionListener l) {
        synchronized (EngineStore.class) {
            // Only the last stored location goes into the alert, and only if there is one. With no
            // locations, the alert carries no lat or lng keys at all.
            List<Location> last = me.locations.isEmpty() ? Collections.<Location>emptyList()
                    : me.locations.subList(me.locations.size() - 1, me.locations.size());
            JSONObject alert = obj("name", name, "description", description, "time", System.currentTimeMillis(),
                    "identityId", me.identity.optInt("id"), "orgIds", new org.json.JSONArray(myOrgs()));
            for (Location loc : last) {
                put(alert, "lat", loc.lat);
                put(alert, "lng", loc.lng);
            }
            alerts.add(alert);
        }
        ok(l);
    }

    @Implementation
    protected void PutTileStatus(String tileName, boolean enabled) {
        synchronized (EngineStore.class) {
            tiles.put(tileName, enabled);
        }
    }

    @Implementation
    protected void QueryScores(QueryHandler<ArrayList<DrivingScoreReport>> h) {
        result(h, DrivingScoreReport.class, scoreReports());
    }

    // ---------------------------------------------------------------- schedules

    @Implementation
    protected void QueryExpectedSchedules(QueryHandler<ArrayList<Schedule>> h) {
        result(h, Schedule.class, expectedSchedules());
    }

    @Implementation
    protected void QuerySchedules(QueryHandler<ArrayList<Schedule>> h) {
        synchronized (EngineStore.class) {
            result(h, Schedule.class, new ArrayList<>(me.schedules.values()));
        }
    }

    @Implementation
    protected void QueryOverrides(QueryHandler<ArrayList<ScheduleOverride>> h) {
        synchronized (EngineStore.class) {
            result(h, ScheduleOverride.class, new ArrayList<>(me.overrides.values()));
        }
    }

    @Implementation
    protected void PutSchedule(String schedule, CompletionListener l) {
        done(l, putSchedule(schedule), FORBIDDEN);
    }

    @Implementation
    protected void DelSchedule(String scheduleId, CompletionListener l) {
        done(l, deleteSchedule(scheduleId), NOT_FOUND);
    }

    @Implementation
    protected void OverrideSchedule(int orgId, String state, CompletionListener l) {
        done(l, override(orgId, state), FORBIDDEN);
    }

    @Implementation
    protected void ClearScheduleOverride(int orgId, CompletionListener l) {
        synchronized (EngineStore.class) {
            me.overrides.remove(orgId);
        }
        ok(l);
    }

    @Implementation
    protected void QueryScheduleStates(Map<Integer, String> scheduleStates) {
        scheduleStates(scheduleStates);
    }

    @Implementation
    protected void GetOverrides(Map<Integer, String> out) {
        overrides(out);
    }

    // ---------------------------------------------------------------- jobs

    @Implementation
    protected void CreateJob(int assigneeId, int templateId, long dueDate, QueryHandler<Integer> h) {
        Integer id = EngineJobs.create(assigneeId, templateId, dueDate);
        if (id == null) {
            fail(h, NOT_FOUND, "No job template " + templateId + " in the user's organizations");
        } else {
            result(h, id);
        }
    }

    @Implementation
    protected void GetJobTemplates(ArrayList<Integer> orgIds, int page, int perPage,
                                   PaginatedQueryHandler<ArrayList<JobTemplate>> h) {
        page(h, JobTemplate.class, EngineJobs.templates(orgIds), page, perPage);
    }

    @Implementation
    protected void GetJobs(ArrayList<Long> ids, ArrayList<String> progress, ArrayList<String> priority, int page,
                           int perPage, PaginatedQueryHandler<ArrayList<Job>> h) {
        page(h, Job.class, EngineJobs.jobs(ids, progress, priority), page, perPage);
    }

    @Implementation
    protected void GetJobLogs(ArrayList<Integer> orgIds, ArrayList<Integer> groupIds, int page, int perPage,
                              PaginatedQueryHandler<ArrayList<JobLog>> h) {
        page(h, JobLog.class, EngineJobs.logs(orgIds, groupIds), page, perPage);
    }

    @Implementation
    protected void DeleteJob(int jobId, CompletionListener l) {
        done(l, EngineJobs.delete(jobId), NOT_FOUND);
    }

    @Implementation
    protected void SetJobLink(int subjectId, int objectId, String type, int order, CompletionListener l) {
        done(l, EngineJobs.link(subjectId, objectId, type, order), NOT_FOUND);
    }

    @Implementation
    protected void UpdateJobDueDate(int jobId, long value, CompletionListener l) {
        done(l, EngineJobs.setTime(jobId, "dueDate", "dueDate", value), NOT_FOUND);
    }

    @Implementation
    protected void UpdateJobEndTime(int jobId, long value, CompletionListener l) {
        done(l, EngineJobs.setTime(jobId, "endTime", "endTime", value), NOT_FOUND);
    }

    @Implementation
    protected void UpdateJobEndTimeEstimate(int jobId, long value, CompletionListener l) {
        done(l, EngineJobs.setTime(jobId, "endTimeEstimate", "endTimeEstimate", value), NOT_FOUND);
    }

    @Implementation
    protected void UpdateJobStartTime(int jobId, long value, CompletionListener l) {
        done(l, EngineJobs.setTime(jobId, "startTime", "startTime", value), NOT_FOUND);
    }

    @Implementation
    protected void UpdateJobStartTimeEstimate(int jobId, long value, CompletionListener l) {
        done(l, EngineJobs.setTime(jobId, "startTimeEstimate", "startTimeEstimate", value), NOT_FOUND);
    }

    @Implementation
    protected void UpdateJobIsView(int jobId, boolean isVisible, CompletionListener l) {
        done(l, EngineJobs.setViewed(jobId, isVisible), NOT_FOUND);
    }

    @Implementation
    protected void UpdateJobProgress(int jobId, String progress, CompletionListener l) {
        done(l, EngineJobs.setProgress(jobId, progress), NOT_FOUND);
    }

    @Implementation
    protected void UpdateJobTaskNumber(int jobId, String title, double value, CompletionListener l) {
        done(l, EngineJobs.setTask(jobId, title, value), NOT_FOUND);
    }

    @Implementation
    protected void UpdateJobTaskText(int jobId, String title, String value, CompletionListener l) {
        done(l, EngineJobs.setTask(jobId, title, value), NOT_FOUND);
    }

    @Implementation
    protected void UpdateJobTaskDate(int jobId, String title, long value, CompletionListener l) {
        done(l, EngineJobs.setTask(jobId, title, value), NOT_FOUND);
    }

    @Implementation
    protected void UpdateJobTaskBool(int jobId, String title, boolean value, CompletionListener l) {
        done(l, EngineJobs.setTask(jobId, title, value), NOT_FOUND);
    }

    @Implementation
    protected void UpdateJobVehicle(int jobId, int vehicleId, CompletionListener l) {
        done(l, EngineJobs.setVehicle(jobId, vehicleId), NOT_FOUND);
    }

    // ---------------------------------------------------------------- comments and files

    @Implementation
    protected void GetJobComments(int jobId, int page, int perPage, PaginatedQueryHandler<ArrayList<Comment>> h) {
        List<JSONObject> found = EngineJobs.comments(jobId, null, 0);
        if (found == null) {
            fail(h, NOT_FOUND, "No job " + jobId);
        } else {
            page(h, Comment.class, found, page, perPage);
        }
    }

    @Implementation
    protected void PostJobComment(int jobId, String comment, CompletionListener l) {
        done(l, EngineJobs.comment(jobId, null, 0, comment), NOT_FOUND);
    }

    @Implementation
    protected void GetIdentityComments(int identityId, int orgId, int page, int perPage,
                                       PaginatedQueryHandler<ArrayList<Comment>> h) {
        page(h, Comment.class, EngineJobs.comments(null, identityId, orgId), page, perPage);
    }

    @Implementation
    protected void PostIdentityComment(int identityId, int orgId, String comment, CompletionListener l) {
        done(l, EngineJobs.comment(null, identityId, orgId, comment), NOT_FOUND);
    }

    @Implementation
    protected void SetFileJob(String path, String contentType, String title, int jobId,
                              QueryHandler<ArrayList<Attachment>> h) {
        file(h, EngineJobs.addFile(path, contentType, title, jobId, null), path);
    }

    @Implementation
    protected void SetFileIdentity(String path, String contentType, String title, int identityId,
                                   QueryHandler<ArrayList<Attachment>> h) {
        file(h, EngineJobs.addFile(path, contentType, title, null, identityId), path);
    }

    private static void file(QueryHandler<ArrayList<Attachment>> h, JSONObject file, String path) {
        if (file == null) {
            fail(h, BAD_REQUEST, "Cannot upload " + path);
        } else {
            result(h, Attachment.class, Collections.singletonList(file));
        }
    }

    @Implementation
    protected void DeleteFileJob(int fileId, int jobId, CompletionListener l) {
        done(l, EngineJobs.deleteFile(fileId, jobId, null), NOT_FOUND);
    }

    @Implementation
    protected void DeleteFileIdentity(int fileId, int identityId, CompletionListener l) {
        done(l, EngineJobs.deleteFile(fileId, null, identityId), NOT_FOUND);
    }
}
