/*
 * Static facade that turns each fleet, job, schedule, identity and geofence request into an EngOp
 * and hands it to one of three EngineManager helpers. CkDispatch is used for operations that
 * report through a CompletionListener. CkQry is used for queries that answer through a
 * QueryHandler or PaginatedQueryHandler. CkDo is used for the calls that give the helper no
 * handler. Each EngOp's Do receives a ContextEngine and forwards the captured arguments,
 * converting enum values to ids, UUIDs to strings, model objects to JSON or Id() values and, in
 * some methods, nulls to empty strings. The class keeps no state of its own, and in most methods
 * the caller's handler is given both to the helper and to the engine call.
 */
package com.mivaren.context;

import static com.mivaren.context.EngineManager.CkDispatch;
import static com.mivaren.context.EngineManager.CkDo;
import static com.mivaren.context.EngineManager.CkQry;

import android.annotation.SuppressLint;

import androidx.core.util.Pair;

import com.mivaren.context.EngineManager.EngOp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Suppresses the Android lint hint that suggests SparseArray for maps keyed by Integer, such as
 * the HashMap<Integer, String> instances built in CurrentOverrides and CurrentScheduleStates.
 */
@SuppressLint("UseSparseArrays")
public class FleetManager {
    private final static String TAG = "FleetManager";

    /**
     * Serializes the vehicle inside Do, so the JSON reflects the vehicle's state when the op runs,
     * not when AddVehicle is called. A null vehicle therefore fails inside Do with a
     * NullPointerException rather than at this call. SetCurrVehicle serializes the same way but
     * sends the JSON to a different engine method.
     */
    static public void AddVehicle(final Vehicle vehicle, final CompletionListener handler) {
        CkDispatch(handler, new EngOp() {
            public void Do(ContextEngine eng) {
                vehicle.ToJsonStr();
                eng.AddVehicle(vehicle.ToJsonStr(), handler);
            }
        });
    }

    /**
     * Both UUIDs are sent in their 36-character toString form, for example
     * 123e4567-e89b-12d3-a456-426614174000. RemoveVehicleDriveAssociation formats the same pair
     * identically, so the two calls give the engine matching keys for one vehicle and drive.
     */
    static public void AssociateVehicleWithDrive(final UUID vehicleId, final UUID driveId,
                                                 final CompletionListener handler) {
        CkDispatch(handler, new EngOp() {
            public void Do(ContextEngine eng) {
                eng.PutTripVehiclePersonal(vehicleId.toString(), driveId.toString(), handler);
            }
        });
    }

    /**
     * Only org.Id() reaches the engine, and no other part of the Organization is read.
     * OverrideSchedule sends the same id together with a label.
     */
    static public void ClearScheduleOverride(final Organization org, final CompletionListener handler) {
        CkDispatch(handler, new EngOp() {
            public void Do(ContextEngine eng) {
                eng.ClearScheduleOverride(org.Id(), handler);
            }
        });
    }

    /**
     * Routed through CkQry because the engine answers with an Integer through the QueryHandler
     * rather than a bare completion. dueDate is a long passed through unchanged, with no unit
     * conversion here.
     */
    static public void CreateJob(final int assigneeId, final int jobTemplateId,
                                 final long dueDate, final QueryHandler<Integer> handler) {
        CkQry(handler, new EngOp() {
            public void Do(ContextEngine eng) {
                eng.CreateJob(assigneeId, jobTemplateId, dueDate, handler);
            }
        });
    }

    /**
     * Each of the seven optional string fields is replaced by an empty string when null, so the
     * engine never receives null for them; for example, city = null arrives as "". addressType is
     * not guarded and is turned into an id by Address.AddressTypeId when Do runs. The new
     * address's Integer comes back through handler.
     */
    static public void CreateMyIdentityAddress(final int orgId, final Address.AddressType addressType,
                                               final String countryId, final String state, final String city,
                                               final String line1, final String line2, final String postalCode,
                                               final String label, final QueryHandler<Integer> handler) {
        CkQry(handler, new EngOp() {
            public void Do(ContextEngine eng) {
                eng.CreateMyIdentityAddress(orgId, Address.AddressTypeId(addressType),
                        (countryId == null) ? "" : countryId,
                        (state == null) ? "" : state,
                        (city == null) ? "" : city,
                        (line1 == null) ? "" : line1,
                        (line2 == null) ? "" : line2,
                        (postalCode == null) ? "" : postalCode,
                        (label == null) ? "" : label, handler);
            }
        });
    }

