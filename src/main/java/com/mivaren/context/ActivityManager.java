package com.mivaren.context;

import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;

/**
 * A ActivityManager gives access to drive queries, manual trips and drive related listeners.
 */
public class ActivityManager
{
    /**
     * Returns a list of all active manual drives for this app
     * @return a {@code list} array of {@link Drive}s
     */
    @SuppressWarnings("unchecked")
    public static ArrayList<Drive> ActiveManualDrives()  {
        // The unchecked cast assumes the engine returns a list of Drive. A list with other element
        // types only fails when the caller reads an element.
        return (ArrayList<Drive>)EngineManager.CkDoObject(new EngineManager.ObjectEngOp() {
            @Override public Object Do(ContextEngine engine) { return engine.QueryActiveManualTrips(); }
        });
    }

    /**
     * Return the current manually set Activity Label.
     * @return the current activity label
     */
    public static String GetActivityLabel()
    {
        return EngineManager.CkDoString(new EngineManager.StringEngOp() {
            @Override public String Do(ContextEngine engine) { return engine.GetActivityLabel(); }
        });
    }

    /**
     * Return the current manually set Activity Rate.
     * @return the current activity rate
     */
    public static ActivityRate GetActivityRate()
    {
        int rate = EngineManager.CkDoInt(new EngineManager.IntEngOp() {
            @Override public int Do(ContextEngine engine) { return engine.GetActivityRate(); }
        });
        // This decodes the integer stored by SetActivityRate, which is the enum ordinal: 0 is LOW,
        // 1 is MEDIUM, 2 is HIGH. Because default sits on the LOW branch, any other value,
        // including negatives, reads back as LOW.
        switch (rate)
        {
            default:
            case 0: { return ActivityRate.LOW; }
            case 1: { return ActivityRate.MEDIUM; }
            case 2: { return ActivityRate.HIGH; }
        }
    }

    /**
     * Fetch a stored {@link Drive} by {@link Drive#Id()}
     * @param id the driveID of the drive to fetch.
     * @param hndlr the callback to handle the returned
     *          {@link Drive}
     */
    public static void GetDrive(final UUID id, final QueryHandler<Drive> hndlr)
    {
        // The engine is queried with the UUID's string form and answers with a list, even though
        // at most one drive is expected.
        EngineManager.CkQry(hndlr, new EngineManager.EngOp() {
            @Override
            public void Do(ContextEngine engine) {
                // A null id throws NullPointerException here, when the operation runs, not when
                // GetDrive is called.
                engine.QueryTrip(id.toString(), new QueryHandler<ArrayList<Drive>>() {
                    @Override
                    public void OnFail(int errorCode, String errorMessage) {
                        hndlr.OnFail(errorCode, errorMessage);
                    }

                    @Override
                    public void Result(ArrayList<Drive> driveArray) {
                        // An empty result is reported as a failure with error code 0, so the
                        // caller never receives a null Drive. Each engine callback leads to
                        // exactly one of OnFail or Result. Any entries after the first are
                        // dropped.
                        if (driveArray.isEmpty()) {
                            hndlr.OnFail(0, "no trip found");
                        } else {
                            hndlr.Result(driveArray.get(0));
                        }
                    }
                });
            }
        });
    }

    /**
     * Fetch a range of {@link Drive}s.
     * @param st
     *          start of the range
     * @param et
     *          end of the range
     * @param hndlr
     *          the callback that will return the resulting
     *          {@link Drive} array
     */
    public static void GetDrives(Date st, Date et, QueryHandler<ArrayList<Drive>> hndlr) {
        // Integer.MAX_VALUE as the limit means the range alone bounds the result.
        GetDrives(st, et, Integer.MAX_VALUE, hndlr);
    }

