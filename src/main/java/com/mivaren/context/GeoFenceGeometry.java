package com.mivaren.context;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** A GeoFenceGeometry describes the shape of a GeoFence. */
public class GeoFenceGeometry extends CkBase {

  /** Represents the geometry type of GeoFence */
  public enum Type {
    /** A circle GeoFence */
    circle,
    /** A polygon GeoFence */
    polygon,
    /** A polyline GeoFence */
    polyline,
    /** An unknown GeoFenceGeometry type */
    unknown
  }

  /** Represents a GeoFenceGeometry Circle, a center Point with a radius */
  public static class Circle extends Point {

    /**
     * Construct from a Circle json string
     *
     * @param rawtestJson raw Circle as a json string
     */
    public Circle(final String rawtestJson) {
      super(rawtestJson);
    }

    /**
     * Construct from a json object
     *
     * @param rawtestJson Circle as a json object
     */
    public Circle(final JSONObject rawtestJson) {
      super(rawtestJson);
    }

    /**
     * Copies only the center's lat and lng, then adds radiusMeters beside them in the same flat
     * object. A NaN or infinite radius makes put throw, and RadiusMeters then reads 0.
     */
    public Circle(final Point center, final double radiusMeters) {
      super(center);
      try {
        jsonObj.put("radiusMeters", radiusMeters);
      } catch (JSONException ign) {
      }
    }

    /**
     * Returns the RadiusMeters
     *
     * @return The RadiusMeters
     */
    public double RadiusMeters() {
      return jsonObj.optDouble("radiusMeters", 0);
    }
  }

  /** Represents a GeoFenceGeometry Point */
  public static class Point extends CkBase {

    /**
     * Construct from a Point json string
     *
     * @param rawtestJson raw Point as a json string
     */
    public Point(final String rawtestJson) {
      super(rawtestJson);
    }

    /**
     * Construct from a json object
     *
     * @param rawtestJson Point as a json object
     */
    public Point(final JSONObject rawtestJson) {
      super(rawtestJson);
    }

    /**
     * A NaN or infinite lat makes put throw before lng is stored, so both read back as 0. A bad
     * lng leaves lat stored.
     */
    public Point(final double lat, final double lng) {
      super();
      try {
        jsonObj.put("lat", lat);
        jsonObj.put("lng", lng);
      } catch (JSONException ign) {
      }
    }

    /**
     * other must be non-null. Only lat and lng are copied, so a Circle passed here loses its
     * radius.
     */
    public Point(Point other) {
      this(other.Lat(), other.Lng());
    }

    /**
     * Returns the Latitude of the GeoFenceGeometry Point
     *
     * @return The Latitude of the GeoFenceGeometry Point
     */
    public double Lat() {
      // A missing or non-numeric value reads as 0, which is also a valid latitude.
      return jsonObj.optDouble("lat", 0);
    }

    /**
     * Returns the Longitude of the GeoFenceGeometry Point
     *
     * @return The Longitude of the GeoFenceGeometry Point
     */
    public double Lng() {
      return jsonObj.optDouble("lng", 0);
    }
  }

  /** Represents a GeoFenceGeometry Polyline */
  public static class Polyline extends CkBase {

    /**
     * Construct from a Polyline json string
     *
     * @param rawtestJson raw Polyline as a json string
     */
    public Polyline(final String rawtestJson) {
      super(rawtestJson);
    }

    /**
     * Construct from a json object
     *
     * @param rawtestJson Polyline as a json object
     */
    public Polyline(final JSONObject rawtestJson) {
      super(rawtestJson);
    }

    /**
     * coordinates and each of its points must be non-null. If width is NaN or infinite, the
     * coordinates are still stored but Width reads 0.
     */
    public Polyline(final List<GeoFenceGeometry.Point> coordinates, final double width) {
      super();
      try {
        final JSONArray jsonCoordinates = new JSONArray();
        for (GeoFenceGeometry.Point point : coordinates) {
          jsonCoordinates.put(point.ToJson());
        }
        jsonObj.put("coordinates", jsonCoordinates);
        jsonObj.put("width", width);
      } catch (JSONException ign) {
      }
    }

    /**
     * Returns the list of coordinates of the GeoFenceGeometry Polyline
     *
     * @return The list of coordinates of the GeoFenceGeometry Polyline
     */
    public List<GeoFenceGeometry.Point> Coordinates() {
      // A missing array gives an empty list. A non-object entry stops the loop, and the points
      // read before it are kept.
      ArrayList<GeoFenceGeometry.Point> ret = new ArrayList<GeoFenceGeometry.Point>();
      try {
        final JSONArray jsonCoordinates = jsonObj.getJSONArray("coordinates");
        int numCoordinates = jsonCoordinates.length();
        for (int index = 0; index < numCoordinates; index++) {
          ret.add(new GeoFenceGeometry.Point(jsonCoordinates.getJSONObject(index)));
        }
      }
      // catching an exception for a missing JSONArray
      catch (JSONException ex) {
      }
      return ret;
    }

