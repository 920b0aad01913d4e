package com.mivaren.util;

import android.content.Context;
import android.content.SharedPreferences;

import app.log.DiagLog;

/**
 * Cache for managing persistant settings.
 */
public class Cache {

  /**
   * Defines store we are accessing.
   */
  private SharedPreferences prefs;

  /**
   * Creates a cache backed by the shared preferences store.
   *
   * @param context the Android context.
   */
  public Cache(Context context) {
    // Every Cache instance opens this same store name, so values written through one instance are
    // seen by all others in the app.
    this.prefs = context.getSharedPreferences("com.mivaren.util.store", Context.MODE_PRIVATE);
  }

  /**
   * Clear a value
   * @param key of value to clear
   */
  public void Clear(String key) {
    DiagLog.removeKey(this.prefs, key);
  }

  /**
   * Clear a string value
   * @param key of value to clear
   */
  public void ClearString(String key) {
    DiagLog.removeKey(this.prefs, key);
  }

  /**
   * Access a stored boolean value
   * @param key of value to retrieve
   * @return the value
   */
  public boolean GetBool(String key) {
    return this.prefs.getBoolean(key, false);
  }

  /**
   * Access a stored Integer value
   * @param key of value to retrieve
   * @return the value
   */
  public int GetInt(String key) {
    // A missing key reads as -1, so a stored -1 cannot be told apart from an absent key.
    return this.prefs.getInt(key, -1);
  }

  /**
   * Access a stored long value
   * @param key of value to retrieve
   * @return the value
   */
  public long GetLong(String key) {
    // As with GetInt, -1 stands for both absent and a stored -1.
    return this.prefs.getLong(key, -1);
  }

  /**
   * Access a stored string value
   * @param key of value to retrieve
   * @return the value
   */
  public String GetString(String key) {
    // Null means the key is absent.
    return this.prefs.getString(key, null);
  }

  /**
   * Stores a boolean value
   * @param key at which to store the value
   * @param value to store
   */
  public void SetBool(String key, boolean value) {
    // apply() updates memory at once and writes to disk in the background.
    this.prefs.edit().putBoolean(key, value).apply();
  }

  /**
   * Stores an integer value
   * @param key at which to store the value
   * @param value to store
   */
  public void SetInt(String key, int value) {
    this.prefs.edit().putInt(key, value).apply();
  }

  /**
   * Stores a long value
   * @param key at which to store the value
   * @param value to store
   */
  public void SetLong(String key, long value) {
    this.prefs.edit().putLong(key, value).apply();
  }

  /**
   * Stores a string value
   * @param key at which to store the value
   * @param value to store
   */
  public void SetString(String key, String value) {
    // Null removes the key, so a later GetString returns null as it would for an absent key.
    if (value == null) {
      this.Clear(key);
    } else {
      this.prefs.edit().putString(key, value).apply();
    }
  }

}
