/*
 * Exposes a native engine, loaded from the "engine" library, to Java code. Instances exist only
 * through the static Build, which creates an object and calls CreateNtvEng with the monitoring
 * mode as its ordinal and a CompletionListener adapter; the caller gets the instance only through
 * BuildCb.OnSuccess. Nearly every other member is a native declaration that reports its outcome
 * through a QueryHandler, a PaginatedQueryHandler or a CompletionListener rather than a return
 * value, and a few getters and setters return directly. The native engine's state sits behind the
 * handle field, and Stop hands it to DestroyNtvEng.
 */
package com.mivaren.context;

import androidx.core.util.Pair;

import com.mivaren.pal.Pal;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Java face of the native engine; the engine's state lives on the native side behind
 * comMivarenSharedPtrWpr, which only native code reads or writes.
 */
public class ContextEngine
{
    /**
     * Tag passed to Diag.d for the two messages that bracket the native build call.
     */
    private static final String LOG_AREA = "JavaContextEngine";

    // Handle to the native engine, read and written from native code.
    private long comMivarenSharedPtrWpr = 0;

    static {
        // Runs once, when the class is initialised, so the library is loaded before any native
        // method here can be called. If loading throws, the class cannot be initialised and no
        // engine can be built.
        System.loadLibrary("engine");
    }

    /**
     * Private, so the static Build is the only way to obtain an instance, and that instance
     * reaches callers only after a successful native build.
     */
    private ContextEngine() {}

    /**
     * Outcome callback for the static Build. Exactly one of the two methods is reached for each
     * completion the native side reports through the adapter listener.
     */
    public interface BuildCb
    {
        void OnFail(int status, String message);
        void OnSuccess(ContextEngine engine);
    }

    /**
     * Creates a fresh instance and starts the native build on it. On success, cb receives that
     * same instance. On failure, cb receives only the status and message, and the half-built
     * instance is not handed out.
     */
    public static void Build(
            ClassLoader engineClassLoader,
            Pal pal,
            Data data,
            Engine.AuthMgr authMgr,
            Engine.MonitoringMode mode,
            ContextEngine.BuildCb cb)
    {
        // Declared final so the anonymous listener below can capture it and pass this exact object
        // to cb.OnSuccess.
        final ContextEngine engine = new ContextEngine();
        // Adapter from the argument-less CompletionListener to BuildCb. It is needed because
        // CompletionListener.OnSuccess carries no engine, so the success path must supply the
        // captured instance itself.
        engine.Build(engineClassLoader, pal, data, authMgr, mode, new CompletionListener() {
            @Override
            public void OnFail(int status, String message)
            {
                // Forwards status and message unchanged. No instance is given to the caller on
                // this path.
                cb.OnFail(status, message);
            }

            @Override
            public void OnSuccess()
            {
                // The only point where a built engine leaves this class.
                cb.OnSuccess(engine);
            }
        });
    }

    /**
     * Delegates teardown entirely to native code. Nothing on the Java side is reset here, so
     * whether later calls on this object are still valid depends on the native implementation.
     */
    public void Stop()
    {
        DestroyNtvEng();
    }

    /**
     * Instance-side build step. It returns as soon as CreateNtvEng returns, and the build outcome
     * reaches the caller only through completionListener.
     */
    private void Build(ClassLoader engineClassLoader,
                       Pal pal,
                       Data data,
                       Engine.AuthMgr authMgr,
                       Engine.MonitoringMode mode,
                       CompletionListener completionListener)
    {
        Diag.d(LOG_AREA, "Building CE");

        // The enum crosses to native code as its declaration position, not its name. For example,
        // the first constant of Engine.MonitoringMode arrives as 0, so reordering or inserting
        // constants changes the integer the native side receives.
        CreateNtvEng(engineClassLoader, pal, data, authMgr, mode.ordinal(), completionListener);

        // Marks only that CreateNtvEng returned. It says nothing about success, which is reported
        // separately through completionListener.
        Diag.d(LOG_AREA, "CE built");
    }

    // Native methods

    private native void CreateNtvEng(ClassLoader engineClassLoader,
                                     Pal pal,
                                     Data data,
                                     Engine.AuthMgr authMgr,
                                     int mode,
                                     CompletionListener completionListener);

    /**
     * Called only from Stop in this class.
     */
    private native void DestroyNtvEng();

    // Logging

    public static native void NtvLog(char level, String logArea, String message);