    /**
     * Fills a fresh map that eng.GetOverrides populates by reference, then returns it right after
     * CkDo returns. The result therefore holds only entries added before CkDo returned, and if the
     * op has not run by then, the caller gets an empty map.
     */
    static public Map<Integer, String> CurrentOverrides() {
        // Declared final so the anonymous EngOp can capture it, and the EngOp writes into this
        // same instance.
        final Map<Integer, String> overrides = new HashMap<Integer, String>();
        CkDo(new EngOp() {
            public void Do(ContextEngine eng) {
                eng.GetOverrides(overrides);
            }
        });
        return overrides;
    }

    /**
     * Same fill-and-return pattern as CurrentOverrides, but QueryScheduleStates fills the map, so
     * despite the local's name it holds schedule states keyed by Integer.
     */
    static public Map<Integer, String> CurrentScheduleStates() {
        final Map<Integer, String> overrides = new HashMap<Integer, String>();
        CkDo(new EngOp() {
            public void Do(ContextEngine eng) {
                eng.QueryScheduleStates(overrides);
            }
        });
        return overrides;
    }

    /**
     * Counterpart of SetAttachmentIdentity. Both ints pass through unchanged to
     * DeleteFileIdentity, and the outcome is reported on handler.
     */
    static public void DeleteAttachmentIdentity(final int fileId, final int identityId,
                                                final CompletionListener handler) {
        CkDispatch(handler, new EngOp() {
            public void Do(ContextEngine eng) {
                eng.DeleteFileIdentity(fileId, identityId, handler);
            }
        });
    }

    /**
     * Counterpart of SetAttachmentJob, sending the file id and job id to DeleteFileJob.
     */
    static public void DeleteAttachmentJob(final int fileId, final int jobId,
                                           final CompletionListener handler) {
        CkDispatch(handler, new EngOp() {
            public void Do(ContextEngine eng) {
                eng.DeleteFileJob(fileId, jobId, handler);
            }
        });
    }

    /**
     * The same listener object is given both to CkDispatch and to eng.DeleteJob.
     */
    static public void DeleteJob(final int jobId, final CompletionListener listener) {
        CkDispatch(listener, new EngOp() {
            public void Do(ContextEngine eng) {
                eng.DeleteJob(jobId, listener);
            }
        });
    }

    static public void DeleteMyIdentityAddress(final int addressId, final CompletionListener handler) {
        CkDispatch(handler, new EngOp() {
            public void Do(ContextEngine eng) {
                eng.DeleteMyIdentityAddress(addressId, handler);
            }
        });
    }

    /**
     * The phone string is passed as given, with no null guard. SetMyIdentityPhone takes the same
     * kind of string when the number is set.
     */
    static public void DeleteMyIdentityPhone(final String phone, final CompletionListener handler) {
        CkDispatch(handler, new EngOp() {
            public void Do(ContextEngine eng) {
                eng.DeleteMyIdentityPhone(phone, handler);
            }
        });
    }

    /**
     * The stepPoints list of coordinate pairs is handed to the engine as the same object, without
     * a copy. Changes the caller makes before Do runs are therefore seen by the engine.
     */
    static public void GetDirections(final ArrayList<Pair<Double, Double>> stepPoints, final QueryHandler<ArrayList<Route>> handler) {
        CkQry(handler, new EngOp() {
            public void Do(ContextEngine eng) {
                eng.GetDirections(stepPoints, handler);
            }
        });
    }

    static public void GetDriveScoreReports(final QueryHandler<ArrayList<DrivingScoreReport>> handler) {
        CkQry(handler, new EngOp() {
            public void Do(ContextEngine eng) {
                eng.QueryScores(handler);
            }
        });
    }

    static public void GetExpectedSchedules(final QueryHandler<ArrayList<Schedule>> handler) {
        CkQry(handler, new EngOp() {
            public void Do(ContextEngine eng) {
                eng.QueryExpectedSchedules(handler);
            }
        });
    }

