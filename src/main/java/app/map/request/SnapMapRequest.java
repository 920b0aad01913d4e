/*
 * A map request for a single coordinate, whose key is derived from the position and the size.
 */
package app.map.request;

import java.util.Locale;

public class SnapMapRequest extends MapRequest {

    public double latitude;
    public double longitude;

    public SnapMapRequest(double latitude, double longitude, int width, int height, BitmapCallback callback) {
        // Locale.US keeps a dot as the decimal separator; e.g. 52.1, 4.5 at 300x200 gives
        // map-snap-lat_52.1000-lng_4.5000-w_300-h_200.
        super(String.format(Locale.US,"map-snap-lat_%.4f-lng_%.4f-w_%d-h_%d", latitude, longitude, width, height),
                width, height, callback);
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