    /**
     * Static, like NtvLog, so diagnostics listeners can be registered without a built engine. Each
     * registration is paired with UnregisterDiagListener, which takes the same listener object.
     */
    public static native void RegisterDiagListener(LogLstnr listener);

    public static native void UnregisterDiagListener(LogLstnr listener);

    // Organization

    public native void GetOrganizations(QueryHandler<ArrayList<Organization>> queryHandler);

    /**
     * Takes a numeric id, which differs from JoinGroup, which is keyed by a String. Completion
     * carries no payload.
     */
    public native void LeaveOrg(int id, CompletionListener completionListener);

    // Group

    public native void GetGroups(QueryHandler<ArrayList<Group>> queryHandler);

    /**
     * Joining uses a String key while leaving (LeaveGroup) uses an int id, so callers need both
     * values.
     */
    public native void JoinGroup(String key, CompletionListener completionListener);

    public native void LeaveGroup(int id, CompletionListener completionListener);

    // Identities

    public native void GetMyIdentity(ArrayList<Integer> requestFields,
                                     QueryHandler<ArrayList<IdentityHuman>> queryHandler);

    /**
     * Writes go through CompletionListener, while reads such as GetMyIdentity use a QueryHandler
     * that carries result lists.
     */
    public native void PutMyJobTitle(int label, String value, CompletionListener completionListener);

    public native void DeleteMyIdentityPhone(String phone, CompletionListener completionListener);

    /**
     * Addresses are deleted by int id but phones by the phone String itself
     * (DeleteMyIdentityPhone), so the two removal calls are keyed differently.
     */
    public native void DeleteMyIdentityAddress(int id, CompletionListener completionListener);

    public native void SetMyIdentityPhone(String id, String phone, String label, boolean voiceActivation,
                                          CompletionListener completionListener);

    public native void CreateMyIdentityAddress(int label, String name, String streetNo, String line1, String line2,
                                               String city, String state, String country, String postCode, QueryHandler<Integer> queryHandler);

    public native void UpdateMyIdentity(String email, String displayName, String firstName, String lastName,
                                        String suffix, String nick, CompletionListener completionListener);

    public native void UpdateMyIdentityAddress(int label, String name, String streetNo, String line1, String line2,
                                               String city, String state, String country, String postCode, CompletionListener completionListener);

    /**
     * Query the user's vehicles
     * queryHandler : called asynchronously and containing the operation result
     */
    public native void QueryVehicles(QueryHandler<ArrayList<Vehicle>> queryHandler);

    /**
     * Like most mutating calls here, it returns nothing and signals its result only through
     * completionListener.
     */
    public native void PutDevice(String vehicleId, CompletionListener completionListener);

    // Geofence

    public native void GetGeoFences(List<String> ids, List<String> names, List<String> collectionNames,
                                           int limit, int offset, PaginatedQueryHandler<ArrayList<GeoFence>> queryHandler);

    /**
     * Unlike most setters, this one reports back through a QueryHandler, so the caller receives a
     * GeoFence list rather than a bare completion.
     */
    public native void SetGeoFences(ArrayList<GeoFence> geofences, QueryHandler<ArrayList<GeoFence>> queryHandler);

    /**
     * Parameter order is offset then limit, the reverse of GetGeoFences, GetJobTemplates and
     * GetJobs, which take limit then offset. Swapped arguments would compile because both are int.
     */
    public native void GetGeoFenceCollections(int offset, int limit,
                                              PaginatedQueryHandler<ArrayList<GeoFenceCollection>> queryHandler);

    /**
     * Like SetGeoFences, the result arrives as a list through a QueryHandler instead of a plain
     * completion.
     */
    public native void SetGeoFenceCollection(String name, String description,
                                             QueryHandler<ArrayList<GeoFenceCollection>> queryHandler);

    // Identities

    public native void GetPersonalInfo(Map<Long, List<String>> idFields,
                                       QueryHandler<ArrayList<IdentityPersonal>> queryHandler);

    // Regions

    public native void GetRegionList(QueryHandler<ArrayList<Region>> queryHandler);

    // Trips

    public native void SetCurrVehicle(String vehicleId, CompletionListener completionListener);

    /**
     * Returns through a QueryHandler of a single Double, not a list, as does GetTripWeeklyDistance
     * below.
     */
    public native void GetTripTotalDistance(QueryHandler<Double> queryHandler);

