/*
 * Stand-in for the Google Places SDK's AutocompletePrediction (see Places): a place that matches
 * the typed text. The texts come back with the given style on each part that matches the query.
 */
package com.google.android.libraries.places.api.model;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.CharacterStyle;

import java.util.List;
import java.util.Locale;

public final class AutocompletePrediction {

    private final Place place;
    private final List<String> queryWords;
    private final Integer distanceMeters;

    public AutocompletePrediction(Place place, List<String> queryWords, Integer distanceMeters) {
        this.place = place;
        this.queryWords = queryWords;
        this.distanceMeters = distanceMeters;
    }

    public String getPlaceId() {
        return place.getId();
    }

    /** Straight-line distance from the request's origin, or null when it gave none. */
    public Integer getDistanceMeters() {
        return distanceMeters;
    }

    public SpannableString getFullText(CharacterStyle matchStyle) {
        return styled(place.getName() + ", " + place.getAddress(), matchStyle);
    }

    public SpannableString getPrimaryText(CharacterStyle matchStyle) {
        return styled(place.getName(), matchStyle);
    }

    public SpannableString getSecondaryText(CharacterStyle matchStyle) {
        return styled(place.getAddress(), matchStyle);
    }

    private SpannableString styled(String text, CharacterStyle matchStyle) {
        SpannableString result = new SpannableString(text);
        if (matchStyle == null) {
            return result;
        }
        String lower = text.toLowerCase(Locale.ROOT);
        for (String word : queryWords) {
            int at = lower.indexOf(word);
            if (at >= 0) {
                // A span object can sit only once in a text, so each match gets its own copy.
                result.setSpan(CharacterStyle.wrap(matchStyle), at, at + word.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return result;
    }
}