    /**
     * page and resultsPerPage go through unchecked, so zero or negative values reach the engine as
     * they are. The same holds for every paginated method below.
     */
    static public void GetGeoFenceCollections(final int page, final int resultsPerPage,
                                              final PaginatedQueryHandler<ArrayList<GeoFenceCollection>> handler) {
        CkQry(handler, new EngOp() {
            public void Do(ContextEngine eng) {
                eng.GetGeoFenceCollections(page, resultsPerPage, handler);
            }
        });
    }

    /**
     * Only the fence types are converted, each to its string id by GeoFence.TypeId and kept in
     * order; the collection and nested id lists pass through untouched. An empty type list becomes
     * an empty list, while a null one throws a NullPointerException inside Do as soon as the
     * for-each loop starts.
     */
    static public void GetGeoFences(final List<String> collectionInIds, final List<GeoFence.Type> geoFenceTypeInIds,
                                    final List<String> nestedInIds, final int page, final int resultsPerPage,
                                    final PaginatedQueryHandler<ArrayList<GeoFence>> handler) {
        CkQry(handler, new EngOp() {
            public void Do(ContextEngine eng) {
                ArrayList<String> fenceTypes = new ArrayList<String>();
                for(GeoFence.Type geoFenceType : geoFenceTypeInIds) {
                    fenceTypes.add(GeoFence.TypeId(geoFenceType));
                }

                eng.GetGeoFences(collectionInIds, fenceTypes, nestedInIds, page, resultsPerPage, handler);
            }
        });
    }

    static public void GetIdentityComments(final int identityId, final int orgId, final int page,
                                           final int resultsPerPage, final PaginatedQueryHandler<ArrayList<Comment>> handler) {
        CkQry(handler, new EngOp() {
            public void Do(ContextEngine eng) {
                eng.GetIdentityComments(identityId, orgId, page, resultsPerPage, handler);
            }
        });
    }

    static public void GetJobComments(final int jobId, final int page, final int resultsPerPage,
                                      final PaginatedQueryHandler<ArrayList<Comment>> handler) {
        CkQry(handler, new EngOp() {
            public void Do(ContextEngine eng) {
                eng.GetJobComments(jobId, page, resultsPerPage, handler);
            }
        });
    }

    /**
     * Unlike the other paginated queries, the caller's handler is never given to the engine. The
     * engine answers a local wrapper, which forwards failures as they are and rebuilds the result
     * list before forwarding it.
     */
    static public void GetJobLogs(final ArrayList<Integer> orgIn, final ArrayList<Integer> groupIn, final int page,
                                  final int resultsPerPage, final PaginatedQueryHandler<ArrayList<JobLog>> handler) {
        CkQry(handler, new EngOp() {
            public void Do(ContextEngine eng) {
                // The wrapper is created inside Do, so each run of the op gets its own wrapper
                // that closes over the caller's handler.
                PaginatedQueryHandler<ArrayList<JobLog>> _handler = new PaginatedQueryHandler<ArrayList<JobLog>>() {

                    // Passes reason and msg through unchanged, so the caller sees exactly the
                    // engine's failure.
                    public void OnFail(int reason, String msg) {
                        handler.OnFail(reason, msg);
                    }

                    // This page parameter shadows the outer page argument, so the value forwarded
                    // is the one the engine reports, together with more and pages.
                    public void Result(int more, int page, int pages, ArrayList<JobLog> jobLogs) {
                        // Each log goes through JobLog.newInstance into a new list, so handler
                        // never receives the engine's own list object. Three logs in give three
                        // out, in the same order, and an empty list gives an empty list.
                        ArrayList<JobLog> _jobLogs = new ArrayList<>();
                        for (JobLog jobLog : jobLogs) {
                            _jobLogs.add(JobLog.newInstance(jobLog));
                        }
                        handler.Result(more, page, pages, _jobLogs);
                    }
                };
                eng.GetJobLogs(orgIn, groupIn, page, resultsPerPage, _handler);
            }
        });
    }

    static public void GetJobTemplates(final ArrayList<Integer> orgIds, final int page, final int resultsPerPage,
                                       final PaginatedQueryHandler<ArrayList<JobTemplate>> handler) {
        CkQry(handler, new EngOp() {
            public void Do(ContextEngine eng) {
                eng.GetJobTemplates(orgIds, page, resultsPerPage, handler);
            }
        });
    }

