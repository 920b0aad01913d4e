/*
 * Shows trip details: a header with a back button, then a trips fragment for the trip id from the
 * intent, optionally with an event id. Missing extras or a missing trip id leave only the header
 * on screen.
 */
package com.talvolia.activities;

import android.os.Bundle;

import app.ui.HeaderFragment;
import app.ui.TripsFragment;
import app.service.ServiceFactory;
import app.fleet.ui.BaseTtActivity;

import org.aaafoundation.fleet.R;

public class TripDetailsActivity extends BaseTtActivity {

    @Override
    public void initWithServices(ServiceFactory serviceLocator) {
        topLayout.removeAllViews();

        // add header
        HeaderFragment header = HeaderFragment.newInstanceWithBackButton(getResources().getString(R.string.trip_details), true);
        addToHeader(header);

        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            return;
        }
        String tripUuid = extras.getString("KEY_TRIP_ID");
        // -1 is the default when no event id is given; only values above 0 are forwarded, so 0 and
        // negatives are dropped.
        long eventId = extras.getLong("KEY_EVENT_ID", -1);
        if (tripUuid == null) {
            return;
        }

        // add to middle
        TripsFragment fragment = new TripsFragment();

        Bundle args = new Bundle();
        args.putString("KEY_TRIP_ID", tripUuid);
        if (eventId > 0) {
            args.putLong("KEY_EVENT_ID", eventId);
        }
        fragment.setArguments(args);
        commitFragment(middleLayout.getId(), fragment, null);
    }

    @Override
    public void refreshViews() {
        // A refresh closes the screen through the same back handling.
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);
    }

    @Override
    public void loadData() {

    }
}
