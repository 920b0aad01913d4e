/*
 * Keeps a size-limited file cache under the app cache directory, with one preferences file holding
 * a JSON record per key. The constructor creates the directory, opens the preferences, starts a
 * single-thread executor and sums the recorded sizes into totalSize. TrimCacheRunnable runs on
 * that executor, and it and CacheStoreTask change totalSize and the records through removeEntry
 * and trimToSize. getEntries sorts records by oldest access first, which sets the eviction order.
 */
package app.cache;

import android.content.Context;
import android.content.SharedPreferences;

import app.util.AppUtils;
import com.mivaren.util.Digest;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class FileCache {
    public interface Callback {
    }

    public final static HashMap<String, FileCache> instances = new HashMap<>();

    public SharedPreferences prefs;
    public ExecutorService executor;

    public File directory;
    public long totalSize;
    public long maxSize;

    public FileCache(Context context, String instanceName) throws FileNotFoundException {
        // instanceName is appended with no separator, so a name such as /media gives
        // <cacheDir>/media.
        directory = new File(context.getCacheDir().getPath() + instanceName);
        boolean dirExists = directory.exists();
        if (!dirExists) {
            if (!directory.mkdirs()) {
                throw new FileNotFoundException();
            }
        }

        // Hashing the instance name gives each cache its own preferences file.
        String prefsName = "file_cache_" + Digest.Sha256(instanceName);
        prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);

        // a single thread executor runs the cache tasks one after another
        executor = new ThreadPoolExecutor(1, 1, 10L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());

        // iterate entries, find total size
        List<CacheEntry> fceList = this.getEntries();
        for (CacheEntry fce : fceList) {
            totalSize += fce.size;
        }

        // entries are recorded but the directory was just created: drop them in background
        if (totalSize > 0) {
            if (!dirExists) {
                executor.execute(new TrimCacheRunnable(this));
            }
        }
    }

    /**
     * Removes entries oldest first and stops once totalSize is strictly below the target. At least
     * one entry is removed whenever any exist, even if the total is already below the target.
     * Example: entries of 30, 30 and 40 with a total of 100 and a target of 80 remove only the
     * first 30, leaving 70.
     */
    public static void trimToSize(FileCache ft, long sizeToTrimTo) {
        List<CacheEntry> fceList = ft.getEntries();
        for (CacheEntry fce : fceList) {
            ft.removeEntry(fce);
            if (ft.totalSize < sizeToTrimTo) {
                break;
            }
        }
    }

    public final void removeEntry(CacheEntry removeMe) {
        // deletes the file and removes the shared pref for this entry
        File targetDir = new File(directory.getPath() + File.separator + removeMe.key);
        AppUtils.deleteRecursive(targetDir);
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(removeMe.key).apply();
        totalSize -= removeMe.size;
    }

    /**
     * Returns null when the key has no record, or when its JSON lacks a field or fails to parse.
     */
    public final CacheEntry getEntry(String url) {
        String entryJson = prefs.getString(url, null);
        CacheEntry se = null;
        if (null != entryJson) {
            try {
                JSONObject jo = new JSONObject(entryJson);
                String key = jo.getString("hey");
                String path = jo.getString("name");
                long size = jo.getLong("size");
                long date = jo.getLong("access");
                se = new CacheEntry(key, path, size, date);
            }
            catch (JSONException ignore) {}
        }
        return se;
    }

    public final List<CacheEntry> getEntries() {
        // Every key in the preferences file is treated as a cache entry; records that getEntry
        // cannot parse are skipped.
        Set<String> keys = prefs.getAll().keySet();
        ArrayList<CacheEntry> itemList = new ArrayList<>(keys.size());
        for (String k : keys) {
            CacheEntry fce = getEntry(k);
            if (null != fce) {
                itemList.add(fce);
            }
        }
        Collections.sort(itemList);
        return itemList;
    }
}
