/*
 * Holds a string-keyed map of cache entries, with a static lock and instance slot, and entries
 * that order by creation time.
 */
package app.core;

import java.util.HashMap;

public class ResourceCache {

  public HashMap<String, CacheEntry> entries = new HashMap<>();

  public static final Object lock = new Object();

  public static ResourceCache instance = null;

  public static class CacheEntry implements Comparable {

    public String key;

    public String value;

    public String source;

    public String tag;

    public long timestamp;

    public CacheEntry(String key, String value, String source, String tag) {
      this.key = key;
      this.value = value;
      this.source = source;
      this.tag = tag;
      // Stamped at construction, so entries sort by when they were created.
      timestamp = System.currentTimeMillis();
    }

    @Override
    public int compareTo(Object object) {
      // Assumes the other object is a CacheEntry; older entries compare lower, e.g. 1000 against
      // 2000 gives a negative result.
      long other = ((CacheEntry) object).timestamp;
      return Long.compare(timestamp, other);
    }
  }
}
