/*
 * A concrete list type for Location values, which LocationListParcel wraps.
 */
package app.loma;

import com.mivaren.context.Location;

import java.util.ArrayList;

public class LocationList extends ArrayList<Location> {
}
