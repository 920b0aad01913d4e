/*
 * Describes one cached file: its key, stored file name, byte size and last access time. FileCache
 * and CacheStoreTask build these entries, store them as JSON strings in preferences, and sort
 * lists of them by access time to choose which to evict first.
 */
package app.cache;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

import app.util.AppUtils;

// sorts by access time, oldest first
public class CacheEntry implements Comparable {
    public String key;
    public String name;
    public long size;
    public long accessTime;

    public CacheEntry(String key, String name, long size, long ts) {
        // An empty or null name falls back to the key, so the stored path then becomes
        // /<key>/<key>.
        this.name = AppUtils.isNullOrEmpty(name) ? key : name;
        this.key = key;
        this.size = size;
        this.accessTime = ts;
    }

    public String getFilePath() {
        return File.separator + key + File.separator + name;
    }

    public String toJson() {
        JSONObject representation = new JSONObject();
        try {
            representation
                    .put("hey", key)
                    .put("name", name)
                    .put("size", size)
                    .put("access", accessTime);
        } catch (JSONException ex) {
            return null;
        }
        return representation.toString();
    }

    @Override
    public int compareTo(Object r) {
        CacheEntry self = this;
        CacheEntry other = (CacheEntry)r;
        return Long.compare(self.accessTime, other.accessTime);
    }
}
