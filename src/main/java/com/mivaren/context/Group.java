package com.mivaren.context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A group profile held as json. The organization name is stored under "organization", which
 * Organization() reads back.
 */
public class Group extends CkBase {

  private static final String TAG = "Group";

  /**
   * A Groups profile for an API object.
   *
   * @param id Id of Group
   * @param orgId Id of Parent Organization
   * @param name Name of Group
   * @param organizationName Name of Parent Organization
   * @param contactName The contact name set for this Group
   * @param contactPhone The contact phone number set for this Group
   * @param contactEmail The contact email set for this Group
   */
  public Group(
      final int id,
      final int orgId,
      final String name,
      final String organizationName,
      final String contactName,
      final String contactPhone,
      final String contactEmail) {
    // org.json's put removes a key whose value is null, so null names and contacts end up absent
    // and read back as empty strings.
    super();
    try {
      jsonObj.put("id", id);
      jsonObj.put("orgId", orgId);
      jsonObj.put("name", name);
      jsonObj.put("organization", organizationName);
      jsonObj.put("contactName", contactName);
      jsonObj.put("contactPhone", contactPhone);
      jsonObj.put("contactEmail", contactEmail);
    } catch (JSONException ex) {
      Diag.d(TAG, "Exception in ctor", ex);
    }
  }

  /**
   * The contact email set for this Group
   *
   * @return The contact email set for this Group
   */
  public String ContactEmail() {
    return jsonObj.optString("contactEmail");
  }

  /**
   * The contact name set for this Group
   *
   * @return The contact name set for this Group
   */
  public String ContactName() {
    return jsonObj.optString("contactName");
  }

  /**
   * The contact phone number set for this Group
   *
   * @return The contact phone number set for this Group
   */
  public String ContactPhone() {
    return jsonObj.optString("contactPhone");
  }

  /**
   * Id of Group
   *
   * @return Id of Group
   */
  public int Id() {
    // A missing or non-numeric id reads as 0.
    return jsonObj.optInt("id");
  }

  /**
   * Name of Group
   *
   * @return Name of Group
   */
  public String Name() {
    return jsonObj.optString("name");
  }

  /**
   * Id of Parent Organization
   *
   * @return Id of Parent Organization
   */
  public int OrgId() {
    return jsonObj.optInt("orgId");
  }

  /**
   * Name of Parent Organization
   *
   * @return Name of Parent Organization
   */
  public String Organization() {
    return jsonObj.optString("organization");
  }

  /**
   * Construct a Group object with this raw json.
   *
   * @param rawJson Group in raw Json string format.
   */
  private Group(final String rawJson) {
    // Private, so code outside this class builds a Group from a JSONObject or from the field
    // constructor.
    super(rawJson);
  }

  /**
   * Construct a Group object with this raw json.
   *
   * @param rawJson Group in raw Json format.
   */
  public Group(final JSONObject rawJson) {
    super(rawJson);
  }
}
