/*
 * On click, opens TripDetailsActivity for the row's trip, passing the trip id as a string under
 * KEY_TRIP_ID. The adapter's activity starts it and then calls overridePendingTransition, which
 * Android applies only when called right after startActivity. That call gives a right-slide-in,
 * left-slide-out transition.
 */
package app.ui;

import android.content.Intent;
import android.view.View;

import com.talvolia.activities.TripDetailsActivity;

import org.aaafoundation.fleet.R;

public class TripDetailsClickListener implements View.OnClickListener {
    public final TripCardAdapter adapter;
    public final TripCardAdapter.ViewHolder holder;

    public TripDetailsClickListener(TripCardAdapter tripCardAdapter, TripCardAdapter.ViewHolder holder) {
        adapter = tripCardAdapter;
        this.holder = holder;
    }

    public void onClick(View v) {
        Intent newIntent = new Intent(adapter.activity, TripDetailsActivity.class);
        newIntent.putExtra("KEY_TRIP_ID", holder.trip.getId().toString());
        adapter.activity.startActivity(newIntent);
        adapter.activity.overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
    }
}