    public native void GetTripWeeklyDistance(QueryHandler<Double> queryHandler);

    /**
     * Trips are addressed by String id here and in the neighbouring trip calls, whereas
     * GetTelematicsEvent takes a long id.
     */
    public native void TagTrip(String tripid, String comments, CompletionListener completionListener);

    /**
     * The result arrives as a list even though a single trip id is given.
     */
    public native void GetTripScore(String tripid, QueryHandler<ArrayList<DriveScore>> queryHandler);

    public native void GetTripTelematicsEvents(String tripid, QueryHandler<ArrayList<TelematicsEvent>> queryHandler);

    /**
     * Paired with DelTripVehiclePersonal, which takes the same two String arguments.
     */
    public native void PutTripVehiclePersonal(String tripid, String vehicleId, CompletionListener completionListener);

    public native void DelTripVehiclePersonal(String tripid, String vehicleId, CompletionListener completionListener);

    public native void GetDirections(ArrayList<Pair<Double, Double>> legs,
                                     QueryHandler<ArrayList<Route>> queryHandler);

    /**
     * Keyed by a long id, unlike the String trip ids used by the other telematics query.
     */
    public native void GetTelematicsEvent(long id, QueryHandler<ArrayList<TelematicsEvent>> queryHandler);

    public native void GetTripStateAggregate(long startTime, long endTime,
                                             QueryHandler<ArrayList<TripStateAggregate>> queryHandler);

    /**
     * Time-window query with a result cap. QueryLocations uses the same startTime, endTime, limit
     * shape.
     */
    public native void QueryTrips(long startTime, long endTime, int limit, QueryHandler<ArrayList<Drive>> queryHandler);

    public native void QueryTrip (String tripid, QueryHandler<ArrayList<Drive>> queryHandler);

    /**
     * Query the user's vehicle classes
     * queryHandler : called asynchronously and containing the operation result
     */
    public native void QueryVehicleClasses(QueryHandler<ArrayList<VehicleClass>> queryHandler);

    /**
     * Delete one of the user's vehicles
     * vehicleId : Unique identifier of the user's vehicle as returned by QueryVehicles
     */
    public native void DelVehicle(String vehicleId, CompletionListener completionListener);

    /**
     * Register a new vehicle
     * vehicleId : Unique identifier of the user's vehicle
     */
    public native void AddVehicle(String vehicleId, CompletionListener completionListener);

    /**
     * Same QueryHandler pattern as the other reads, with the handler parameter named for its
     * configs payload.
     */
    public native void QueryClientConfigs(QueryHandler<ArrayList<ClientConfig>> queryConfigsResponse);

    /**
     * Each delay is an overloaded pair: the no-argument form returns the current int, and the
     * one-argument form sets it. Both are synchronous, unlike the handler-based calls.
     */
    public native int InitialTripUploadDelay();
    public native void InitialTripUploadDelay(int doAWhile);
    public native int TripUpdateUploadDelay();
    public native void TripUpdateUploadDelay(int doAWhile);
    public native int WifiUploadDelay();
    public native void WifiUploadDelay(int doAWhile);
    /**
     * The trip is passed as a String, not a Drive object, so the caller must supply it already
     * serialised in whatever form the native side expects.
     */
    public native void PutTrip(String trip, CompletionListener completionListener);
    public native void SendAlert(String name, String description, CompletionListener completionListener);

    /**
     * Listener registration is a pair by object. UnregisterTelematicsEventListener takes the same
     * listener, so the caller must keep a reference to remove it.
     */
    public native void RegisterTelematicsEventListener(TelematicsEventListener listener);

    public native void UnregisterTelematicsEventListener(TelematicsEventListener listener);

    // Vehicle service
    public native void GetVehicleMakeList(String year, QueryHandler<ArrayList<VehicleMake>> queryHandler);

    /**
     * Takes only a vehicle id, yet is reported through a CompletionListener like the other writes.
     */
    public native void PostVehicleType(String vehicleId, CompletionListener completionListener);

    // Telematics alarm service

    public native void RegisterTelematicsAlarmListener(TelematicsAlarmListener listener);

    /**
     * Counterpart of RegisterTelematicsAlarmListener. The same pairing holds for the engine event
     * and location listeners that follow.
     */
    public native void UnregisterTelematicsAlarmListener(TelematicsAlarmListener listener);

    // Engine Event notification
    public native void RegisterEngineEvent(EngineEventListener listener);
    public native void UnregisterEngineEvent(EngineEventListener listener);

