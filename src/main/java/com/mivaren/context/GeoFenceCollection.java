package com.mivaren.context;

import org.json.JSONObject;

/** Helper class for processing the GeoFenceCollection returned */
public class GeoFenceCollection extends CkBase {

  /** Create an empty GeoFenceCollection */
  public GeoFenceCollection() {
    super();
  }

  /**
   * Construct from a GeoFenceCollection json string
   *
   * @param rawtestJson raw GeoFenceCollection as a json string
   */
  public GeoFenceCollection(final String rawtestJson) {
    super(rawtestJson);
  }

  /**
   * Construct from a GeoFenceCollection json object
   *
   * @param rawtestJson GeoFenceCollection as a json object
   */
  public GeoFenceCollection(final JSONObject rawtestJson) {
    super(rawtestJson);
  }

  /** @return The GeoFenceCollectionOwnerOrAssigneeInterface assignee of this GeoFenceCollection */
  public GeoFenceCollectionOwnerOrAssigneeInterface Assignee() {
    // Built from the string form of the "assignee" field, with "" as the fallback when it is
    // absent.
    return new GeoFenceCollectionOwnerOrAssigneeInterface(optString(jsonObj, "assignee", ""));
  }

  /** @return timestamp of the creation of this GeoFenceCollection */
  public long CreatedAt() {
    return getTimeStamp("createdAt", "");
  }

  /** @return The string id of this GeoFenceCollection */
  public String Id() {
    // This id is a string, while owner and assignee ids are read as ints.
    return optString(jsonObj, "id", "");
  }

  /** @return true when this GeoFenceCollection is hidden */
  public boolean IsHidden() {
    // Absent flags read as false, so a collection is visible and unshared unless the json says
    // otherwise.
    return jsonObj.optBoolean("isHidden", false);
  }

  /** @return true when this GeoFenceCollection is shared */
  public boolean IsShared() {
    return jsonObj.optBoolean("isShared", false);
  }

  /** @return The name of this GeoFenceCollection */
  public String Name() {
    return optString(jsonObj, "name", "");
  }

  /** @return The owner of this GeoFenceCollection */
  public GeoFenceCollectionOwnerOrAssigneeInterface Owner() {
    return new GeoFenceCollectionOwnerOrAssigneeInterface(optString(jsonObj, "owner", ""));
  }

  /** @return timestamp of the last update of this GeoFenceCollection */
  public long UpdatedAt() {
    return getTimeStamp("updatedAt", "");
  }
}
