/*
 * Orders Location values newest first: a larger timestamp sorts ahead.
 */
package app.loma;

import com.mivaren.context.Location;

import java.util.Comparator;

public class TimeComparator {
    public static final Comparator<Location> timeComparator = new Comparator<Location>() {
        @Override
        public int compare(Location location1, Location location2) {

            // Example: ts 200 against ts 100 gives a diff of -100, which returns -1, so the newer
            // location comes first.
            long diff = location2.ts - location1.ts;

            return diff == 0 ? 0 : diff > 0 ? 1 : -1;
        }
    };
}