    /**
     * Fetch a range of {@link Drive}s.
     * @param st
     *          start of the range
     * @param et
     *          end of the range
     * @param limit
     *          maximum number of drives to fetch
     * @param hndlr
     *          the callback that will return the resulting
     *          {@link Drive} array
     */
    public static void GetDrives(final Date st, final Date et, final int limit, final QueryHandler<ArrayList<Drive>> hndlr)
    {
        EngineManager.CkQry(hndlr, new EngineManager.EngOp() {
            @Override
            public void Do(ContextEngine engine) {
                // Both dates are passed as epoch milliseconds. A null st or et throws
                // NullPointerException inside the operation. The handler gets the engine's list
                // unchanged, which may be empty.
                engine.QueryTrips(st.getTime(), et.getTime(), limit, hndlr);
            }
        });
    }

    /**
     * Fetch a {@link TelematicsEvent} for the provided local event id
     * @param id the id of the event to fetch.
     * @param hndlr the callback to handle the returned
     *          {@link TelematicsEvent}
     */
    public static void GetTelematicsEvent(long id, final QueryHandler<TelematicsEvent> hndlr)
    {
        EngineManager.CkQry(hndlr, new EngineManager.EngOp() {
            @Override
            public void Do(ContextEngine engine) {
                engine.GetTelematicsEvent(id, new QueryHandler<ArrayList<TelematicsEvent>>() {
                    @Override
                    public void OnFail(int errorCode, String errorMessage) {
                        hndlr.OnFail(errorCode, errorMessage);
                    }

                    @Override
                    public void Result(ArrayList<TelematicsEvent> eventArray) {
                        // This mirrors GetDrive: an empty list becomes OnFail with code 0 and "no
                        // event found", and otherwise only the first event is delivered.
                        if (eventArray.isEmpty()) {
                            hndlr.OnFail(0, "no event found");
                        } else {
                            hndlr.Result(eventArray.get(0));
                        }
                    }
                });
            }
        });
    }

    /**
     * Fetch a {@link DriveScore} list for the provided drive
     * @param id the id of the trip to fetch.
     * @param hndlr
     *          the callback to handle the returned result
     *          {@link DriveScore} array
     */
    public static void GetTripScore(final UUID id, final QueryHandler<ArrayList<DriveScore>> hndlr)
    {
        EngineManager.CkQry(hndlr, new EngineManager.EngOp() {
            @Override
            public void Do(ContextEngine engine) {
                // Unlike GetDrive, an empty score list is passed through as a Result, not turned
                // into a failure.
                engine.GetTripScore(id.toString(), hndlr);
            }
        });
    }

    /**
     * Fetch the TripStateAggregates within the requested period.
     * @param st
     *          start of the period
     * @param et
     *          end of the period
     * @param hndlr
     *          the callback to handle the returned {@link TripStateAggregate} array
     */
    public static void GetTripStateAggregate(final Date st, final Date et, final QueryHandler<ArrayList<TripStateAggregate>> hndlr)
    {
        EngineManager.CkQry(hndlr, new EngineManager.EngOp() {
            @Override
            public void Do(ContextEngine engine) {
                // The period is sent as epoch milliseconds and is not checked for st after et.
                engine.GetTripStateAggregate(st.getTime(), et.getTime(), hndlr);
            }
        });
    }

    /**
     * Fetch a {@link TelematicsEvent} array for the provided drive
     * @param tripId the id of the trip to fetch.
     * @param hndlr
     *          the callback to handle the returned result
     *          {@link TelematicsEvent} array
     */
    public static void GetTripTelematicsEvents(final String tripId, final QueryHandler<ArrayList<TelematicsEvent>> hndlr)
    {
        EngineManager.CkQry(hndlr, new EngineManager.EngOp() {
            @Override
            public void Do(ContextEngine engine) {
                engine.GetTripTelematicsEvents(tripId, hndlr);
            }
        });
    }

    /**
     * Return the total trip distance accumulated by the engine.
     * @param hndlr the callback to handle the result returning
     */
    public static void GetTripTotalDistance(final QueryHandler<Double> hndlr)
    {
        EngineManager.CkQry(hndlr, new EngineManager.EngOp() {
            @Override
            public void Do(ContextEngine engine) {
                engine.GetTripTotalDistance(hndlr);
            }
        });
    }

