package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import app.util.AppUtils;

/**
 * wrapper for the "mivaren" shared preferences
 * NOTE: keys are not encrypted
 */
public class MivarenPrefs implements PreferenceStore {
    public static MivarenPrefs instance;

    public SharedPreferences prefs;
    public SharedPreferences preferences;
    public SharedPreferences sharedPreferences;



    /**
     * Lazily creates one instance backed by the private "mivaren" file and returns it on later
     * calls.
     */
    public static MivarenPrefs getInstance(Context context) {
        if (instance == null) {
            SharedPreferences prefs = context.getSharedPreferences("mivaren", Context.MODE_PRIVATE);
            instance = new MivarenPrefs(prefs);
        }
        return instance;
    }


    public MivarenPrefs(SharedPreferences prefs) {
        this.prefs = prefs;
        this.preferences = prefs;
        this.sharedPreferences = prefs;
    }


    public long getLong(String key) {
        // A missing key gives -1, which cannot be told apart from a stored -1.
        return prefs.getLong(key, -1L);
    }


    public void putLong2(String key, long val) {
        prefs.edit().putLong(key, val).apply();
    }


    public void putObject(String key, Object obj) {
        // The object is stored as the string AppUtils.toJson2 returns for it.
        String json = AppUtils.toJson2(obj);
        prefs.edit().putString(key, json).apply();
    }
}