    // LoMa Listener
    public native void RegisterLomaListener(LocationListener listener);
    public native void UnregisterLomaListener(LocationListener listener);

    // Schedules

    public native void QueryExpectedSchedules(QueryHandler<ArrayList<Schedule>> queryHandler);

    public native void QueryLocations(long startTime, long endTime, int limit, QueryHandler<ArrayList<Location>> queryHandler);

    public native void QueryOverrides(QueryHandler<ArrayList<ScheduleOverride>> queryHandler);

    public native void QuerySchedules(QueryHandler<ArrayList<Schedule>> queryHandler);

    public native void PutSchedule(String schedule, CompletionListener completionListener);

    public native void DelSchedule(String scheduleId, CompletionListener completionListener);

    /**
     * The schedule id is an int here and in ClearScheduleOverride, while DelSchedule takes a
     * String id.
     */
    public native void OverrideSchedule(int scheduleId, String state, CompletionListener completionListener);

    public native void QueryScores(QueryHandler<ArrayList<DrivingScoreReport>> queryHandler);

    /**
     * Synchronous read of the current activity as an int. RegisterActivityListener takes an int of
     * the same kind to choose which activity type to watch.
     */
    public native int CurrentActivityType();

    public native void RegisterActivityListener(int activityType, ActivityListener listener);

    /**
     * Removes by listener object only, with no activity type, unlike registration.
     */
    public native void UnregisterActivityListener(ActivityListener listener);

    /**
     * Label and rate are synchronous getter/setter pairs with no callbacks.
     */
    public native String GetActivityLabel();
    public native void SetActivityLabel(String activityLabel);
    public native int GetActivityRate();
    public native void SetActivityRate(int activityRate);

    public native void CheckSdkUpdateStatus(QueryHandler<ArrayList<SdkUpdateStatus>> sdkUpdateStatusHandler);

    public native boolean IsMonitoringDrives();
    /**
     * Synchronous toggle. IsMonitoringDrives reads the same setting back.
     */
    public native void MonitorDrives(boolean enable);

    public native boolean IsSynchronized();

    /**
     * Logout takes a listener, while LoggedIn takes none and returns nothing, so only logout
     * reports back to the caller.
     */
    public native void LoggedOut(LogoutListener logoutListener);

    public native void LoggedIn();

    public native void StartScheduler();

    /**
     * Returns a boolean, while UnlockActivation returns nothing, so callers learn the outcome of
     * locking but not of unlocking.
     */
    public native boolean LockActivation();
    public native void UnlockActivation();

    /**
     * Both start calls return a String id synchronously. That id is what StopManualTrip expects as
     * driveGuid.
     */
    public native String StartSingleManualTrip();
    public native String StartManualTrip();
    public native void StopManualTrip(String driveGuid);
    public native void StopAllManualTrips();
    /**
     * One of the few queries answered by a direct return value instead of a QueryHandler.
     */
    public native ArrayList<Drive> QueryActiveManualTrips();

    public native void ClearScheduleOverride(int scheduleIdToClear, CompletionListener completionListener);
    /**
     * Takes no handler and returns nothing, so any result has to reach the caller through the
     * passed map. The same holds for GetOverrides.
     */
    public native void QueryScheduleStates(Map<Integer, String> scheduleStates);
    public native void GetOverrides(Map<Integer, String> overrides);
    /**
     * Synchronous and with no callback, so the caller gets no confirmation of the status change.
     */
    public native void PutTileStatus(String tileName, boolean enabled);

    // Jobs

    /// Create a Job Instance; the new job's id is passed to the queryHandler
    public native void CreateJob(int type, int parentId, long dueDate, QueryHandler<Integer> queryHandler);
    /// Query Job Templates
    public native void GetJobTemplates(ArrayList<Integer> requestFields, int limit, int offset,
                                       PaginatedQueryHandler<ArrayList<JobTemplate>> queryHandler);

    /**
     * The new identity comes back as a list through the QueryHandler.
     */
    public native void RegisterVehicleIdentity(String make, int mode, String model, String vin,
                                               QueryHandler<ArrayList<IdentityVehicle>> queryHandler);

    /**
     * Takes limit then offset, the same order as GetJobs and GetJobTemplates.
     */
    public native void SearchVehicleIdentity(String make, ArrayList<Integer> requestFields, int limit, int offset,
                                             PaginatedQueryHandler<ArrayList<IdentityVehicle>> queryHandler);

