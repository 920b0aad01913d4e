/*
 * Holds a trip together with its TripCardAdapter and card view holder as a
 * TripService.ServiceListener, storing only these three references.
 */
package app.ui;

import com.talvolia.datamodel.BWTrip;

import app.service.TripService;

public class TripAssignment implements TripService.ServiceListener {
    public final TripCardAdapter selector;
    public final BWTrip trip;
    /**
     * Despite its name, this holds the view holder.
     */
    public final TripCardAdapter.ViewHolder callback;

    public TripAssignment(TripCardAdapter adapter, BWTrip trip, TripCardAdapter.ViewHolder holder) {
        this.selector = adapter;
        this.trip = trip;
        this.callback = holder;
    }
}
