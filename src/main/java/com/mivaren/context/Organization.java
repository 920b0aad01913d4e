package com.mivaren.context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An organization profile held as json, in the same shape as Group.
 */
public class Organization extends CkBase {

  private static final String TAG = "Organization";

  /**
   * org.json's put drops a key whose value is null, so null contacts read back as "".
   */
  public Organization(
      final int id,
      final String name,
      final String contactName,
      final String contactPhone,
      final String contactEmail) {
    super();
    try {
      jsonObj.put("id", id);
      jsonObj.put("name", name);
      jsonObj.put("contactName", contactName);
      jsonObj.put("contactPhone", contactPhone);
      jsonObj.put("contactEmail", contactEmail);
    } catch (JSONException ex) {
      Diag.d(TAG, "Exception in ctor", ex);
    }
  }

  public Organization(final JSONObject rawJson) {
    super(rawJson);
  }

  public String ContactEmail() {
    return jsonObj.optString("contactEmail");
  }

  public String ContactName() {
    return jsonObj.optString("contactName");
  }

  public String ContactPhone() {
    return jsonObj.optString("contactPhone");
  }

  public int Id() {
    return jsonObj.optInt("id");
  }

  public String Name() {
    return jsonObj.optString("name");
  }
}
