/*
 * One ordered point of a journey, either a route vertex or a step, tied to its journey by id;
 * storeFences sets an address only for steps.
 */
package app.journey.geofence.db;

public class JourneyPoint {

    public final String journeyId;

    /**
     * Position within its journey and type: counted from 0 for route points, and the child's Order
     * value for steps.
     */
    public final long index;

    public final double lat;

    public final double lng;

    public final String address;

    public PointType type;

    public JourneyPoint(String journeyId, PointType type, long index, double lat, double lng, String address) {
        this.journeyId = journeyId;
        this.type = type;
        this.index = index;
        this.lat = lat;
        this.lng = lng;
        this.address = address;
    }
}