    /**
     * Return the weekly trip distance accumulated by the engine.
     * @param hndlr the callback to handle the result returning
     */
    public static void GetTripWeeklyDistance(final QueryHandler<Double> hndlr)
    {
        EngineManager.CkQry(hndlr, new EngineManager.EngOp() {
            @Override
            public void Do(ContextEngine engine) {
                engine.GetTripWeeklyDistance(hndlr);
            }
        });
    }

    /**
     * Set the delay before the initial trip upload.
     * @param delay Delay in second
     */
    public static void InitialTripUploadDelay(final int delay)
    {
        EngineManager.CkDo(new EngineManager.EngOp() {
            @Override
            public void Do(ContextEngine engine) {
                // The delay is in seconds and is forwarded without any range check.
                engine.InitialTripUploadDelay(delay);
            }
        });
    }

    /**
     * Register a listener for notifications of {@link ActivityEvent ActivityEvents}.
     *
     * @param l
     * @throws IllegalArgumentException
     *          when {@code l} is {@code null}
     */
    @SuppressWarnings("unused")
    public static void RegisterDriveListener(ActivityListener
                                                         l)
    {
        // Null is rejected before reaching EngineManager, so a null listener can never be
        // registered. The same check guards every register and unregister method below.
        if (l == null) { throw new IllegalArgumentException("Listener is null"); }
        EngineManager.RegisterActivityListener(34, l);
    }

    /**
     * Register a listener for {@link TelematicsAlarmEvent}.
     * @param l
     * @throws IllegalArgumentException
     *          when {@code l} is {@code null}
     */
    public static void RegisterTelematicsAlarmListener(TelematicsAlarmListener l)
    {
        if (l == null) { throw new IllegalArgumentException("Listener is null"); }
        EngineManager.RegisterTelematicsAlarmListener(l);
    }

    /**
     * Register a listener for {@link TelematicsEvent}
     * @param l
     * @throws IllegalArgumentException
     *          when {@code l} is {@code null}
     */
    public static void RegisterTelematicsEventListener(TelematicsEventListener l)
    {
        if (l == null) { throw new IllegalArgumentException("Listener is null"); }
        EngineManager.RegisterTelematicsEventListener(l);
    }

    /**
     * Set the Activity Label manually.
     * @param label the activity label
     */
    public static void SetActivityLabel(final String label)
    {
        EngineManager.CkDo(new EngineManager.EngOp() {
            @Override
            public void Do(ContextEngine engine) {
                engine.SetActivityLabel(label);
            }
        });
    }

    /**
     * Set the Activity {@code rate} manually.
     * @param rate
     */
    public static void SetActivityRate(final ActivityRate rate)
    {
        EngineManager.CkDo(new EngineManager.EngOp() {
            @Override
            public void Do(ContextEngine engine) {
                // The ordinal is what gets stored. Reordering ActivityRate changes stored values
                // and breaks the switch in GetActivityRate. A null rate throws
                // NullPointerException when the operation runs.
                engine.SetActivityRate(rate.ordinal());
            }
        });
    }

    /**
     * Start a manual trip.
     * @return the TripId of the started manual trip, or {@code null} if none was started
     */
    public static UUID StartManualTrip() {
        String result = EngineManager.CkDoString(new EngineManager.StringEngOp() {
            @Override public String Do(ContextEngine engine) { return engine.StartManualTrip(); }
        });

        // A null result means no trip was started. A non-null result that is not a valid UUID
        // string makes UUID.fromString throw IllegalArgumentException.
        return (result == null) ? null : UUID.fromString(result);
    }

    /**
     * Start a single manual trip.
     * @return the TripId of the manual trip, or {@code null} if none is available
     */
    public static UUID StartSingleManualTrip() {
        String result = EngineManager.CkDoString(new EngineManager.StringEngOp() {
            @Override public String Do(ContextEngine engine) { return engine.StartSingleManualTrip(); }
        });

        // Same rule as StartManualTrip: null passes through, and a malformed id throws.
        return (result == null) ? null : UUID.fromString(result);
    }

