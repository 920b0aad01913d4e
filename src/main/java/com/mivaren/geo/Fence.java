/*
 * Describes one circular geofence (centre, radius, entry and exit flags, loitering delay, and id)
 * and converts it into a Google Play Geofence that never expires. The transition mask is derived
 * from the flags and the delay.
 */
package com.mivaren.geo;

import com.google.android.gms.location.Geofence;

import com.mivaren.context.Diag;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Fence {
    /**
     * Loitering delay for the dwell transition, passed to the builder in milliseconds; 0 means the
     * fence has no dwell transition.
     */
    public final int delay;
    public final String id;
    public final double lat;
    public final double lng;
    public final boolean onEntry;
    public final boolean onExit;
    public final float rad;
    private static final String LOG_AREA = "Fence";
    private static Long FENCE_EXPIRE_NEVER = -1L;
    private static int LOITERING_INDEFINITE = -1;

    public Fence(double lat, double lng, float rad, boolean onEntry, boolean onExit, int delay, String id) {
        this.lat = lat;
        this.lng = lng;
        this.rad = rad;
        this.onEntry = onEntry;
        this.onExit = onExit;
        this.delay = delay;
        this.id = id;
    }

    public static List<Geofence> ToGoogleFences(List<Fence> list) {
        // The output keeps the input's order and size, with one Geofence per Fence.
        ArrayList<Geofence> arrayList = new ArrayList<>(list.size());
        Iterator<Fence> it = list.iterator();
        while (it.hasNext()) {
            arrayList.add(it.next().toGoogleFence());
        }
        return arrayList;
    }

    private Geofence toGoogleFence() {
        // Bits 1, 2 and 4 are enter, exit and dwell. For example, onEntry with no onExit and a
        // delay of 30000 gives 1|4 = 5, with a 30000 ms loitering delay.
        int transitions = (this.onExit ? 2 : 0) | (this.onEntry ? 1 : 0);
        int loiteringDelay = this.delay;
        transitions |= loiteringDelay != 0 ? 4 : 0;
        String str = this.id;
        double latitude = this.lat;
        double longitude = this.lng;
        float radius = this.rad;
        // Without the dwell bit the delay is unused, so -1 is passed in its place.
        if (loiteringDelay == 0) {
            loiteringDelay = LOITERING_INDEFINITE;
        }
        // These checks repeat the builder's own validation. A null id, no flags with a zero delay,
        // or a negative delay (which sets the dwell bit) each throw IllegalArgumentException.
        if (str == null) {
            throw new IllegalArgumentException("Request ID not set.");
        }
        if (transitions == 0) {
            throw new IllegalArgumentException("Transitions types not set.");
        }
        if ((transitions & 4) != 0 && loiteringDelay < 0) {
            throw new IllegalArgumentException("Non-negative loitering delay needs to be set when transition types include GEOFENCE_TRANSITION_DWELLING.");
        }
        if (FENCE_EXPIRE_NEVER == Long.MIN_VALUE) {
            throw new IllegalArgumentException("Expiration not set.");
        }
        // Circular region (type 1) that never expires
        Geofence googleFence = new Geofence.Builder().setRequestId(str).setTransitionTypes(transitions).setCircularRegion(latitude, longitude, radius).setExpirationDuration(FENCE_EXPIRE_NEVER).setNotificationResponsiveness(0).setLoiteringDelay(loiteringDelay).build();
        Diag.d(LOG_AREA, "Google fence: " + googleFence + " / TLKIT fence: " + toString());
        return googleFence;
    }

    @Override
    public String toString() {
        return "Fence{lat=" + this.lat + ", lng=" + this.lng + ", rad=" + this.rad + ", onEntry=" + this.onEntry + ", onExit=" + this.onExit + ", delay=" + this.delay + ", id='" + this.id + "'}";
    }
}
