package app.core;

import android.content.Context;
import android.graphics.Typeface;

import com.mivaren.context.Diag;

import java.util.Hashtable;

/**
 * Process-wide cache of typefaces keyed by asset path.
 */
public class TypefaceCache {
    public static final Hashtable<String, Typeface> typefaceCache = new Hashtable<>();

    /**
     * Creates and caches the given typeface object by taking
     * <ul>
     *  <li> a context and </li>
     *  <li> a path to the ttf typeface </li>
     * </ul>
     * on request from the caller.
     */
    public static Typeface loadTypeface(final Context context, final String path) {
        // Check and insert happen under one lock, so concurrent callers create each typeface at
        // most once.
        synchronized (typefaceCache) {
            // cache the typeface object if none exists
            if (!typefaceCache.containsKey(path)) {
                try {
                    final Typeface typeface = Typeface.createFromAsset(context.getAssets(), path);
                    typefaceCache.put(path, typeface);
                } catch (Exception e) {
                    Diag.ThrowableString("Could not get typeface '" + path + "' because ", e);
                    // Failures are not cached: the caller gets null and the next call tries the
                    // asset again.
                    return null;
                }
            }

            // return the typeface object from the cache
            return typefaceCache.get(path);
        }
    }
}
