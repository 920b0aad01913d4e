package com.mivaren.context;

import org.json.JSONObject;

/** An Identity that describes a human. */
public class IdentityHuman extends Identity {

  private static final String TAG = "IdentityHuman";

  /**
   * Construct from a IdentityHuman json string
   *
   * @param rawJson IdentityHuman as a json string
   */
  public IdentityHuman(final String rawJson) {
    // Wrapping json in this class does not change isHuman; it still reads "__typename" from the
    // json.
    super(rawJson);
  }

  /**
   * Construct from a IdentityHuman json object
   *
   * @param rawJson IdentityHuman as a json object
   */
  public IdentityHuman(final JSONObject rawJson) {
    super(rawJson);
  }
}
