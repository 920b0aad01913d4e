/*
 * Host stand-in, not the product's code: the trips of the native engine stand-in (see
 * EngineStore). Manual trips collect the locations the platform layer hands the engine
 * (NativeLocationListener.OnSample) while they run; a trip's distance and bounds, and the weekly
 * and total distance, come from those locations. A location faster than a seeded alarm rule's
 * threshold becomes a SPEED telematics event, as the engine's real-time rules report it.
 */
package host.engine;

import static host.engine.EngineStore.*;

import androidx.core.util.Pair;

import com.mivaren.context.ActivityEvent;
import com.mivaren.context.Drive;
import com.mivaren.context.Engine;
import com.mivaren.context.Location;
import com.mivaren.context.LocationListener;
import com.mivaren.context.Route;
import com.mivaren.context.TelematicsAlarmListener;
import com.mivaren.context.TelematicsAlarmRule;
import com.mivaren.context.TelematicsEvent;
import com.mivaren.context.TelematicsEventListener;
import com.mivaren.location.NativeLocationListener;
import com.mivaren.util.TZ;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Keeps manual trips as drive JSON in me.trips and updates them from incoming locations, and each
 * entry point locks EngineStore.class so that the trip map, the location log and the event list
 * change under one lock. start creates an INPROGRESS trip, and registers a location listener with
 * the platform layer if none is registered yet; with single set while a trip runs, it instead
 * returns the id of the first running trip. Each sample other than ERROR_PROVIDER is added to the
 * log and to every running trip; the trip's distance (haversine on a 6371 km sphere) and its
 * bounds are then recomputed from all of its samples, ACTIVITY_UPDATED is posted and SPEED rules
 * are checked. stop marks a trip COMPLETE, posts the stopped and then the finalized event, and
 * unregisters the listener once no trip runs. The other methods read this state without changing
 * it.
 */
public final class EngineTrips {
    static final int ERROR_PROVIDER = 6;

    /** A trip: its drive JSON and the locations it was handed. */
    public static final class Trip {
        final JSONObject drive;
        final List<Location> samples = new ArrayList<>();
        boolean active;

        Trip(JSONObject drive) {
            this.drive = drive;
        }
    }

    private static NativeLocationListener locationListener;

    private EngineTrips() {}

    static String tz(long at) {
        return TZ.TzToStr(new SimpleTimeZone(TimeZone.getDefault().getOffset(at), "UTC"));
    }

    static String start(boolean single) {
        synchronized (EngineStore.class) {
            if (single && !active().isEmpty()) {
                return active().get(0).drive.optString("id");
            }
            long now = System.currentTimeMillis();
            String id = UUID.randomUUID().toString();
            Trip t = new Trip(obj("id", id, "startTime", now, "endTime", now, "startTimeZone", tz(now),
                    "endTimeZone", tz(now), "state", "INPROGRESS", "analysisState", "PENDING",
                    "mapPoints", new JSONArray(), "distance", 0.0, "manual", true));
            if (me.currentVehicle != null) {
                put(t.drive, "vehicles", new JSONArray().put(me.currentVehicle));
            }
            t.active = true;
            me.trips.put(id, t);
            listenToLocations(true);
            activityEvent(ActivityEvent.ACTIVITY_STARTED, t.drive);
            return id;
        }
    }

    static List<Trip> active() {
        List<Trip> ret = new ArrayList<>();
        if (me != null) {
            for (Trip t : me.trips.values()) {
                if (t.active) {
                    ret.add(t);
                }
            }
        }
        return ret;
    }

    static void stop(String id) {
        synchronized (EngineStore.class) {
            Trip t = me == null ? null : me.trips.get(id);
            if (t == null || !t.active) {
                return;
            }
            t.active = false;
            long now = System.currentTimeMillis();
            put(t.drive, "endTime", now);
            put(t.drive, "endTimeZone", tz(now));
            put(t.drive, "state", "COMPLETE");
            activityEvent(ActivityEvent.ACTIVITY_STOPPED, t.drive);
            put(t.drive, "analysisState", "SUCCEEDED");
            activityEvent(ActivityEvent.ACTIVITY_FINALIZED, t.drive);
            if (active().isEmpty()) {
                listenToLocations(false);
            }
        }
    }

    static void stopAll() {
        synchronized (EngineStore.class) {
            for (Trip t : active()) {
                stop(t.drive.optString("id"));
            }
        }
    }

    /** Asks the platform layer for locations while a manual trip runs, as the engine does. */
    private static void listenToLocations(boolean on) {
        if (pal == null) {
            return;
        }
        try {
            if (on && locationListener == null) {
                locationListener = new NativeLocationListener(handle());
                call(pal.locMgr, "RegisterNativeListener", new Class<?>[]{int.class, double.class, NativeLocationListener.class},
                        2, 1.0, locationListener);
            } else if (!on && locationListener != null) {
                call(pal.locMgr, "UnRegisterNativeListener", new Class<?>[]{NativeLocationListener.class}, locationListener);
                locationListener = null;
            }
        } catch (RuntimeException e) {
            android.util.Log.w("EngineStandIn", "Location updates not requested", e);
        }
    }

