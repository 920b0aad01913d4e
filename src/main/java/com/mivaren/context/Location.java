package com.mivaren.context;

import java.util.TimeZone;

/**
 * One location sample recorded by the engine. Plain public fields, so Gson can carry it in a
 * Parcel (see LocationParcel). state is the Engine.ActivityType ordinal at the time of the fix.
 */
public class Location {
    public final double lat;
    public final double lng;
    public final double alt;
    public final float bearing;
    public final float speed;
    public final float accuracy;
    public final int state;
    public final long ts;
    public final TimeZone tz;
    public final String address;

    public Location(double lat, double lng, double alt, float bearing, float speed, float accuracy,
                    int state, long ts, TimeZone tz, String address) {
        this.lat = lat;
        this.lng = lng;
        this.alt = alt;
        this.bearing = bearing;
        this.speed = speed;
        this.accuracy = accuracy;
        this.state = state;
        this.ts = ts;
        this.tz = tz;
        this.address = address;
    }

    /**
     * The name of the activity type in state; out-of-range values read as OTHER.
     */
    public String StateStr() {
        Engine.ActivityType[] types = Engine.ActivityType.values();
        return (state >= 0 && state < types.length) ? types[state].name() : Engine.ActivityType.OTHER.name();
    }

    @Override
    public String toString() {
        return "Location{" +
                "lat=" + lat +
                ", lng=" + lng +
                ", alt=" + alt +
                ", bearing=" + bearing +
                ", speed=" + speed +
                ", accuracy=" + accuracy +
                ", state=" + StateStr() +
                ", ts=" + ts +
                ", tz=" + (tz == null ? null : tz.getID()) +
                ", address=" + address +
                '}';
    }
}
