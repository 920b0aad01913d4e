/*
 * Keeps track of an automatic SDK update attempt for one target version. The state is stored as a
 * JSON string under a single key in the preferences returned by ContextService.prefs. getInstance
 * parses that string, or starts from an empty state (empty version, zero count, zero timestamp,
 * unlocked) when it is absent or malformed. lockAttempt, removeAttempt and updateAttempt change
 * the fields and then write the whole object back through saveInstance. A retry of the same
 * version is counted only after the expiry window since the last attempt has passed and the
 * attempt is not locked.
 */
package com.mivaren.context;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Internal class that records the state of SDK updates attempted by the AutoUpdate mechanism
 * of the SDK.
 *
 * The state is kept in the ContextService preferences storage. A repeated attempt for the same
 * version is only counted once the previous attempt has expired, and a locked attempt is not
 * counted again.
 */
public class AutoUpdateState {
  private static final String KEY_AUTO_UPDATE_STATE_V2 = "KEY_AUTO_UPDATE_STATE_V2";
  private static final String KEY_NEW_SDK_VERSION = "KEY_NEW_SDK_VERSION";
  private static final String KEY_ATTEMPT_COUNT = "KEY_ATTEMPT_COUNT";
  private static final String KEY_ATTEMPT_TIMESTAMP = "KEY_ATTEMPT_TIMESTAMP";
  private static final String KEY_ATTEMPT_LOCKED = "KEY_ATTEMPT_LOCKED";
  // 36 hours in milliseconds
  private static final long ATTEMPT_EXPIRATION_TIMESTAMP = 129600000L;

  private SharedPreferences prefs;
  private String newSdkVersion;
  private int attemptCount;
  private long attemptTimestamp;
  private boolean locked;

  private AutoUpdateState(SharedPreferences prefs,
                          String newSdkVersion,
                          int attemptCount,
                          long attemptTimestamp,
                          boolean locked) {
    this.newSdkVersion = newSdkVersion;
    this.attemptCount = attemptCount;
    this.attemptTimestamp = attemptTimestamp;
    this.locked = locked;
    this.prefs = prefs;
  }

  private static AutoUpdateState deserialize(SharedPreferences prefs) {
    // On first use the key is missing and the empty fallback makes new JSONObject throw
    // JSONException, so the result is null.
    String str = prefs.getString(KEY_AUTO_UPDATE_STATE_V2, "");

    try {
      JSONObject obj = new JSONObject(str);
      String newSdkVersion = obj.getString(KEY_NEW_SDK_VERSION);
      int attemptCount = obj.getInt(KEY_ATTEMPT_COUNT);
      long attemptTimestamp = obj.getLong(KEY_ATTEMPT_TIMESTAMP);
      boolean locked = obj.getBoolean(KEY_ATTEMPT_LOCKED);

      return new AutoUpdateState(prefs, newSdkVersion, attemptCount, attemptTimestamp, locked);
    } catch (JSONException e) {
      // A missing or wrongly typed field also ends up here, so partial state is dropped as a
      // whole.
      return null;
    }
  }

  public static AutoUpdateState getInstance(Context ctx) {
    SharedPreferences prefs = ContextService.prefs(ctx);
    AutoUpdateState maybe = deserialize(prefs);

    return maybe == null ? new AutoUpdateState(prefs, "", 0, 0, false) : maybe;
  }

  private void saveInstance() {
    String serialized = serialize();

    // serialize returns an empty string only when a put fails; the stored state is then left
    // untouched, and apply writes asynchronously.
    if (!serialized.isEmpty()) {
      prefs.edit().putString(KEY_AUTO_UPDATE_STATE_V2, serialized).apply();
    }
  }

  private String serialize() {
    JSONObject obj = new JSONObject();

    try {
      obj.put(KEY_NEW_SDK_VERSION, newSdkVersion)
          .put(KEY_ATTEMPT_COUNT, attemptCount)
          .put(KEY_ATTEMPT_TIMESTAMP, attemptTimestamp)
          .put(KEY_ATTEMPT_LOCKED, locked);
    } catch (JSONException e) {
      return "";
    }

    return obj.toString();
  }

  public int attemptCount()
  {
    return attemptCount;
  }

  public boolean attemptExpired() {
    long now = System.currentTimeMillis();

    // A timestamp of 0, after lockAttempt or removeAttempt, makes the difference the whole current
    // clock value, so the attempt always reads as expired.
    return (now - attemptTimestamp) > ATTEMPT_EXPIRATION_TIMESTAMP;
  }

  public boolean attemptLocked(String newSdkVersion) {
    return this.newSdkVersion.equals(newSdkVersion) && locked;
  }

  public void lockAttempt() {
    // Zeroing the timestamp makes attemptExpired true, but the lock flag still makes updateAttempt
    // return early for this version.
    attemptTimestamp = 0;
    locked = true;
    saveInstance();
  }

  public void removeAttempt() {
    newSdkVersion = "";
    attemptCount = 0;
    attemptTimestamp = 0;
    locked = false;
    saveInstance();
  }

  public void updateAttempt(String newSdkVersion) {
    // Example: for the same unlocked version with the last attempt 40 hours ago, the count goes
    // from 0 to 1 and the timestamp is renewed; 10 hours ago, it returns without saving.
    if (this.newSdkVersion.equals(newSdkVersion)) {
      // Locked or not yet expired attempts are left unchanged
      if (!attemptExpired() || attemptLocked(newSdkVersion)) {
        return;
      }
      attemptCount++;
    } else {
      // A different version starts a fresh, unlocked attempt with count 0, stamped with the
      // current time below.
      this.newSdkVersion = newSdkVersion;
      attemptCount = 0;
      locked = false;
    }

    attemptTimestamp = System.currentTimeMillis();
    saveInstance();
  }
}
