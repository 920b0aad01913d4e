/*
 * Bridges a trip lookup back to a telematics event handler: when the trip arrives, the trip itself
 * is ignored and the stored event is passed to the owner's callback.
 */
package app.service;

import com.talvolia.datamodel.BWTrip;
import com.mivaren.context.TelematicsEvent;

public class TripEventListener implements TripService.TripCallback {
    public final TelematicsEventHandler owner;
    public final TelematicsEvent event;

    public TripEventListener(TelematicsEventHandler _owner, TelematicsEvent _event) {
        this.owner = _owner;
        this.event = _event;
    }

    @Override
    public void onTrip(BWTrip trip) {
        this.owner.callback.onEvent(this.event);
    }
}