    /**
     * Returns the width of the GeoFenceGeometry Polyline
     *
     * @return The width of the GeoFenceGeometry Polyline
     */
    public double Width() {
      return jsonObj.optDouble("width", 0);
    }
  }

  // Create an empty GeoFenceGeometry
  public GeoFenceGeometry() {
    super();
  }

  /**
   * Construct from a GeoFenceGeometry json string
   *
   * @param rawtestJson GeoFenceGeometry as a json string
   */
  public GeoFenceGeometry(final String rawtestJson) {
    super(rawtestJson);
  }

  /**
   * Construct from a GeoFenceGeometry json object
   *
   * @param rawtestJson GeoFenceGeometry as a json object
   */
  public GeoFenceGeometry(final JSONObject rawtestJson) {
    super(rawtestJson);
  }

  /**
   * The "Circle" type string and the "circle" key must match what Type() and Circle() look up.
   */
  public GeoFenceGeometry(final GeoFenceGeometry.Circle circle) {
    super();
    try {
      jsonObj.put("type", TypeId(Type.circle));
      jsonObj.put("circle", circle.ToJson());
    } catch (JSONException ign) {
    }
  }

  /**
   * Vertices are stored in the given order. The first vertex is not repeated at the end, and an
   * empty list stores an empty array.
   */
  public GeoFenceGeometry(final List<GeoFenceGeometry.Point> vertices) {
    super();
    try {
      jsonObj.put("type", TypeId(Type.polygon));
      final JSONArray jsonVertices = new JSONArray();
      for (GeoFenceGeometry.Point vertex : vertices) {
        jsonVertices.put(vertex.ToJson());
      }
      jsonObj.put("polygon", jsonVertices);
    } catch (JSONException ign) {
    }
  }

  public GeoFenceGeometry(final GeoFenceGeometry.Polyline polyline) {
    super();
    try {
      jsonObj.put("type", TypeId(Type.polyline));
      jsonObj.put("polyline", polyline.ToJson());
    } catch (JSONException ign) {
    }
  }

  /**
   * Returns the Circle of the GeoFenceGeometry
   *
   * @return The Circle of the GeoFenceGeometry
   */
  public GeoFenceGeometry.Circle Circle() {
    // Type() is not checked here, so on a polygon or polyline geometry the "circle" field is
    // simply absent.
    return new GeoFenceGeometry.Circle(jsonObj.optJSONObject("circle"));
  }

  /**
   * Returns the polygon points of the GeoFenceGeometry
   *
   * @return The polygon points of the GeoFenceGeometry
   */
  public List<GeoFenceGeometry.Point> Polygon() {
    // A missing array gives an empty list. A non-object entry stops the loop, and the vertices
    // read before it are kept.
    ArrayList<GeoFenceGeometry.Point> ret = new ArrayList<GeoFenceGeometry.Point>();
    try {
      final JSONArray jsonPolygon = jsonObj.getJSONArray("polygon");
      int numPoints = jsonPolygon.length();
      for (int index = 0; index < numPoints; index++) {
        ret.add(new GeoFenceGeometry.Point(jsonPolygon.getJSONObject(index)));
      }
    }
    // catching an exception for a missing JSONArray
    catch (JSONException ex) {
    }
    return ret;
  }

  /**
   * Returns the Polyline of the GeoFenceGeometry
   *
   * @return The Polyline of the GeoFenceGeometry
   */
  public GeoFenceGeometry.Polyline Polyline() {
    return new GeoFenceGeometry.Polyline(jsonObj.optJSONObject("polyline"));
  }

  /** @return The type of the GeoFenceGeometry */
  public Type Type() {
    // Matching is case-sensitive and must stay in step with TypeId. Any other value, including "",
    // maps to unknown.
    switch (TypeId()) {
      case "Circle":
        return Type.circle;
      case "Polygon":
        return Type.polygon;
      case "Polyline":
        return Type.polyline;
      default: // do nothing
    }
    return Type.unknown;
  }

  /**
   * @param type specifies which string to return
   * @return the string corresponding to the type enum
   */
  public static String TypeId(final Type type) {
    switch (type) {
      case circle:
        return "Circle";
      case polygon:
        return "Polygon";
      case polyline:
        return "Polyline";
      case unknown:
      default:
        return "";
    }
  }

  /** @return The type id of the GeoFenceGeometry */
  private String TypeId() {
    return optString(jsonObj, "type", "");
  }
}