    /**
     * Filters by progress and priority, mapping each enum value to its string id and sending an
     * empty id list. With two progress values and an empty priority list, for example, the engine
     * receives two progress ids and no priority ids. The overload below does the reverse, sending
     * ids with two empty string lists.
     */
    static public void GetJobs(final List<Job.Progress> progressIn, final List<Job.Priority> priorityIn, final int page,
                               final int resultsPerPage, final PaginatedQueryHandler<ArrayList<Job>> handler) {
        CkQry(handler, new EngOp() {
            public void Do(ContextEngine eng) {
                ArrayList<String> progress = new ArrayList<>();
                for (Job.Progress progressS : progressIn) {
                    progress.add(Job.ProgressId(progressS));
                }
                ArrayList<String> priority = new ArrayList<>();
                for (Job.Priority priorityS : priorityIn) {
                    priority.add(Job.PriorityId(priorityS));
                }
                // The empty ArrayList takes its element type from the engine method's parameter.
                eng.GetJobs(new ArrayList<>(), progress, priority, page, resultsPerPage, handler);
            }
        });
    }

    /**
     * idIn is copied into a new ArrayList when Do runs. Later changes to the caller's list after
     * that point do not reach the engine through this argument.
     */
    static public void GetJobs(final List<Long> idIn, final int page, final int resultsPerPage,
                               final PaginatedQueryHandler<ArrayList<Job>> handler) {
        CkQry(handler, new EngOp() {
            public void Do(ContextEngine eng) {
                eng.GetJobs(new ArrayList<>(idIn), new ArrayList<String>(),
                        new ArrayList<String>(), page, resultsPerPage, handler);
            }
        });
    }

    /**
     * Goes through CkDo, which receives no handler, so handler is given only to eng.GetMyIdentity.
     */
    static public void GetMyIdentity(final ArrayList<Integer> orgIn, final QueryHandler<ArrayList<IdentityHuman>> handler) {
        CkDo(new EngOp() {
            public void Do(ContextEngine eng) {
                eng.GetMyIdentity(orgIn, handler);
            }
        });
    }

    /**
     * Also goes through CkDo, so only the engine sees handler. The ids map is passed as the same
     * object, without a copy.
     */
    static public void GetPersonalInfo(final Map<Long, List<String>> ids, final QueryHandler<ArrayList<IdentityPersonal>> handler) {
        CkDo(new EngOp() {
            public void Do(ContextEngine eng) {
                eng.GetPersonalInfo(ids, handler);
            }
        });
    }

    static public void GetRegions(final QueryHandler<ArrayList<Region>> handler) {
        CkQry(handler, new EngOp() {
            public void Do(ContextEngine eng) {
                eng.GetRegionList(handler);
            }
        });
    }

    static public void GetScheduleOverrides(final QueryHandler<ArrayList<ScheduleOverride>> handler) {
        CkQry(handler, new EngOp() {
            public void Do(ContextEngine eng) {
                eng.QueryOverrides(handler);
            }
        });
    }

    static public void GetSchedules(final QueryHandler<ArrayList<Schedule>> handler) {
        CkQry(handler, new EngOp() {
            public void Do(ContextEngine eng) {
                eng.QuerySchedules(handler);
            }
        });
    }

    static public void GetVehicleMakes(final String language, final QueryHandler<ArrayList<VehicleMake>> handler) {
        CkQry(handler, new EngOp() {
            public void Do(ContextEngine eng) {
                eng.GetVehicleMakeList(language, handler);
            }
        });
    }

    /**
     * Joining is keyed by a token string, whereas LeaveGroup takes a Group and sends only its
     * Id().
     */
    static public void JoinGroup(final String groupToken, final CompletionListener handler) {
        CkDispatch(handler, new EngOp() {
            public void Do(ContextEngine eng) {
                eng.JoinGroup(groupToken, handler);
            }
        });
    }

    static public void LeaveGroup(final Group group, final CompletionListener handler) {
        CkDispatch(handler, new EngOp() {
            public void Do(ContextEngine eng) {
                eng.LeaveGroup(group.Id(), handler);
            }
        });
    }