    static void forgetListener() {
        locationListener = null;
    }

    /** A location from the platform layer: kept in the log and in every running manual trip. */
    static void sample(long handle, int provider, long wall, double lat, double lon, double alt, double heading,
                       double speed, double accuracy) {
        synchronized (EngineStore.class) {
            platform.put("locationAvailable", provider != ERROR_PROVIDER);
            if (provider == ERROR_PROVIDER || me == null || live == null) {
                return;
            }
            List<Trip> running = active();
            int state = running.isEmpty() ? Engine.ActivityType.OTHER.ordinal() : Engine.ActivityType.TRANSPORTATION.ordinal();
            final Location loc = new Location(lat, lon, alt, (float) heading, (float) speed, (float) accuracy, state,
                    wall, TimeZone.getDefault(), "");
            me.locations.add(loc);
            for (final LocationListener l : lomaListeners) {
                post(() -> l.OnLocationUpdated(loc));
            }
            for (Trip t : running) {
                t.samples.add(loc);
                put(t.drive, "endTime", wall);
                put(t.drive, "endTimeZone", tz(wall));
                arr(t.drive, "mapPoints").put(pair(lat, lon));
                summarize(t);
                activityEvent(ActivityEvent.ACTIVITY_UPDATED, t.drive);
                checkRules(t, loc);
            }
        }
    }

    private static void summarize(Trip t) {
        double distance = 0, north = -90, south = 90, east = -180, west = 180;
        Location prev = null;
        for (Location l : t.samples) {
            if (prev != null) {
                distance += meters(prev.lat, prev.lng, l.lat, l.lng);
            }
            north = Math.max(north, l.lat);
            south = Math.min(south, l.lat);
            east = Math.max(east, l.lng);
            west = Math.min(west, l.lng);
            prev = l;
        }
        put(t.drive, "distance", distance);
        put(t.drive, "north", north);
        put(t.drive, "south", south);
        put(t.drive, "east", east);
        put(t.drive, "west", west);
    }

    static JSONArray pair(double lat, double lng) {
        return new JSONArray(java.util.Arrays.asList(lat, lng));
    }

