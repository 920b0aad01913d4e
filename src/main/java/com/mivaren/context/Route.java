/*
 * Route wraps a route description held as JSON and reads each field on demand from the inherited
 * jsonObj. Nested Segment objects, one per entry of the segments array, expose the same way each
 * leg's length, duration, instruction and road name. Missing keys fall back to zero or empty
 * defaults. Array parsing swallows exceptions, so malformed data gives a shorter list or the
 * origin point rather than an error. A coordinate pair that is exactly (0, 0) is treated as
 * absent.
 */
package com.mivaren.context;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Route extends CkBase {
    public static class Segment extends CkBase {
        public double DistanceMeters() {
            return jsonObj.optDouble("length", 0.0);
        }
        public long Duration() {
            return jsonObj.optLong("duration", 0);
        }
        public String Instruction() {
            return optString(jsonObj,"instruction", "");
        }
        public String RoadName() {
            return optString(jsonObj,"roadName", "");
        }
        /**
         * Reads startLoc as a [latitude, longitude] array. A missing key, an array shorter than
         * two, or both values equal to 0.0 all return Point(0, 0), so [] and [0.0, 0.0] look the
         * same to the caller.
         */
        public Point StartPoint() {
            try {
                JSONArray arr = jsonObj.getJSONArray("startLoc");
                if (arr.length() >= 2) {
                    double latitude = arr.optDouble(0, 0.0);
                    double longitude = arr.optDouble(1, 0.0);
                    if (latitude != 0.0 || longitude != 0.0) {
                        return new Point(latitude, longitude);
                    }
                }
            } catch (Exception e) {
            }
            return new Point(0.0, 0.0);
        }
        private Segment(JSONObject jsonObj) {
            super(jsonObj);
        }
        private Segment(String jsonStr) {
            super(jsonStr);
        }
    }

    private static final String TAG = "Route";

    public double DistanceMeters() {
        return jsonObj.optDouble("length", 0.0);
    }
    public long Duration() {
        return jsonObj.optLong("duration", 0);
    }
    public String EndAddress() {
        return optString(jsonObj,"endAddress", "");
    }
    /**
     * Each element of mapLocations must itself be a [lat, lng] array. Short pairs and exact (0, 0)
     * pairs are skipped, so [[1,2],[0,0],[3]] yields only (1,2). A non-array element throws, which
     * ends the loop but keeps the points already added.
     */
    public List<Point> MapPoints() {
        ArrayList<Point> points = new ArrayList<>();
        try {
            JSONArray jsonPoints = jsonObj.getJSONArray("mapLocations");
            for (int i = 0; i < jsonPoints.length(); ++i) {
                JSONArray jsonPoint = jsonPoints.getJSONArray(i);
                if (jsonPoint.length() >= 2) {
                    double latitude = jsonPoint.optDouble(0, 0.0);
                    double longitude = jsonPoint.optDouble(1, 0.0);
                    if (latitude != 0.0 || longitude != 0.0) {
                        points.add(new Point(latitude, longitude));
                    }
                }
            }
        } catch (Exception e) {
        }

        return points;
    }
    /**
     * The corners come from four separate keys, and any missing side defaults to 0.0
     * independently.
     */
    public Point NorthEast() {
        return new Point(jsonObj.optDouble("north", 0.0), jsonObj.optDouble("east", 0.0));
    }
    /**
     * Each call builds new Segment wrappers. If an element is not an object, the segments parsed
     * before it are returned.
     */
    public List<Segment> Segments() {
        ArrayList<Segment> out = new ArrayList<>();
        try {
            JSONArray segments = jsonObj.getJSONArray("segments");
            for (int i = 0; i < segments.length(); ++i) {
                JSONObject segment = segments.getJSONObject(i);
                out.add(new Segment(segment));
            }
        } catch (Exception e) {

        }
        return out;
    }
    public Point SouthWest() {
        return new Point(jsonObj.optDouble("south", 0.0), jsonObj.optDouble("west", 0.0));
    }
    public String StartAddress() {
        return optString(jsonObj,"startAddress", "");
    }

    /**
     * The constructor is private, so only code inside Route can build one from a JSON string.
     */
    private Route(String jsonStr) {
        super(jsonStr);
    }
}
