/*
 * Stand-in for the Google Places SDK's PlacesClient (see Places). It holds the places of the
 * bundled list (places.tsv: id, name, address, latitude, longitude, tab separated) and answers
 * from them: autocomplete finds the places whose name or address holds every word of the query,
 * those inside the location bias first, then the nearest to the origin, at most five; a fetch
 * returns the place with the given id, or fails with NOT_FOUND.
 */
package com.google.android.libraries.places.api.net;

import android.location.Location;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.model.RectangularBounds;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class PlacesClient {

    /** Status code of a place id that the list does not hold. */
    public static final int NOT_FOUND = 9011;
    private static final int MAX_PREDICTIONS = 5;

    private final List<Place> places = new ArrayList<>();

    /**
     * Built straight from the stream of the bundled list, where the SDK's PlacesClient is an
     * interface obtained from Places.createClient and answered by the Places server.
     */
    public PlacesClient(InputStream data) {
        if (data == null) {
            throw new IllegalStateException("places.tsv is missing from the class path");
        }
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(data, StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.trim().isEmpty() || line.startsWith("#")) {
                    continue;
                }
                String[] cols = line.split("\t");
                places.add(new Place(cols[0], cols[1], cols[2],
                        new LatLng(Double.parseDouble(cols[3]), Double.parseDouble(cols[4]))));
            }
        } catch (IOException e) {
            throw new IllegalStateException("places.tsv can't be read", e);
        }
    }

    public Task<FindAutocompletePredictionsResponse> findAutocompletePredictions(FindAutocompletePredictionsRequest request) {
        String query = request.getQuery() == null ? "" : request.getQuery().trim().toLowerCase(Locale.ROOT);
        List<AutocompletePrediction> predictions = new ArrayList<>();
        if (query.isEmpty()) {
            // Tasks.forResult hands back a task that has already completed, so listeners fire at
            // once, where the SDK's task completes only after a server round trip.
            return Tasks.forResult(new FindAutocompletePredictionsResponse(predictions));
        }
        final List<String> words = Arrays.asList(query.split("\\s+"));
        final LatLng origin = request.getOrigin();
        final RectangularBounds bias = request.getLocationBias();

        List<Place> matches = new ArrayList<>();
        for (Place place : places) {
            // A place matches only when each query word is a substring of its name and address,
            // lower-cased in the root locale, where the SDK matches and ranks on its server.
            String text = (place.getName() + " " + place.getAddress()).toLowerCase(Locale.ROOT);
            boolean all = true;
            for (String word : words) {
                if (!text.contains(word)) {
                    all = false;
                    break;
                }
            }
            if (all) {
                matches.add(place);
            }
        }
        Collections.sort(matches, new Comparator<Place>() {
            @Override
            public int compare(Place a, Place b) {
                if (bias != null) {
                    int inA = bias.contains(a.getLatLng()) ? 0 : 1;
                    int inB = bias.contains(b.getLatLng()) ? 0 : 1;
                    if (inA != inB) {
                        return inA - inB;
                    }
                }
                if (origin != null) {
                    return Float.compare(distance(origin, a.getLatLng()), distance(origin, b.getLatLng()));
                }
                return 0;
            }
        });
        for (Place place : matches.subList(0, Math.min(MAX_PREDICTIONS, matches.size()))) {
            Integer meters = origin == null ? null : Math.round(distance(origin, place.getLatLng()));
            predictions.add(new AutocompletePrediction(place, words, meters));
        }
        return Tasks.forResult(new FindAutocompletePredictionsResponse(predictions));
    }

    public Task<FetchPlaceResponse> fetchPlace(FetchPlaceRequest request) {
        for (Place place : places) {
            if (place.getId().equals(request.getPlaceId())) {
                return Tasks.forResult(new FetchPlaceResponse(place));
            }
        }
        return Tasks.forException(new ApiException(new Status(NOT_FOUND, "No place with id " + request.getPlaceId())));
    }

    private static float distance(LatLng from, LatLng to) {
        float[] result = new float[1];
        Location.distanceBetween(from.latitude, from.longitude, to.latitude, to.longitude, result);
        return result[0];
    }
}
