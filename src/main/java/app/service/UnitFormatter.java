/*
 * Static helpers that format measurements for display in a unit system chosen once from the
 * default locale's country. Distances come in meters and speeds in meters per second. Weights come
 * in pounds, are converted to kilograms for metric, and are truncated to a step. Fraction output
 * goes through one shared, lazily created NumberFormat, and unit labels come from string
 * resources.
 */
package app.service;

import android.content.Context;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

import app.core.DistanceUnit;
import org.aaafoundation.fleet.R;

/**
 * Formats distances, speeds and weights in imperial or metric units depending on the locale's country
 */
public class UnitFormatter implements AppService {

    /**
     * Chosen once at class load; a later change of the default locale does not update it.
     */
    public static DistanceUnit unitSystem;
    public static DecimalFormat intFormat = new DecimalFormat("#,###,###");

    static {
        // The listed codes, two-letter or numeric, select imperial; any other country selects
        // metric.
        String country = Locale.getDefault().getCountry().toUpperCase();
        switch (country) {
            case "US":
            case "MM":
            case "LR":
            case "GB":
            case "104":
            case "840": // US
            case "826": // GB
            case "430":
                unitSystem = DistanceUnit.IMPERIAL;
                break;
            default:
                unitSystem = DistanceUnit.METRIC;
                break;
        }
    }

    public static NumberFormat numberFormat;


    public enum RoundingStep {
        Unit, Decade, Hundred
    }

    /**
     * The shared instance is reconfigured on every call, so the returned format carries the digit
     * limit of the most recent call.
     */
    public static NumberFormat getNumberFormat(int significantDigits) {
        if (numberFormat == null) numberFormat = NumberFormat.getInstance();
        numberFormat.setMaximumFractionDigits(significantDigits);
        return numberFormat;
    }

    public static String formatDistance(Context context, double meters) {
        if (unitSystem == DistanceUnit.IMPERIAL) {
            String miles = context.getResources().getString(R.string.mi);
            // Example: 5000 m is 5 km; times 0.621371192 it gives 3.1068..., shown with one
            // fraction digit as 3.1 plus the mile label.
            return String.format("%s %s", getNumberFormat(1).format(0.621371192 * (meters / 1000.0)), miles);
        } else {
            String km = context.getResources().getString(R.string.km);
            return String.format("%s %s", getNumberFormat(1).format(meters / 1000.0), km);
        }
    }

    /**
     * Same as the two-argument form, but with decimalNum fraction digits instead of one.
     */
    public static String formatDistance(Context context, double meters, int decimalNum) {
        if (unitSystem == DistanceUnit.IMPERIAL) {
            String miles = context.getResources().getString(R.string.mi);
            return String.format("%s %s", getNumberFormat(decimalNum).format(0.621371192 * (meters / 1000.0)), miles);
        } else {
            String km = context.getResources().getString(R.string.km);
            return String.format("%s %s", getNumberFormat(decimalNum).format(meters / 1000.0), km);
        }
    }

    public static String formatSpeed(Context context, double metersPerSecond) {
        // Example: 10 m/s times 3.6 is 36 km/h, shown as 36 kph, or as 22 mph after the mile
        // factor, with no fraction digits.
        double kmph = metersPerSecond * 3.6;
        if (unitSystem == DistanceUnit.IMPERIAL) {
            String mph = context.getResources().getString(R.string.mph);
            return String.format("%s %s", getNumberFormat(0).format(0.621371192 * kmph), mph);
        } else {
            String km = context.getResources().getString(R.string.kph);
            return String.format("%s %s", getNumberFormat(0).format(kmph), km);
        }
    }

    public static String formatWeight(Context context, double weight, RoundingStep step) {
        double round = 1.0;
        switch (step) {
            case Unit:
                round = 1.0;
                break;
            case Decade:
                round = 10.0;
                break;
            case Hundred:
                round = 100.0;
                break;
        }
        if (unitSystem == DistanceUnit.IMPERIAL) {
            String lb = context.getResources().getString(R.string.lb);
            // Truncates down to a multiple of the step: 1234 with Decade gives 123, then 1230 lb.
            int v = (int) (weight / round);
            v *= (int) round;
            return String.format("%s %s", intFormat.format(v), lb);
        } else {
            String kg = context.getResources().getString(R.string.kg);
            // The input is in pounds: 1234 / 2.20462 is about 559.7 kg, which Decade truncates to
            // 550.
            int v = (int) ((weight / 2.20462) / round);
            v *= (int) round;
            return String.format("%s %s", intFormat.format(v), kg);
        }
    }
}