    /**
     * This will stop any/all active manual trips.
     */
    public static void StopAllManualTrips() {
        EngineManager.CkDo(new EngineManager.EngOp() {
            @Override public void Do(ContextEngine engine) { engine.StopAllManualTrips(); }
        });
    }

    /**
     * Stop the a manual trip by TripId
     * @param id will stop any ongoing manual trip associated to the provided {@link UUID}
     */
    public static void StopManualTrip(final UUID id) {
        EngineManager.CkDo(new EngineManager.EngOp() {
            @Override public void Do(ContextEngine engine) { engine.StopManualTrip(id.toString()); }
        });
    }

    /**
     * Tag a drive with a context.
     * @param id Id of drive to tag context to
     * @param context the context to tag the drive with
     * @param l invoked when the tagging completes or fails
     */
    public static void TagDrive(final UUID id, final String context, final CompletionListener l)
    {
        // Unlike CkDo, the listener is handed to CkDispatch as well as to TagTrip, so the caller
        // is told about the outcome through l.
        EngineManager.CkDispatch(l, new EngineManager.EngOp() {
            @Override
            public void Do(ContextEngine engine) {
                engine.TagTrip(id.toString(), context, l);
            }
        });
    }

    /**
     * Similar to {@link #InitialTripUploadDelay(int)}, but for trip update uploads.
     * @see #InitialTripUploadDelay(int)
     * @param iValue Delay in second
     */
    public static void TripUpdateUploadDelay(final int iValue)
    {
        EngineManager.CkDo(new EngineManager.EngOp() {
            @Override
            public void Do(ContextEngine engine) {
                engine.TripUpdateUploadDelay(iValue);
            }
        });
    }

    /**
     * Unregister a listener from any {@link ActivityEvent ActivityEvents}.
     *
     * @param l
     * @throws IllegalArgumentException
     *          when {@code l} is {@code null}
     */
    public static void UnregisterDriveListener(ActivityListener l)
    {
        if (l == null) { throw new IllegalArgumentException("Listener is null"); }
        EngineManager.UnregisterActivityListener(l);
    }

    /**
     * Unregister a listener for {@link TelematicsAlarmEvent}s
     *
     * @param l
     * @throws IllegalArgumentException
     *          when {@code l} is {@code null}
     */
    @SuppressWarnings("unused")
    public static void UnregisterTelematicsAlarmListener(TelematicsAlarmListener l)
    {
        if (l == null) { throw new IllegalArgumentException("Listener is null"); }
        EngineManager.UnregisterTelematicsAlarmListener(l);
    }

    /**
     * Unregister a listener for {@link TelematicsEvent}
     * @param l
     * @throws IllegalArgumentException
     *          when {@code l} is {@code null}
     */
    public static void UnregisterTelematicsEventListener(TelematicsEventListener l)
    {
        if (l == null) { throw new IllegalArgumentException("Listener is null"); }
        EngineManager.UnregisterTelematicsEventListener(l);
    }

    /**
     * see {@link #InitialTripUploadDelay(int)}
     * @return the starting trip upload delay time
     */
    public static int InitialTripUploadDelay() {
        // This overload reads back the value set by InitialTripUploadDelay(int), in seconds.
        return EngineManager.CkDoInt(new EngineManager.IntEngOp() {
            @Override public int Do(ContextEngine engine) { return engine.InitialTripUploadDelay(); }
        });
    }

    /**
     * see {@link #TripUpdateUploadDelay(int)}
     * @return the trip update upload delay time
     */
    public static int TripUpdateUploadDelay() {
        return EngineManager.CkDoInt(new EngineManager.IntEngOp() {
            @Override public int Do(ContextEngine engine) { return engine.TripUpdateUploadDelay(); }
        });
    }
}
