/*
 * Maps a point type to its ordinal for storage and maps it back, throwing for any number other
 * than 0 or 1.
 */
package app.journey.geofence.db;

public class PointTypeConverter {

    public Integer typeToInt(PointType type) {
        return type.ordinal();
    }

    public PointType intToType(int type) {
        switch (type) {
            case 0:
                return PointType.__step__;
            case 1:
                return PointType.__route__;
            default:
                throw new IllegalArgumentException("Unknown type");
        }
    }
}
