package com.mivaren.context;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** A GeoFence backed by its json representation. */
public class GeoFence extends CkBase {

  /** Represents the type of a GeoFence */
  public enum Type {
    /** An area GeoFence */
    area,
    /** A start GeoFence */
    start,
    /** A Stop GeoFence */
    stop,
    /** A trip GeoFence */
    trip,
    /** An end GeoFence */
    end,
    /** An unknown type */
    unknown
  }

  /** Create an empty GeoFence */
  public GeoFence() {
    super();
  }

  /**
   * Construct from a GeoFence json string
   *
   * @param rawtestJson GeoFence as a json string
   */
  public GeoFence(final String rawtestJson) {
    super(rawtestJson);
  }

  /**
   * Construct from a GeoFence json object
   *
   * @param rawtestJson GeoFence as a json object
   */
  public GeoFence(final JSONObject rawtestJson) {
    super(rawtestJson);
  }

  /**
   * Builds a new fence. id, type and geometry must be non-null because each is dereferenced. A
   * null name or address is left out rather than stored. Only a positive distance or duration is
   * stored, so zero or negative values read back as 0. isActive is always set to true here.
   */
  public GeoFence(
      final UUID id,
      final String name,
      final Type type,
      final int order,
      final String collection,
      final UUID nestedIn,
      final String address,
      final double distanceMeters,
      final long durMS,
      final GeoFenceGeometry geometry) {
    super();
    try {
      jsonObj.put("id", id.toString());
      jsonObj.putOpt("name", name);
      // Type.unknown is stored as "", which Type() reads back as unknown.
      jsonObj.put("geoFenceType", TypeId(type));
      jsonObj.put("order", order);
      jsonObj.put("isActive", true);
      // The collection is stored as an object holding only its id. A null collection leaves that
      // object empty, because org.json's put removes a key whose value is null.
      jsonObj.put("collection", new JSONObject().put("id", collection));
      if (nestedIn != null) {
        jsonObj.put("nestedIn", new JSONObject().put("id", nestedIn.toString()));
      }
      jsonObj.putOpt("address", address);
      // NaN fails this test and is skipped. Positive infinity passes, makes put throw, and so
      // leaves durMS and geometry unset.
      if (distanceMeters > 0.0) {
        jsonObj.put("distanceMeters", distanceMeters);
      }
      if (durMS > 0l) {
        jsonObj.put("durMS", durMS);
      }
      jsonObj.put("geometry", geometry.ToJson());
    } catch (JSONException ign) {
    }
  }

  /**
   * Returns the Address of the GeoFence
   *
   * @return The Address of the GeoFence
   */
  public String Address() {
    return optString(jsonObj, "address", "");
  }

  /**
   * Returns the list of child GeoFences for the GeoFence
   *
   * @return The list of child GeoFences for the GeoFence
   */
  public List<GeoFence> Children() {
    final ArrayList<GeoFence> ret = new ArrayList<GeoFence>();
    try {
      // A missing "children" array gives an empty list.
      final JSONArray children = jsonObj.getJSONArray("children");
      final int numChildren = children.length();
      for (int index = 0; index < numChildren; index++) {
        ret.add(new GeoFence(children.getJSONObject(index)));
      }
      // catching an exception for a missing JSONArray
    } catch (JSONException ex) {
      // return the children read so far
    }
    return ret;
  }

  /**
   * Returns the created at time for the GeoFence
   *
   * @return The created at time for the GeoFence
   */
  public long CreatedAt() {
    return getTimeStamp("createdAt", "");
  }

  /**
   * Returns the distance in meters for the GeoFence
   *
   * @return The distance in meters for the GeoFence
   */
  public double DistanceMeters() {
    return jsonObj.optDouble("distanceMeters", 0);
  }

