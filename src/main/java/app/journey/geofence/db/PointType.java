/*
 * The two kinds of journey point; their ordinal is what the type column stores.
 */
package app.journey.geofence.db;

public enum PointType {
    __step__, __route__;
}
