/*
 * An immutable coordinate value whose equality compares both doubles exactly.
 */
package com.mivaren.context;

/**
 * A latitude/longitude pair in degrees. Plain fields, so Gson can store and read it back (see
 * PointList).
 */
public class Point {
    private final double latitude;
    private final double longitude;

    public Point(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double Latitude() {
        return latitude;
    }

    public double Longitude() {
        return longitude;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Point)) {
            return false;
        }
        Point point = (Point) o;
        // Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0, which agrees
        // with hashCode's use of doubleToLongBits.
        return Double.compare(latitude, point.latitude) == 0 && Double.compare(longitude, point.longitude) == 0;
    }

    @Override
    public int hashCode() {
        // Combines the two bit patterns and then folds the high 32 bits into the low 32, as
        // Double.hashCode does for a single value.
        long bits = Double.doubleToLongBits(latitude) * 31 + Double.doubleToLongBits(longitude);
        return (int) (bits ^ (bits >>> 32));
    }

    @Override
    public String toString() {
        return "Point{" + latitude + ", " + longitude + "}";
    }
}
