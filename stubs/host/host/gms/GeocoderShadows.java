/*
 * Host stand-in, not the product's code: the device's Geocoder and the geocoding server behind it,
 * which cannot be had here, as a Robolectric shadow (Robolectric's own geocoder answers nothing).
 * getFromLocation answers with the places nearest the point, nearest first, from the Places
 * stand-in's list (places.tsv beside its Places class): each an Address whose first line is the
 * place's address. Registered in src/test/resources/robolectric.properties.
 */
package host.gms;

import android.location.Address;
import android.location.Geocoder;
import android.location.Location;

import com.google.android.libraries.places.api.Places;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

public final class GeocoderShadows {
    private GeocoderShadows() {
    }

    @Implements(Geocoder.class)
    public static class ShadowGeocoder {
        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) throws IOException {
            List<Address> places = new ArrayList<>();
            try (BufferedReader in = new BufferedReader(new InputStreamReader(Places.class.getResourceAsStream("places.tsv"),
                    StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) {
                    if (!line.trim().isEmpty() && !line.startsWith("#")) {
                        String[] cols = line.split("\t");
                        Address a = new Address(Locale.getDefault());
                        a.setFeatureName(cols[1]);
                        a.setAddressLine(0, cols[2]);
                        a.setLatitude(Double.parseDouble(cols[3]));
                        a.setLongitude(Double.parseDouble(cols[4]));
                        places.add(a);
                    }
                }
            }
            places.sort(Comparator.comparingDouble(a -> {
                float[] meters = new float[1];
                Location.distanceBetween(latitude, longitude, a.getLatitude(), a.getLongitude(), meters);
                return meters[0];
            }));
            return places.subList(0, Math.min(maxResults, places.size()));
        }
    }
}
