/*
 * Opens a map for the first address of a row's job by sending a geo URI to one fixed maps package.
 * When the address has readable text, its coordinates set the center and the text becomes the
 * query. When the text equals the NA string, the coordinates themselves become the query, and a
 * zero latitude or longitude cancels the click.
 */
package app.ui;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import app.fleet.ui.BaseTtActivity;

import com.talvolia.datamodel.BWAddress;
import com.talvolia.datamodel.BWJob;

import java.util.List;

import org.aaafoundation.fleet.R;

public class JobMapClickListener implements View.OnClickListener {

    public final JobListAdapter fragment;
    public final JobListAdapter.ViewHolder item;

    public JobMapClickListener(JobListAdapter fragment, JobListAdapter.ViewHolder item) {
        this.fragment = fragment;
        this.item = item;
    }

    @Override
    public void onClick(View view) {
        BaseTtActivity activity = (BaseTtActivity) fragment.activityRef.get();

        if (activity == null) return;
        BWJob job = item.job;
        if (job == null) return;

        List<BWAddress> addresses = job.getAddresses();
        // Only the first address is used, and a job with no addresses does nothing.
        if (addresses.isEmpty()) return;

        BWAddress address = addresses.get(0);

        try {
            double lat = address.getLat();
            double lng = address.getLng();
            String addressString = address.getAddressString(fragment.getContext());
            boolean override = !addressString.equals(activity.getString(R.string.NA));
            // With no address text, a zero coordinate is taken as no position, so lat 0 with lng
            // 12.5 returns here. When address text exists, the coordinates are sent even if they
            // are zero.
            if (!override && (lat == 0 || lng == 0)) return;

            // geo uri: coordinates with an address query, or a coordinate query
            StringBuilder sb = new StringBuilder("geo:");
            if (override) {
                // Example: 40.7, -74.0 with the text "Main St 5" gives
                // geo:40.7,-74.0?q=Main%20St%205. Without text the same point gives
                // geo:0,0?q=40.7,-74.0.
                sb.append(lat).append(",").append(lng).append("?q=").append(Uri.encode(addressString));
            } else sb.append("0,0?q=").append(lat).append(",").append(lng);

            Uri uri = Uri.parse(sb.toString());
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.setPackage("com.google.android.apps.maps");
            activity.startActivity(intent);
        } catch (Exception e) { }
    }
}