    static public void LeaveOrg(final Organization org, final CompletionListener handler) {
        CkDispatch(handler, new EngOp() {
            public void Do(ContextEngine eng) {
                eng.LeaveOrg(org.Id(), handler);
            }
        });
    }

    /**
     * The label is passed without a null guard, unlike the address and identity fields that are
     * defaulted to "".
     */
    static public void OverrideSchedule(final Organization org, final String label, final CompletionListener handler) {
        CkDispatch(handler, new EngOp() {
            public void Do(ContextEngine eng) {
                eng.OverrideSchedule(org.Id(), label, handler);
            }
        });
    }

    static public void PostIdentityComment(final int identityId, final int orgId, final String comment,
                                           final CompletionListener handler) {
        CkDispatch(handler, new EngOp() {
            public void Do(ContextEngine eng) {
                eng.PostIdentityComment(identityId, orgId, comment, handler);
            }
        });
    }

    static public void PostJobComment(final int jobId, final String comment, final CompletionListener handler) {
        CkDispatch(handler, new EngOp() {
            public void Do(ContextEngine eng) {
                eng.PostJobComment(jobId, comment, handler);
            }
        });
    }

    /**
     * The vehicle type is serialized to JSON inside Do, so its state when the op runs is what gets
     * sent.
     */
    static public void PostVehicleType(final VehicleType vehicleType, final CompletionListener handler) {
        CkDispatch(handler, new EngOp() {
            public void Do(ContextEngine eng) {
                eng.PostVehicleType(vehicleType.ToJsonStr(), handler);
            }
        });
    }

    /**
     * The drive is sent as JSON to the engine method PutTrip.
     */
    static public void PutDrive(final Drive drive, final CompletionListener handler) {
        CkDispatch(handler, new EngOp() {
            public void Do(ContextEngine eng) {
                eng.PutTrip(drive.ToJsonStr(), handler);
            }
        });
    }

    static public void PutMyJobTitle(final int orgId, final String jobTitle, final CompletionListener handler) {
        CkDispatch(handler, new EngOp() {
            public void Do(ContextEngine eng) {
                eng.PutMyJobTitle(orgId, jobTitle, handler);
            }
        });
    }

    /**
     * Uses CkDo with no handler, so the caller gets no completion or failure back through this
     * path.
     */
    static public void PutTileStatus(final String tileId, final boolean connected) {
        CkDo(new EngOp() {
            public void Do(ContextEngine eng) {
                eng.PutTileStatus(tileId, connected);
            }
        });
    }

    static public void QueryGroups(final QueryHandler<ArrayList<Group>> handler) {
        CkQry(handler, new EngOp() {
            public void Do(ContextEngine eng) {
                eng.GetGroups(handler);
            }
        });
    }

    static public void QueryOrgs(final QueryHandler<ArrayList<Organization>> handler) {
        CkQry(handler, new EngOp() {
            public void Do(ContextEngine eng) {
                eng.GetOrganizations(handler);
            }
        });
    }

    static public void QueryVehicleClasses(final QueryHandler<ArrayList<VehicleClass>> handler) {
        CkQry(handler, new EngOp() {
            public void Do(ContextEngine eng) {
                eng.QueryVehicleClasses(handler);
            }
        });
    }

    static public void QueryVehicles(final QueryHandler<ArrayList<Vehicle>> handler) {
        CkQry(handler, new EngOp() {
            public void Do(ContextEngine eng) {
                eng.QueryVehicles(handler);
            }
        });
    }

    /**
     * None of the strings is defaulted, so a null externalId, vin or label reaches the engine as
     * null. The registered identities come back as a list through handler.
     */
    static public void RegisterVehicleIdentity(final String externalId, final int orgId, final String vin, final String label,
                                               final QueryHandler<ArrayList<IdentityVehicle>> handler) {
        CkQry(handler, new EngOp() {
            public void Do(ContextEngine eng) {
                eng.RegisterVehicleIdentity(externalId, orgId, vin, label, handler);
            }
        });
    }

    static public void RemoveVehicleDriveAssociation(final UUID vehicleId, final UUID driveId,
                                                     final CompletionListener handler) {
        CkDispatch(handler, new EngOp() {
            public void Do(ContextEngine eng) {
                eng.DelTripVehiclePersonal(vehicleId.toString(), driveId.toString(), handler);
            }
        });
    }

