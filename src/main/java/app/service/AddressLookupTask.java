/*
 * Reverse-geocodes a point on a background thread and reports the result to a TripEndCallbacks.
 * With no Geocoder or no network connection it calls onCancel. Otherwise it asks Geocoder for at
 * most one address and passes the first address line to setEndAddress. Any exception thrown
 * outside the inner lookup is logged and also ends in onCancel.
 */
package app.service;

import android.app.Activity;
import android.location.Address;
import android.location.Geocoder;

import app.core.BackgroundExecutor;
import app.util.AppUtils;

import com.mivaren.context.Diag;
import com.mivaren.context.Point;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public final class AddressLookupTask implements BackgroundExecutor.BackgroundTask {
    public final Point point;
    public final Activity activity;
    public final TripEndCallbacks callback;

    public AddressLookupTask(Activity activity, Point p, TripEndCallbacks callback) {
        this.activity   = activity;
        this.point      = p;
        this.callback   = callback;
    }

    @Override
    public void run() {
        String address;

        try {
            Geocoder geo = new Geocoder(activity, Locale.getDefault());

            boolean isNetwork = AppUtils.isNetworkConnected(activity, false);

            if (Geocoder.isPresent() && isNetwork) {
                // stays null when there is no usable point or the lookup fails
                address = null;

                // Coordinates within 0.1 degrees of zero on either axis are skipped and address
                // stays null; e.g. latitude 0.05 with longitude 10 never reaches Geocoder.
                if (point != null && !(Math.abs(point.Latitude()) < 0.1) && !(Math.abs(point.Longitude()) < 0.1)) {
                    String addressLine;
                    try {
                        List<Address> addresses = geo.getFromLocation(point.Latitude(), point.Longitude(), 1);

                        // Waits 100 ms after each lookup, so a run that does a lookup takes at
                        // least that long.
                        Thread.sleep(100);

                        if (addresses.size() > 0) {
                            addressLine = addresses.get(0).getAddressLine(0);
                        }
                        else {
                            addressLine = "";
                        }
                    }
                    catch (IOException | InterruptedException ex) {
                        // A failed or interrupted lookup is handled like an empty result.
                        addressLine = "";
                    }

                    if (!"".equals(addressLine)) {
                        address = addressLine;
                    }
                }
            }
            else {
                address = "";
            }
        }
        catch (Exception ex) {
            String TAG = "AddressService";
            Diag.e(TAG, "IOException", new Exception("handled - but unknown exception", ex));

            callback.onCancel();
            return;
        }

        // cancel when no address could be looked up
        if ("".equals(address)) {
            callback.onCancel();
        }
        else {
            // A null address, from an unusable point or from an empty or failed lookup, is passed
            // on here unchanged.
            callback.setEndAddress(address);
        }
    }
}
