package com.mivaren.context;

import org.json.JSONObject;

/** An Identity that describes a vehicle. */
public class IdentityVehicle extends Identity {

  private static final String TAG = "IdentityVehicle";

  /**
   * Construct from a IdentityVehicle json string
   *
   * @param rawJson IdentityVehicle as a json string
   */
  public IdentityVehicle(final String rawJson) {
    // Wrapping json in this class does not change isVehicle; it still reads "__typename" from the
    // json.
    super(rawJson);
  }

  /**
   * Construct from a IdentityVehicle json object
   *
   * @param rawJson IdentityVehicle as a json object
   */
  public IdentityVehicle(final JSONObject rawJson) {
    super(rawJson);
  }

  /** @return the BodyType of the IdentityVehicle object */
  public String BodyType() {
    return optString(jsonObj, "bodyType", "");
  }

  /** @return the ExteriorColor of the IdentityVehicle object */
  public String ExteriorColor() {
    return optString(jsonObj, "exteriorColor", "");
  }

  /** @return the ExteriorColorOEM of the IdentityVehicle object */
  public String ExteriorColorOEM() {
    // ExteriorColorOEM and ExteriorColor come from separate keys, and neither falls back to the
    // other when absent. The interior colours follow the same rule.
    return optString(jsonObj, "exteriorColorOEM", "");
  }

  /** @return the ExternalId of the IdentityVehicle object */
  public String ExternalId() {
    return optString(jsonObj, "externalId", "");
  }

  /** @return the FuelTypeId of the IdentityVehicle object */
  public String FuelTypeId() {
    return optString(jsonObj, "fuelTypeId", "");
  }

  /** @return the InteriorColor of the IdentityVehicle object */
  public String InteriorColor() {
    return optString(jsonObj, "interiorColor", "");
  }

  /** @return the InteriorColorOEM of the IdentityVehicle object */
  public String InteriorColorOEM() {
    return optString(jsonObj, "interiorColorOEM", "");
  }

  /** @return the Label of the IdentityVehicle object */
  public String Label() {
    return optString(jsonObj, "label", "");
  }

  /** @return the LicensePlate of the IdentityVehicle object */
  public String LicensePlate() {
    return optString(jsonObj, "licensePlate", "");
  }

  /** @return the LicensePlateExpiration of the IdentityVehicle object */
  public long LicensePlateExpiration() {
    // This is the only timestamp on a vehicle, and it is read with no time-zone key.
    return getTimeStamp("licensePlateExpiration", "");
  }

  /** @return the LicensePlateIssuedBy of the IdentityVehicle object */
  public String LicensePlateIssuedBy() {
    return optString(jsonObj, "licensePlateIssuedBy", "");
  }

  /** @return the Make of the IdentityVehicle object */
  public String Make() {
    return optString(jsonObj, "make", "");
  }

  /** @return the Market of the IdentityVehicle object */
  public String Market() {
    return optString(jsonObj, "market", "");
  }

  /** @return the Model of the IdentityVehicle object */
  public String Model() {
    return optString(jsonObj, "model", "");
  }

  /** @return the Transmission of the IdentityVehicle object */
  public String Transmission() {
    return optString(jsonObj, "transmission", "");
  }

  /** @return the Trim of the IdentityVehicle object */
  public String Trim() {
    return optString(jsonObj, "trim", "");
  }

  /** @return the VehicleType of the IdentityVehicle object */
  public String VehicleType() {
    return optString(jsonObj, "vehicleType", "");
  }

  /** @return the Vin of the IdentityVehicle object */
  public String Vin() {
    // The key is upper-case "VIN", unlike the camelCase keys around it. Lookups are
    // case-sensitive, so a "vin" field reads as empty.
    return optString(jsonObj, "VIN", "");
  }

  /** @return the Year of the IdentityVehicle object */
  public int Year() {
    // A missing or non-numeric year reads as 0, so 0 means the year is unknown.
    return jsonObj.optInt("year", 0);
  }
}