    /**
     * The single search string is passed through unchanged and is not trimmed or wrapped here; it
     * is combined with the org id filter and paging.
     */
    static public void SearchVehicleIdentity(final String externalIdOrVINOrLabelLike, final ArrayList<Integer> orgIds,
                                             final int page, final int resultsPerPage, final PaginatedQueryHandler<ArrayList<IdentityVehicle>> handler) {
        CkQry(handler, new EngOp() {
            public void Do(ContextEngine eng) {
                eng.SearchVehicleIdentity(externalIdOrVINOrLabelLike, orgIds, page, resultsPerPage, handler);
            }
        });
    }

    static public void SendAlert(final String type, final String msg, final CompletionListener handler) {
        CkDispatch(handler, new EngOp() {
            public void Do(ContextEngine eng) {
                eng.SendAlert(type, msg, handler);
            }
        });
    }

    /**
     * The attachment is described by file path, mime type and title and tied to an identity id.
     * The resulting attachments come back as a list through handler.
     */
    static public void SetAttachmentIdentity(final String filePath, final String mimeType, final String title,
                                             final int identityId, final QueryHandler<ArrayList<Attachment>> handler) {
        CkQry(handler, new EngOp() {
            public void Do(ContextEngine eng) {
                eng.SetFileIdentity(filePath, mimeType, title, identityId, handler);
            }
        });
    }

    static public void SetAttachmentJob(final String filePath, final String mimeType, final String title,
                                        final int jobId, final QueryHandler<ArrayList<Attachment>> handler) {
        CkQry(handler, new EngOp() {
            public void Do(ContextEngine eng) {
                eng.SetFileJob(filePath, mimeType, title, jobId, handler);
            }
        });
    }

    /**
     * Serializes the vehicle inside Do in the same way as AddVehicle, then sends the JSON to
     * SetCurrVehicle.
     */
    static public void SetCurrVehicle(final Vehicle vehicle, final CompletionListener handler) {
        CkDispatch(handler, new EngOp() {
            public void Do(ContextEngine eng) {
                vehicle.ToJsonStr();
                eng.SetCurrVehicle(vehicle.ToJsonStr(), handler);
            }
        });
    }

    /**
     * The collection UUID is sent in its toString form, matching how the other UUID-keyed calls
     * format ids.
     */
    static public void SetGeoFenceCollection(final UUID id, final String name, final QueryHandler<ArrayList<GeoFenceCollection>> handler) {
        CkQry(handler, new EngOp() {
            public void Do(ContextEngine eng) {
                eng.SetGeoFenceCollection(id.toString(), name, handler);
            }
        });
    }

    /**
     * The geofence list is handed over as the same object, and the saved fences come back as a
     * list through handler.
     */
    static public void SetGeoFences(final ArrayList<GeoFence> geoFences, final QueryHandler<ArrayList<GeoFence>> handler) {
        CkQry(handler, new EngOp() {
            public void Do(ContextEngine eng) {
                eng.SetGeoFences(geoFences, handler);
            }
        });
    }

    /**
     * jobLinkTypeId is a raw string passed through as given, whereas job progress values are
     * converted by Job.ProgressId.
     */
    static public void SetJobLink(final int subjectId, final int objectId, final String jobLinkTypeId,
                                  final int order, final CompletionListener listener) {
        CkDispatch(listener, new EngOp() {
            public void Do(ContextEngine eng) {
                eng.SetJobLink(subjectId, objectId, jobLinkTypeId, order, listener);
            }
        });
    }

    /**
     * This is one of four setters for the same orgFieldConfigId, and the caller picks the one that
     * matches the field's type; this one sends a boolean.
     */
    static public void SetMyIdentityOrgFieldBool(final int orgFieldConfigId, final boolean value, final CompletionListener handler) {
        CkDispatch(handler, new EngOp() {
            public void Do(ContextEngine eng) {
                eng.SetMyIdentityOrgFieldBool(orgFieldConfigId, value, handler);
            }
        });
    }

