package com.mivaren.context;

import java.util.ArrayList;

/**
 * Gives access to the locations the engine records.
 */
public class LocationManager {

    /**
     * Locations between start and end (epoch ms), at most limit of them.
     */
    public static void QueryLocations(long start, long end, int limit, QueryHandler<ArrayList<Location>> handler) {
        EngineManager.QueryLocations(start, end, limit, handler);
    }

    public static void RegisterLocationListener(LocationListener l) {
        if (l == null) { throw new IllegalArgumentException("Listener is null"); }
        EngineManager.RegisterLocationListener(l);
    }

    public static void UnregisterLocationListener(LocationListener l) {
        if (l == null) { throw new IllegalArgumentException("Listener is null"); }
        EngineManager.UnregisterLocationListener(l);
    }
}
