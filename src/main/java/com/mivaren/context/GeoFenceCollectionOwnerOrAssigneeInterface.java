package com.mivaren.context;

import org.json.JSONObject;

/**
 * Helper class for processing GeoFenceCollectionOwnerOrAssigneeInterface returned in the
 * GeoFenceCollection
 */
public class GeoFenceCollectionOwnerOrAssigneeInterface extends CkBase {

  private static final String TAG = "GeoFenceCollectionOwnerOrAssigneeInterface";

  /**
   * Construct from a GeoFenceCollectionOwnerOrAssigneeInterface json string
   *
   * @param rawtestJson raw GeoFenceCollectionOwnerOrAssigneeInterface as a json string
   */
  public GeoFenceCollectionOwnerOrAssigneeInterface(final String rawtestJson) {
    super(rawtestJson);
  }

  /**
   * Construct from a GeoFenceCollectionOwnerOrAssigneeInterface json object
   *
   * @param rawtestJson GeoFenceCollectionOwnerOrAssigneeInterface as a json object
   */
  public GeoFenceCollectionOwnerOrAssigneeInterface(final JSONObject rawtestJson) {
    super(rawtestJson);
  }

  /** @return the id of this assignee or owner */
  public int Id() {
    // A missing or non-numeric id reads as 0, so 0 cannot tell an absent id from a real one.
    return jsonObj.optInt("id");
  }

  /** @return the type name of this assignee or owner */
  public String Typename() {
    // Reads the "__typename" field as sent; an absent field gives an empty string.
    return optString(jsonObj, "__typename", "");
  }
}