    /**
     * Sends the date as a long, with no unit conversion here.
     */
    static public void SetMyIdentityOrgFieldDate(final int orgFieldConfigId, final long value, final CompletionListener handler) {
        CkDispatch(handler, new EngOp() {
            public void Do(ContextEngine eng) {
                eng.SetMyIdentityOrgFieldDate(orgFieldConfigId, value, handler);
            }
        });
    }

    /**
     * The value is a boxed Double forwarded without a null check here.
     */
    static public void SetMyIdentityOrgFieldNumber(final int orgFieldConfigId, final Double value, final CompletionListener handler) {
        CkDispatch(handler, new EngOp() {
            public void Do(ContextEngine eng) {
                eng.SetMyIdentityOrgFieldNumber(orgFieldConfigId, value, handler);
            }
        });
    }

    /**
     * The text value is not defaulted, so null reaches the engine as null.
     */
    static public void SetMyIdentityOrgFieldText(final int orgFieldConfigId, final String value, final CompletionListener handler) {
        CkDispatch(handler, new EngOp() {
            public void Do(ContextEngine eng) {
                eng.SetMyIdentityOrgFieldText(orgFieldConfigId, value, handler);
            }
        });
    }


    /**
     * The phone type is converted by Phone.PhoneTypeId, while label is passed unguarded.
     */
    static public void SetMyIdentityPhone(final String phone, final Phone.PhoneType phoneType,
                                          final String label, final boolean isPrimary, final CompletionListener handler) {
        CkDispatch(handler, new EngOp() {
            public void Do(ContextEngine eng) {
                eng.SetMyIdentityPhone(phone, Phone.PhoneTypeId(phoneType), label, isPrimary, handler);
            }
        });
    }

    /**
     * Serializes the schedule twice, once for the Diag debug line and once for the engine. The
     * logged JSON therefore shows the schedule as it stood just before sending.
     */
    static public void SetSchedule(final Schedule schedule, final CompletionListener handler) {
        CkDispatch(handler, new EngOp() {
            public void Do(ContextEngine eng) {
                Diag.d("FleetManager", "Sending schedule of " + schedule.ToJsonStr() + " to eng");
                eng.PutSchedule(schedule.ToJsonStr(), handler);
            }
        });
    }

    /**
     * Asks the engine to start its scheduler through CkDo, without a handler, so no outcome
     * reaches the caller here.
     */
    static public void Start() {
        CkDo(new EngOp() {
            public void Do(ContextEngine eng) {
                eng.StartScheduler();
            }
        });
    }

    /**
     * All UpdateJob time setters pass their long value through unchanged, with no unit conversion.
     */
    static public void UpdateJobDueDate(final int jobId, final long dueDate, final CompletionListener handler) {
        CkDispatch(handler, new EngOp() {
            public void Do(ContextEngine eng) {
                eng.UpdateJobDueDate(jobId, dueDate, handler);
            }
        });
    }

    static public void UpdateJobEndTime(final int jobId, final long endTime, final CompletionListener handler) {
        CkDispatch(handler, new EngOp() {
            public void Do(ContextEngine eng) {
                eng.UpdateJobEndTime(jobId, endTime, handler);
            }
        });
    }

    static public void UpdateJobEndTimeEstimate(final int jobId, final long endTimeEstimate, final CompletionListener handler) {
        CkDispatch(handler, new EngOp() {
            public void Do(ContextEngine eng) {
                eng.UpdateJobEndTimeEstimate(jobId, endTimeEstimate, handler);
            }
        });
    }

    /**
     * Sends the isView flag for the job as given.
     */
    static public void UpdateJobIsView(final int jobId, final boolean isView, final CompletionListener handler) {
        CkDispatch(handler, new EngOp() {
            public void Do(ContextEngine eng) {
                eng.UpdateJobIsView(jobId, isView, handler);
            }
        });
    }

    /**
     * Maps progress to its string id with the same Job.ProgressId used when GetJobs filters by
     * progress.
     */
    static public void UpdateJobProgress(final int jobId, final Job.Progress progress, final CompletionListener handler) {
        CkDispatch(handler, new EngOp() {
            public void Do(ContextEngine eng) {
                eng.UpdateJobProgress(jobId, Job.ProgressId(progress), handler);
            }
        });
    }