    /**
     * Deletes a whole job, while DeleteFileJob also takes a fileId to remove a single attachment
     * from a job.
     */
    public native void DeleteJob(int jobId, CompletionListener completionListener);

    public native void DeleteFileJob(int jobId, int fileId, CompletionListener completionListener);

    public native void DeleteFileIdentity(int identityId, int fileId, CompletionListener completionListener);

    /**
     * Despite its parameter name, the last argument is a QueryHandler, so the created attachments
     * come back as a list rather than a plain completion.
     */
    public native void SetFileJob(String name, String type, String outDir, int identityId,
                                  QueryHandler<ArrayList<Attachment>> completionListener);

    public native void SetFileIdentity(String name, String type, String outDir, int identityId,
                                  QueryHandler<ArrayList<Attachment>> queryHandler);

    /**
     * Takes offset then limit, the reverse of GetJobComments and GetJobs. Both are int, so a swap
     * is not caught at compile time.
     */
    public native void GetJobLogs(ArrayList<Integer> jobTypes, ArrayList<Integer> requestFields,
                                  int offset, int limit, PaginatedQueryHandler<ArrayList<JobLog>> queryHandler);

    public native void GetJobComments(int jobId, int limit, int offset,
                                      PaginatedQueryHandler<ArrayList<Comment>> queryHandler);

    public native void PostJobComment(int jobId, String comment, CompletionListener completionListener);

    /**
     * Unlike GetJobLogs, job types arrive as Long, request fields as String, and the order is
     * limit then offset.
     */
    public native void GetJobs(ArrayList<Long> jobTypes, ArrayList<String> requestFields,
                               ArrayList<String> jobTaskState, int limit, int offset,
                               PaginatedQueryHandler<ArrayList<Job>> queryHandler);

    public native void SetJobLink(int parentId, int childId, String type, int helm, CompletionListener completionListener);

    /**
     * Besides paging, it takes a maxAge int that the other comment query, GetJobComments, lacks.
     */
    public native void GetIdentityComments(int identityId, int limit, int offset, int maxAge,
                                           PaginatedQueryHandler<ArrayList<Comment>> queryHandler);

    /**
     * dueDate is an int here, while the job date updates below take long values.
     */
    public native void PostIdentityComment(int identityId, int dueDate, String comment,
                                           CompletionListener completionListener);

    /**
     * Each job update changes one field by jobId and reports only completion. Date and time values
     * are passed as long.
     */
    public native void UpdateJobDueDate(int jobId, long jobItem, CompletionListener completionListener);
    public native void UpdateJobEndTime(int jobId, long endTime, CompletionListener completionListener);
    public native void UpdateJobEndTimeEstimate(int jobId, long jobItem, CompletionListener completionListener);
    public native void UpdateJobIsView(int jobId, boolean isVisible, CompletionListener completionListener);
    public native void UpdateJobProgress(int jobId, String jobDescription, CompletionListener completionListener);
    public native void UpdateJobStartTime(int jobId, long startTime, CompletionListener completionListener);
    public native void UpdateJobStartTimeEstimate(int jobId, long startTime, CompletionListener completionListener);
    /**
     * The typed task updates are keyed by a String label, whereas the identity org-field setters
     * below use an int label.
     */
    public native void UpdateJobTaskNumber(int jobId, String label, double value, CompletionListener completionListener);
    public native void UpdateJobTaskText(int jobId, String label, String value, CompletionListener completionListener);
    public native void UpdateJobTaskDate(int jobId, String label, long value, CompletionListener completionListener);
    public native void UpdateJobTaskBool(int jobId, String label, boolean value, CompletionListener completionListener);
    public native void UpdateJobVehicle(int jobId, int userVehcileId, CompletionListener completionListener);

    /**
     * One setter per value type: text, bool, date as long, number as double. The caller chooses
     * the overload matching the field's type.
     */
    public native void SetMyIdentityOrgFieldText(int label, String value,
                                                 CompletionListener completionListener);

    public native void SetMyIdentityOrgFieldBool(int label, boolean value,
                                                 CompletionListener completionListener);

    public native void SetMyIdentityOrgFieldDate(int label, long value,
                                                 CompletionListener completionListener);

    public native void SetMyIdentityOrgFieldNumber(int label, double value,
                                                   CompletionListener completionListener);
}