  /**
   * Returns the duration in milliseconds for the GeoFence
   *
   * @return The duration in milliseconds for the GeoFence
   */
  public long DurMS() {
    // Reads 0 when absent, which matches the constructor omitting non-positive durations.
    return jsonObj.optLong("durMS");
  }

  /**
   * Returns the end time for the GeoFence
   *
   * @return The end time for the GeoFence
   */
  public long EndTime() {
    return getTimeStamp("endTime", "endTimeZone");
  }

  /**
   * Returns the End Time zone for the GeoFence
   *
   * @return The End Time zone for the GeoFence
   */
  public TimeZone EndTimeZone() {
    return GetTimeZoneIfExist("endTimeZone");
  }

  /**
   * Returns the GeoFence collection for the GeoFence
   *
   * @return The GeoFence collection for the GeoFence
   */
  public GeoFenceCollection GeoFenceCollection() {
    return new GeoFenceCollection(optString(jsonObj, "collection", ""));
  }

  /**
   * Returns the Geometry of the GeoFence
   *
   * @return The Geometry of the GeoFence
   */
  public GeoFenceGeometry Geometry() {
    return new GeoFenceGeometry(jsonObj.optJSONObject("geometry"));
  }

  /** @return The id of the GeoFence */
  public String Id() {
    return optString(jsonObj, "id", "");
  }

  /** @return true if this GeoFence is active */
  public boolean IsActive() {
    // An absent flag reads as false, although the field constructor always sets it to true.
    return jsonObj.optBoolean("isActive", false);
  }

  /**
   * Returns the Name of the GeoFence
   *
   * @return The Name of the GeoFence
   */
  public String Name() {
    return optString(jsonObj, "name", "");
  }

  /**
   * Returns the owning GeoFence that this is nested in
   *
   * @return The owning GeoFence that this is nested in
   */
  public GeoFence NestedIn() {
    return new GeoFence(optString(jsonObj, "nestedIn", ""));
  }

  /** @return The order of the GeoFence */
  public int Order() {
    return jsonObj.optInt("order");
  }

  /** @return The speed limit for this GeoFence */
  public double SpeedLimit() {
    // No default is given, so an absent speed limit reads as NaN rather than 0; test it with
    // Double.isNaN.
    return jsonObj.optDouble("speedLimit");
  }

  /**
   * Returns the start time for the GeoFence
   *
   * @return The start time for the GeoFence
   */
  public long StartTime() {
    return getTimeStamp("startTime", "startTimeZone");
  }

  /**
   * Returns the Start Time zone for the GeoFence
   *
   * @return The Start Time zone for the GeoFence
   */
  public TimeZone StartTimeZone() {
    return GetTimeZoneIfExist("startTimeZone");
  }

  /** @return The type of the GeoFence */
  public Type Type() {
    // Matching is case-sensitive and must stay in step with TypeId. Any other value, including "",
    // maps to unknown.
    switch (GeoFenceTypeId()) {
      case "Area":
        return Type.area;
      case "Start":
        return Type.start;
      case "Stop":
        return Type.stop;
      case "Trip":
        return Type.trip;
      case "End":
        return Type.end;
      default: // do nothing
    }
    return Type.unknown;
  }

  /**
   * Returns the updated at time for the GeoFence
   *
   * @return The updated at time for the GeoFence
   */
  public long UpdatedAt() {
    return getTimeStamp("updatedAt", "");
  }

  /**
   * @param eventType specifies which string to return
   * @return the string corresponding to the Type enum
   */
  public static String TypeId(final Type eventType) {
    // A null type throws NullPointerException from the switch.
    switch (eventType) {
      case area:
        return "Area";
      case start:
        return "Start";
      case stop:
        return "Stop";
      case trip:
        return "Trip";
      case end:
        return "End";
      case unknown:
      default:
        return "";
    }
  }

  /** @return The typeId of the GeoFence */
  private String GeoFenceTypeId() {
    return optString(jsonObj, "geoFenceType", "");
  }
}