    static public void UpdateJobStartTime(final int jobId, final long startTime, final CompletionListener handler) {
        CkDispatch(handler, new EngOp() {
            public void Do(ContextEngine eng) {
                eng.UpdateJobStartTime(jobId, startTime, handler);
            }
        });
    }

    static public void UpdateJobStartTimeEstimate(final int jobId, final long startTimeEstimate, final CompletionListener handler) {
        CkDispatch(handler, new EngOp() {
            public void Do(ContextEngine eng) {
                eng.UpdateJobStartTimeEstimate(jobId, startTimeEstimate, handler);
            }
        });
    }

    /**
     * The four UpdateJobTask setters pick a task within the job by jobTemplateTitle, and each
     * sends one value type; this one sends a boolean.
     */
    static public void UpdateJobTaskBool(final int jobId, final String jobTemplateTitle, final boolean value, final CompletionListener handler) {
        CkDispatch(handler, new EngOp() {
            public void Do(ContextEngine eng) {
                eng.UpdateJobTaskBool(jobId, jobTemplateTitle, value, handler);
            }
        });
    }

    /**
     * The date value is a long passed through unchanged.
     */
    static public void UpdateJobTaskDate(final int jobId, final String jobTemplateTitle, final long value, final CompletionListener handler) {
        CkDispatch(handler, new EngOp() {
            public void Do(ContextEngine eng) {
                eng.UpdateJobTaskDate(jobId, jobTemplateTitle, value, handler);
            }
        });
    }

    /**
     * Takes a primitive double, so null cannot be passed here, unlike SetMyIdentityOrgFieldNumber.
     */
    static public void UpdateJobTaskNumber(final int jobId, final String jobTemplateTitle, final double value, final CompletionListener handler) {
        CkDispatch(handler, new EngOp() {
            public void Do(ContextEngine eng) {
                eng.UpdateJobTaskNumber(jobId, jobTemplateTitle, value, handler);
            }
        });
    }

    /**
     * The text value is passed through without a null guard.
     */
    static public void UpdateJobTaskText(final int jobId, final String jobTemplateTitle, final String value, final CompletionListener handler) {
        CkDispatch(handler, new EngOp() {
            public void Do(ContextEngine eng) {
                eng.UpdateJobTaskText(jobId, jobTemplateTitle, value, handler);
            }
        });
    }

    /**
     * Both ids are ints passed through unchanged.
     */
    static public void UpdateJobVehicle(final int jobId, final int vehicleId, final CompletionListener handler) {
        CkDispatch(handler, new EngOp() {
            public void Do(ContextEngine eng) {
                eng.UpdateJobVehicle(jobId, vehicleId, handler);
            }
        });
    }

    /**
     * All six strings are defaulted to "" when null, so a null password arrives as "". The engine
     * therefore always receives six non-null values.
     */
    static public void UpdateMyIdentity(final String firstName, final String lastName, final String languageId,
                                        final String title, final String username, final String password,
                                        final CompletionListener handler) {
        CkDispatch(handler, new EngOp() {
            public void Do(ContextEngine eng) {
                eng.UpdateMyIdentity((firstName == null) ? "" : firstName, (lastName == null) ? "" : lastName,
                        (languageId == null) ? "" : languageId, (title == null) ? "" : title,
                        (username == null) ? "" : username, (password == null) ? "" : password, handler);
            }
        });
    }

    /**
     * Applies the same null-to-"" guard as CreateMyIdentityAddress, but targets an existing
     * addressId and reports through a CompletionListener instead of returning an Integer.
     */
    static public void UpdateMyIdentityAddress(final int addressId, final Address.AddressType addressType,
                                               final String countryId, final String state, final String city,
                                               final String line1, final String line2, final String postalCode, final String label,
                                               final CompletionListener handler) {
        CkDispatch(handler, new EngOp() {
            public void Do(ContextEngine eng) {
                eng.UpdateMyIdentityAddress(addressId, Address.AddressTypeId(addressType),
                        (countryId == null) ? "" : countryId,
                        (state == null) ? "" : state,
                        (city == null) ? "" : city,
                        (line1 == null) ? "" : line1,
                        (line2 == null) ? "" : line2,
                        (postalCode == null) ? "" : postalCode,
                        (label == null) ? "" : label, handler);
            }
        });
    }
}
