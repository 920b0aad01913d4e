/*
 * Immutable journey row holding an id, name, distance, duration and sort index; hasSameValues
 * compares every field except the id.
 */
package app.journey.geofence.db;

public class JourneyEntity {

    public final String id;

    public final String name;

    public final double distance;

    public final long duration;

    public final long sortIndex;

    public JourneyEntity(String id, String name, double distance, long duration, long sortIndex) {
        this.id = id;
        this.name = name;
        this.distance = distance;
        this.duration = duration;
        this.sortIndex = sortIndex;
    }

    public boolean hasSameValues(JourneyEntity entity) {
        // Doubles are compared with ==, so only exactly equal distances match.
        return sortIndex == entity.sortIndex && duration == entity.duration && distance == entity.distance && name.equals(entity.name);
    }
}
