package com.mivaren.context;

import org.json.JSONObject;

/** The personal details of an identity. */
public class IdentityPersonal extends CkBase {

  private static final String TAG = "IdentityPersonal";

  /**
   * Construct from a IdentityPersonal json string
   *
   * @param rawJson IdentityPersonal as a json string
   */
  public IdentityPersonal(final String rawJson) {
    super(rawJson);
  }

  /**
   * Construct from a IdentityPersonal json object
   *
   * @param rawJson IdentityPersonal as a json object
   */
  public IdentityPersonal(final JSONObject rawJson) {
    super(rawJson);
  }

  /**
   * Returns the first name
   *
   * @return The first name
   */
  public String FirstName() {
    // Absent name fields read as empty strings, so a missing first or last name cannot be told
    // from a blank one.
    return optString(jsonObj, "firstName", "");
  }

  /**
   * Returns the id of the IdentityPersonal
   *
   * @return The id of the IdentityPersonal
   */
  public int Id() {
    // A missing or non-numeric id reads as 0.
    return jsonObj.optInt("id");
  }

  /**
   * Returns the last name
   *
   * @return The last name
   */
  public String LastName() {
    return optString(jsonObj, "lastName", "");
  }

  /**
   * Returns the title
   *
   * @return The title
   */
  public String Title() {
    return optString(jsonObj, "title", "");
  }

  /**
   * Returns the username
   *
   * @return The username
   */
  public String Username() {
    return optString(jsonObj, "username", "");
  }
}
