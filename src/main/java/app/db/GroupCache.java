/*
 * Holds groups by integer key behind soft references, so the garbage collector may drop any of
 * them.
 */
package app.db;

import com.talvolia.datamodel.BWGroup;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

public class GroupCache {
    public final Map<Integer, SoftReference<BWGroup>> cache = new HashMap<>();
}