    static double meters(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371000.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** Real-time alarm rules of type SPEED fire when a location's speed exceeds their threshold. */
    private static void checkRules(Trip t, Location loc) {
        for (JSONObject r : seedList("telematicsAlarmRules")) {
            JSONObject c = r.optJSONObject("conditionTelematicsEvent");
            if (!r.optBoolean("isActive") || c == null || !"SPEED".equals(c.optString("telematicsEventTypeId"))
                    || loc.speed <= c.optDouble("telematicsEventThresholdMin", Double.MAX_VALUE)) {
                continue;
            }
            JSONObject ev = obj("id", (long) newId(), "type", "SPEED", "tripId", t.drive.optString("id"),
                    "time", loc.ts, "timeZone", tz(loc.ts), "lat", loc.lat, "lng", loc.lng, "spd", loc.speed,
                    "spdMax", loc.speed, "spdAvg", loc.speed, "spdLimitMin", c.optDouble("telematicsEventThresholdMin"),
                    "severity", loc.speed - c.optDouble("telematicsEventThresholdMin"), "dur", 0,
                    "label", r.optString("name"), "trip", copy(t.drive),
                    "mapPoints", new JSONArray().put(obj("lat", loc.lat, "lng", loc.lng)));
            telematicsEvents.add(ev);
            final TelematicsEvent event = make(TelematicsEvent.class, ev);
            if (alarmAudio != null) {
                r = copy(r);
                put(r, "audioFileAndroid", alarmAudio);
            }
            final TelematicsAlarmRule rule = make(TelematicsAlarmRule.class, r);
            for (final TelematicsEventListener l : telematicsListeners) {
                post(() -> l.OnEvent(event));
            }
            if (r.optBoolean("isAlertActive")) {
                for (final TelematicsAlarmListener l : alarmListeners) {
                    post(() -> l.OnEvent(event, rule));
                }
            }
        }
    }

    static List<JSONObject> trips(long from, long to, int limit) {
        synchronized (EngineStore.class) {
            List<JSONObject> ret = new ArrayList<>();
            for (Trip t : me.trips.values()) {
                if (t.drive.optLong("endTime") >= from && t.drive.optLong("startTime") <= to) {
                    ret.add(t.drive);
                }
            }
            Collections.sort(ret, (a, b) -> Long.compare(b.optLong("startTime"), a.optLong("startTime")));
            return ret.subList(0, Math.min(ret.size(), Math.max(limit, 0)));
        }
    }

    static JSONObject trip(String id) {
        synchronized (EngineStore.class) {
            Trip t = me.trips.get(id);
            return t == null ? null : t.drive;
        }
    }

    static String putTrip(String json) {
        synchronized (EngineStore.class) {
            JSONObject d = parse(json);
            if (d == null || d.optString("id").isEmpty()) {
                return "Not a drive: " + json;
            }
            Trip t = me.trips.get(d.optString("id"));
            if (t == null) {
                me.trips.put(d.optString("id"), new Trip(d));
            } else {
                for (java.util.Iterator<String> it = d.keys(); it.hasNext(); ) {
                    String k = it.next();
                    put(t.drive, k, d.opt(k));
                }
            }
            return null;
        }
    }

    static String tag(String id, String tag) {
        synchronized (EngineStore.class) {
            Trip t = me.trips.get(id);
            if (t == null) {
                return "No trip " + id;
            }
            put(t.drive, "contextTag", tag);
            activityEvent(ActivityEvent.ACTIVITY_UPDATED, t.drive);
            return null;
        }
    }

    /** Links a personal vehicle and a trip; the two ids may come in either order. */
    static String tripVehicle(String a, String b, boolean add) {
        synchronized (EngineStore.class) {
            Trip t = me.trips.get(a);
            String vehicle = b;
            if (t == null) {
                t = me.trips.get(b);
                vehicle = a;
            }
            if (t == null || !me.vehicles.containsKey(vehicle)) {
                return "No trip or vehicle " + a + " / " + b;
            }
            JSONArray vs = arr(t.drive, "vehicles");
            for (int i = vs.length() - 1; i >= 0; i--) {
                if (vs.optString(i).equals(vehicle)) {
                    vs.remove(i);
                }
            }
            if (add) {
                vs.put(vehicle);
            }
            return null;
        }
    }

    static double distance(boolean weekOnly) {
        synchronized (EngineStore.class) {
            Calendar week = Calendar.getInstance();
            week.setFirstDayOfWeek(Calendar.MONDAY);
            week.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
            week.set(Calendar.HOUR_OF_DAY, 0);
            week.set(Calendar.MINUTE, 0);
            week.set(Calendar.SECOND, 0);
            week.set(Calendar.MILLISECOND, 0);
            if (week.getTimeInMillis() > System.currentTimeMillis()) {
                week.add(Calendar.WEEK_OF_YEAR, -1);
            }
            double sum = 0;
            for (Trip t : me.trips.values()) {
                if (!weekOnly || t.drive.optLong("startTime") >= week.getTimeInMillis()) {
                    sum += t.drive.optDouble("distance", 0);
                }
            }
            return sum;
        }
    }

    static List<JSONObject> telematics(String tripId, long id) {
        synchronized (EngineStore.class) {
            List<JSONObject> ret = new ArrayList<>();
            for (JSONObject e : telematicsEvents) {
                if (tripId != null ? tripId.equals(e.optString("tripId")) : e.optLong("id") == id) {
                    ret.add(e);
                }
            }
            return ret;
        }
    }

    static List<JSONObject> tripScore(String id) {
        synchronized (EngineStore.class) {
            Trip t = me.trips.get(id);
            List<JSONObject> ret = new ArrayList<>();
            if (t != null && t.drive.optJSONObject("score") != null) {
                ret.add(t.drive.optJSONObject("score"));
            }
            return ret;
        }
    }

    /** The newest recorded locations between from and to, at most limit of them. */
    static ArrayList<Location> locations(long from, long to, int limit) {
        synchronized (EngineStore.class) {
            ArrayList<Location> ret = new ArrayList<>();
            for (int i = me.locations.size() - 1; i >= 0 && ret.size() < limit; i--) {
                Location l = me.locations.get(i);
                if (l.ts >= from && l.ts <= to) {
                    ret.add(l);
                }
            }
            return ret;
        }
    }

    static ArrayList<Drive> activeDrives() {
        synchronized (EngineStore.class) {
            ArrayList<Drive> ret = new ArrayList<>();
            for (Trip t : active()) {
                ret.add(make(Drive.class, t.drive));
            }
            return ret;
        }
    }

    /** A route through the legs in straight lines, driven at the seed's speed. */
    static Route route(List<Pair<Double, Double>> legs) {
        if (legs == null || legs.size() < 2) {
            return null;
        }
        double speed = seed().optDouble("directionsSpeedMps", 13.4);
        double length = 0, north = -90, south = 90, east = -180, west = 180;
        JSONArray points = new JSONArray(), segments = new JSONArray();
        for (int i = 0; i < legs.size(); i++) {
            double lat = legs.get(i).first, lng = legs.get(i).second;
            points.put(pair(lat, lng));
            north = Math.max(north, lat);
            south = Math.min(south, lat);
            east = Math.max(east, lng);
            west = Math.min(west, lng);
            if (i + 1 < legs.size()) {
                double leg = meters(lat, lng, legs.get(i + 1).first, legs.get(i + 1).second);
                segments.put(obj("length", leg, "duration", (long) (leg / speed * 1000), "instruction", "",
                        "roadName", "", "startLoc", pair(lat, lng)));
                length += leg;
            }
        }
        return make(Route.class, obj("length", length, "duration", (long) (length / speed * 1000),
                "mapLocations", points, "segments", segments, "north", north, "south", south, "east", east,
                "west", west, "startAddress", "", "endAddress", ""));
    }
}
