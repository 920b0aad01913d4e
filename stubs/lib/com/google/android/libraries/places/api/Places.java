/*
 * Stand-in for the Google Places SDK (com.google.android.libraries.places:places), which no
 * registry here serves. It asks no server: the client it creates answers autocomplete and place
 * detail requests from the small list of places in places.tsv beside this class, which it
 * searches by the typed text. Only the members the app calls.
 */
package com.google.android.libraries.places.api;

import android.content.Context;

import com.google.android.libraries.places.api.net.PlacesClient;

public final class Places {

    private static String apiKey;

    private Places() {
    }

    /** Keeps the API key; the client needs no other set-up. */
    public static void initialize(Context context, String key) {
        apiKey = key;
    }

    /** A client over the bundled place list. Like the SDK, it needs initialize to have run. */
    public static PlacesClient createClient(Context context) {
        if (apiKey == null) {
            throw new IllegalStateException("Places must be initialized first.");
        }
        return new PlacesClient(Places.class.getResourceAsStream("places.tsv"));
    }
}
