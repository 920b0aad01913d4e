/*
 * Empty abstract base for point data access; its statements live in PointDaoImpl.
 */
package app.journey.geofence.db;

public abstract class PointDao {
}
