/*
 * Opens a map for one of the identity's addresses when its row on IdentityHumanActivity is
 * clicked. The click id is turned into an index in humanIdentity's address list, and a geo: URI is
 * built from that address's text or coordinates. The URI is launched as a VIEW intent limited to a
 * single maps package.
 */
package app.fleet.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.talvolia.activities.IdentityHumanActivity;
import com.talvolia.datamodel.BWAddress;

import org.aaafoundation.fleet.R;

public class AddressMapReceiver extends BroadcastReceiver {
    public final IdentityHumanActivity activity;

    public AddressMapReceiver(IdentityHumanActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        Bundle b = intent.getExtras();
        int clickId = b.getInt("InfoItemTextFragmentExtraClickId");
        // Click ids from 1000 on stand for the identity's addresses
        if (clickId >= 1000 && clickId < this.activity.humanIdentity.getAddresses().size() + 1000) {
            try {
                BWAddress address = (BWAddress) this.activity.humanIdentity.getAddresses().get(clickId - 1000);
                double lat = address.getLat();
                double lng = address.getLng();
                String addressString = address.getAddressString(this.activity.getApplicationContext());
                // An address string equal to the NA resource text counts as no address.
                boolean hasAddress = !addressString.equals(this.activity.getString(R.string.NA));
                // The map opens only if there is an address text or both coordinates are non-zero.
                // A point with no text and a latitude or longitude of exactly 0 is skipped.
                if (hasAddress || (lat != 0.0d && lng != 0.0d)) {
                    StringBuilder sb = new StringBuilder();
                    sb.append("geo:");
                    // With an address text, the coordinates come first and the encoded text is the
                    // query, e.g. "geo:52.5,13.4?q=Main%20St". Without it, the prefix is 0,0 and
                    // the coordinates are the query, e.g. "geo:0,0?q=52.5,13.4".
                    if (hasAddress) {
                        sb.append(lat);
                        sb.append(",");
                        sb.append(lng);
                        sb.append("?q=");
                        sb.append(Uri.encode(addressString));
                    } else {
                        sb.append("0,0?q=");
                        sb.append(lat);
                        sb.append(",");
                        sb.append(lng);
                    }
                    Uri uri = Uri.parse(sb.toString());
                    Intent locIntent = new Intent("android.intent.action.VIEW", uri);
                    // Limited to this package, the intent only resolves if that app is installed.
                    // Any exception from lookup or launch is caught below, and the click then has
                    // no effect.
                    locIntent.setPackage("com.google.android.apps.maps");
                    this.activity.startActivity(locIntent);
                }
            } catch (Exception e) {
            }
        }
    }
}
