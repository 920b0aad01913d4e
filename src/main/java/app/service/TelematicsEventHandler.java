/*
 * Handles the result of a telematics event query. A failure, a null event and an event without a
 * drive are all reported as onEvent(null). Otherwise the drive is saved by DriveTripSaveTask on
 * BackgroundExecutor, and a TripEventListener holding this handler and the event carries the
 * outcome onward.
 */
package app.service;

import app.core.BackgroundExecutor;

import com.mivaren.context.Drive;
import com.mivaren.context.QueryHandler;
import com.mivaren.context.TelematicsEvent;

public class TelematicsEventHandler implements QueryHandler {

    public final TripService.TelematicsListener callback;
    public final TripService owner;

    public TelematicsEventHandler(TripService owner, TripService.TelematicsListener listener) {
        this.owner = owner;
        callback = listener;
    }

    @Override
    public void OnFail(int errorCode, String message) {
        // The callback is used without a null check, so a listener must always be supplied.
        callback.onEvent(null);
    }

    @Override
    public void Result(Object result) {

        TelematicsEvent event = (TelematicsEvent) result;

        if (event == null) {
            callback.onEvent(null);
        } else {

            Drive drive = event.getDrive();

            if (drive == null) {
                callback.onEvent(null);
            } else {

                TripEventListener listener = new TripEventListener(this, event);

                BackgroundExecutor.execute(new DriveTripSaveTask(owner, drive, listener));

            }
        }
    }
}
