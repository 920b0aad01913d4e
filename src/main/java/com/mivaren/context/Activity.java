/*
 * Holds one tracked activity: its id, type, lifecycle state, analysis state, start and end times
 * with zones, and map points. It is built either from explicit values or by parsing a JSON string,
 * and ToJson writes it back using state names and [lat, lon] pairs. The strTo* methods and *Str
 * methods convert between the string and int codes in each direction. equals and hashCode compare
 * every field.
 */
package com.mivaren.context;

import com.mivaren.util.TZ;

import java.util.ArrayList;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Activity extends CkBase {
	private static final String TAG = "Activity";

	public static final int IN_PROGRESS = 0;
	public static final int COMPLETE = 1;
	public static final int ANALYZED = 2;
	public static final int DELETED = 3;
	
	public static final int ANALYSIS_PENDING = 0;
	public static final int ANALYSIS_SUCCEEDED = 1;
	public static final int ANALYSIS_FAILED = 2;
	
	public static final int OTHER = 0;
	public static final int TRANSPORTATION = 1;
	public final static int WALKING = 2;
	public final static int STILL = 3;

	public final static int HI_SPEED = 4;
	public final static int TELEMATICS = 5;
	
	public final UUID id;
	public final int type;
	public final int state;
	public final int analysisState;
	public final long startTime;
	public final long endTime;
	public final SimpleTimeZone startTZ;
	public final SimpleTimeZone endTZ;
	public final ArrayList<Point> locations;

	/**
	 * Stores the locations list reference as given, and Locations() returns that same reference.
	 */
	public Activity(UUID id, int type, int state, int analysisState, long startTime, long endTime, SimpleTimeZone startTZ, SimpleTimeZone endTZ, ArrayList<Point> locations) {
		this.id = id;
		this.type = type;
		this.state = state;
		this.analysisState = analysisState;
		this.startTime = startTime;
		this.endTime = endTime;
		this.startTZ = startTZ;
		this.endTZ = endTZ;
		this.locations = locations;
	}

	/**
	 * Logs a one-line summary that shows only the point count and the first point, not the whole
	 * array.
	 */
	private void Log(JSONObject json) throws JSONException {
		String s = "Activity: id: " + json.optString("id", "") + ", startTime: " + json.optLong("startTime", 0) + ", endTime: " + json.optLong("endTime", 0) + ", startTz: " + json.optString("startTimeZone", "")
		+ ", endTz: " + json.optString("endTimeZone", "") + ", state: " + json.optString("state", "") + ", analysisState: " + json.optString("analysisState", "");
				
		if (!json.isNull("mapPoints")) {			
			JSONArray mapPoints = json.getJSONArray("mapPoints");
			
			s += ", mapPoints: " + mapPoints.length();
			
			if (mapPoints.length() > 0) {
				s += " -> [" + mapPoints.opt(0) + "]";
			}
		}
		
		Diag.d(TAG, s);
	}

	private int strToAnalysisState(String analysisState) {
		// Uppercasing with Locale.US keeps the match independent of the device locale. Any string
		// other than PENDING or FAILED, including an unknown one, maps to SUCCEEDED.
		switch(analysisState.toUpperCase(Locale.US)) {
		case "PENDING":
			return ANALYSIS_PENDING;
		case "FAILED":
			return ANALYSIS_FAILED;
		default:
			return ANALYSIS_SUCCEEDED;
		}
	}
	
	private int strToState(String state) {
		// Accepts both the INPROGRESS and IN_PROGRESS spellings. An unrecognised value becomes
		// ANALYZED.
		switch(state.toUpperCase(Locale.US)) {
		case "INPROGRESS":
		case "IN_PROGRESS":
			return IN_PROGRESS;
		case "COMPLETE":
			return COMPLETE;
		case "DELETED":
			return DELETED;
		default:
			return ANALYZED;
		}
	}

	public int AnalysisState() {
		return analysisState;
	}

	public String AnalysisStateStr() {
		switch(analysisState) {
		case ANALYSIS_PENDING:
			return "PENDING";
		// An out-of-range code falls through to the SUCCEEDED branch, so ToJson writes SUCCEEDED
		// for it.
		default:
		case ANALYSIS_SUCCEEDED:
			return "SUCCEEDED";
		case ANALYSIS_FAILED:
			return "FAILED";
		}
	}

	public long EndTime() {
		return endTime;
	}

	public TimeZone EndTimeZone() {
		return endTZ;
	}

	public UUID Id() {
		return id;
	}

	public ArrayList<Point> Locations() {
		return locations;
	}

	public long StartTime() {
		return startTime;
	}

	public TimeZone StartTimeZone() {
		return startTZ;
	}

	public int State() {
		return state;
	}

	public String StateStr() {
		switch(state) {
		case IN_PROGRESS:
			return "IN_PROGRESS";
		case COMPLETE:
			return "COMPLETE";
		// An out-of-range code shares the ANALYZED branch.
		default:
		case ANALYZED:
			return "ANALYZED";
		case DELETED:
			return "DELETED";
		}
	}

	@Override
	public JSONObject ToJson() {
		JSONObject json = new JSONObject();
		
		try {
			json.put("id", id.toString());
			json.put("startTime", startTime);
			json.put("endTime", endTime);
			json.put("startTimeZone", TZ.TzToStr(startTZ));
			json.put("endTimeZone", TZ.TzToStr(endTZ));
			json.put("state", StateStr());
			json.put("analysisState", AnalysisStateStr());

			{
				JSONArray array = new JSONArray();
				
				for (Point pt : locations) {
					// Each point is written as a two-element [latitude, longitude] array, the same
					// shape the JSON constructor reads.
					JSONArray inner = new JSONArray();
					inner.put(pt.Latitude());
					inner.put(pt.Longitude());
					array.put(inner);
				}
				
				json.put("mapPoints", array);
			}
		} catch (JSONException e) {
			// The exception is logged and a partly filled object is still returned.
			Diag.w(TAG, "Failed to convert drive to json " + e);
		}

		return json;
	}

	public int Type() {
		return type;
	}

	public String TypeStr() {
		switch(type) {
		case OTHER:
			return "OTHER";
		case TRANSPORTATION:
			return "TRANSPORTATION";
		case WALKING:
			return "WALKING";
		case STILL:
			return "STILL";
		case HI_SPEED:
			return "HI_SPEED";
		case TELEMATICS:
			return "TELEMATICS";
		default:
			// Unknown type codes give an empty string.
			return "";
		}
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof Activity)) {
			return false;
		}

		Activity activity = (Activity) o;

		if (type != activity.type) {
			return false;
		}
		if (state != activity.state) {
			return false;
		}
		if (analysisState != activity.analysisState) {
			return false;
		}
		if (startTime != activity.startTime) {
			return false;
		}
		if (endTime != activity.endTime) {
			return false;
		}
		if (!id.equals(activity.id)) {
			return false;
		}
		// Comparison tolerates null: two null zones are equal, and a null zone never equals a
		// non-null one.
		if (startTZ != null ? !startTZ.equals(activity.startTZ) : activity.startTZ != null) {
			return false;
		}
		if (endTZ != null ? !endTZ.equals(activity.endTZ) : activity.endTZ != null) {
			return false;
		}
		return locations != null ? locations.equals(activity.locations) : activity.locations == null;
	}

	@Override
	public int hashCode() {
		int result = id.hashCode();
		result = 31 * result + type;
		result = 31 * result + state;
		result = 31 * result + analysisState;
		// Folds the 64-bit time into 32 bits by XOR-ing its two halves; for example, startTime
		// 4294967297 (high half 1, low half 1) contributes 0.
		result = 31 * result + (int) (startTime ^ (startTime >>> 32));
		result = 31 * result + (int) (endTime ^ (endTime >>> 32));
		result = 31 * result + startTZ.hashCode();
		result = 31 * result + endTZ.hashCode();
		result = 31 * result + (locations != null ? locations.hashCode() : 0);
		return result;
	}

	@Override
	public String toString() {
		return "Activity{" +
				"id=" + id +
				", type=" + type +
				", state=" + StateStr() +
				", analysisState=" + AnalysisStateStr() +
				", startTime=" + startTime +
				", endTime=" + endTime +
				", startTZ=" + startTZ +
				", endTZ=" + endTZ +
				", locations=" + locations +
				'}';
	}

	public Activity(String jsonStr) throws JSONException {
		JSONObject json = new JSONObject(jsonStr);
		
		Log(json);

		// A missing id reaches UUID.fromString as an empty string, which throws
		// IllegalArgumentException rather than JSONException.
		id = UUID.fromString(json.optString("id", ""));
		startTime = json.optLong("startTime", 0);
		endTime = json.optLong("endTime", 0);
		startTZ = TZ.ParseTz(json.optString("startTimeZone", ""));
		endTZ = TZ.ParseTz(json.optString("endTimeZone", ""));
		locations = new ArrayList<>();
		
		// isNull is true both for a missing key and for an explicit null, so either case leaves
		// locations empty.
		if (!json.isNull("mapPoints")) {
			JSONArray mapPoints = json.getJSONArray("mapPoints");

			for (int i=0;i<mapPoints.length();++i) {
				if (mapPoints.isNull(i)) {
					Diag.w(TAG, "mapPoints is null at " + i + " of " + mapPoints.length());
				} else {
					// An entry that is not an array throws JSONException here, which aborts the
					// whole constructor.
					JSONArray point = mapPoints.getJSONArray(i);
					double lat = point.optDouble(0, 0);
					double lon = point.optDouble(1, 0);

					// Missing or non-numeric coordinates default to 0, so both they and a genuine
					// (0, 0) point are dropped. For example, [0, 0] is skipped while [0, 12.5] is
					// kept.
					if (lat == 0 && lon == 0) {
						Diag.w(TAG, "Error parsing mapPoints " + i + " of " + mapPoints.length() + ": " + point.toString());
					} else {
						locations.add(new Point(lat, lon));
					}
				}
			}
		}
		
		// The type is always TRANSPORTATION for parsed activities. ToJson does not write type
		// either, so a JSON round trip always produces TRANSPORTATION.
		type = Activity.TRANSPORTATION;
		
		// A missing state defaults to ANALYZED and a missing analysisState to SUCCEEDED, the same
		// results the converters give for unknown strings.
		state = strToState(json.optString("state", "ANALYZED"));
		analysisState = strToAnalysisState(json.optString("analysisState", "SUCCEEDED"));
	}
}
