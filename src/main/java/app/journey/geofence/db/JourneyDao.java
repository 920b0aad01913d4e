/*
 * Abstract lookup of one stored journey by its id; the implementation returns null when no row
 * matches.
 */
package app.journey.geofence.db;

public abstract class JourneyDao {

    public abstract JourneyEntity findById(String id);
}
