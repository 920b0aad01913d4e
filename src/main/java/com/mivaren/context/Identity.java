package com.mivaren.context;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** An Identity backed by its json representation. */
public class Identity extends CkBase {

  private static final String TAG = "Identity";

  /**
   * Construct from a Identity json string
   *
   * @param rawJson Identity as a json string
   */
  public Identity(final String rawJson) {
    super(rawJson);
  }

  /**
   * Construct from a Identity json object
   *
   * @param rawJson Identity as a json object
   */
  public Identity(final JSONObject rawJson) {
    super(rawJson);
  }

  /**
   * Returns the list of addresses
   *
   * @return The list of address
   */
  public ArrayList<Address> Addresses() {
    // Each entry nests its address under an "address" key. A missing array gives an empty list,
    // and an entry without that key ends the loop, keeping the addresses read before it.
    final ArrayList<Address> ret = new ArrayList<Address>();
    try {
      final JSONArray links = jsonObj.getJSONArray("addresses");
      final int numLinks = links.length();
      for (int index = 0; index < numLinks; index++) {
        ret.add(new Address(links.getJSONObject(index).getJSONObject("address")));
      }
    }
    // catching an exception for a missing JSONArray
    catch (JSONException ex) {
    }
    return ret;
  }

  /**
   * Returns the list of attachments
   *
   * @return The list of attachment
   */
  public ArrayList<Attachment> Attachments() {
    // Each entry nests its file under a "file" key inside the "files" array. An entry without that
    // key ends the loop, keeping the attachments read before it.
    final ArrayList<Attachment> ret = new ArrayList<Attachment>();
    try {
      final JSONArray links = jsonObj.getJSONArray("files");
      final int numLinks = links.length();
      for (int index = 0; index < numLinks; index++) {
        ret.add(new Attachment(links.getJSONObject(index).getJSONObject("file")));
      }
    }
    // catching an exception for a missing JSONArray
    catch (JSONException ex) {
    }
    return ret;
  }

  /**
   * Returns the created at time for the Identity
   *
   * @return The created at time for the Identity
   */
  public long CreatedAt() {
    return getTimeStamp("createdAt", "");
  }

  /** @return The id of the Identity */
  public int Id() {
    // A missing or non-numeric id reads as 0.
    return jsonObj.optInt("id");
  }

  /**
   * Returns the list of org fields
   *
   * @return The list of org fields
   */
  public ArrayList<OrgField> OrgFields() {
    final ArrayList<OrgField> ret = new ArrayList<OrgField>();
    try {
      final JSONArray links = jsonObj.getJSONArray("orgFields");
      final int numLinks = links.length();
      for (int index = 0; index < numLinks; index++) {
        ret.add(OrgField.newInstance(links.getJSONObject(index)));
      }
    }
    // catching an exception for a missing JSONArray
    catch (JSONException ex) {
    }
    return ret;
  }

  /**
   * Returns the list of org profiles
   *
   * @return The list of org profiles
   */
  public ArrayList<OrgProfile> OrgProfiles() {
    final ArrayList<OrgProfile> ret = new ArrayList<OrgProfile>();
    try {
      final JSONArray links = jsonObj.getJSONArray("orgProfiles");
      final int numLinks = links.length();
      for (int index = 0; index < numLinks; index++) {
        ret.add(new OrgProfile(links.getJSONObject(index)));
      }
    }
    // catching an exception for a missing JSONArray
    catch (JSONException ex) {
    }
    return ret;
  }

  /**
   * Returns the list of phones
   *
   * @return The list of phone
   */
  public ArrayList<Phone> Phones() {
    final ArrayList<Phone> ret = new ArrayList<Phone>();
    try {
      final JSONArray links = jsonObj.getJSONArray("phones");
      final int numLinks = links.length();
      for (int index = 0; index < numLinks; index++) {
        ret.add(new Phone(links.getJSONObject(index)));
      }
    }
    // catching an exception for a missing JSONArray
    catch (JSONException ex) {
    }
    return ret;
  }

  /**
   * Returns the list of private keys
   *
   * @return The list of private keys
   */
  public ArrayList<String> PrivateKeys() {
    final ArrayList<String> ret = new ArrayList<String>();
    try {
      final JSONArray links = jsonObj.getJSONArray("privateKeys");
      final int numLinks = links.length();
      for (int index = 0; index < numLinks; index++) {
        // An entry that fails to read ends the loop, returning the keys read before it.
        ret.add(links.getString(index));
      }
    }
    // catching an exception for a missing JSONArray
    catch (JSONException ex) {
    }
    return ret;
  }

  /**
   * Returns true if the identity is a human
   *
   * @return true if the identity is a human
   */
  public boolean isHuman() {
    // Both checks compare the exact "__typename" value. An absent or different typename makes both
    // false, so an Identity can be neither human nor vehicle.
    return optString(jsonObj, "__typename", "").equals("IdentityHuman");
  }

  /**
   * Returns true if the identity is a vehicle
   *
   * @return true if the identity is a vehicle
   */
  public boolean isVehicle() {
    return optString(jsonObj, "__typename", "").equals("IdentityVehicle");
  }
}
