/*
 * Forwards a trip query's outcome to the UI by posting an EventMarkerTask on the listener's
 * dispatcher. Failures and null results both post an empty list, so the task always receives a
 * list.
 */
package app.service;

import app.ui.TripAssignment;
import app.ui.EventMarkerTask;
import com.mivaren.context.QueryHandler;

import java.util.ArrayList;

public class ResultListHandler implements QueryHandler {

    public final TripService.ServiceListener owner;

    /**
     * The listener must be a TripAssignment, because both callbacks cast it to reach its
     * selector's dispatcher.
     */
    public ResultListHandler(TripService service, TripService.ServiceListener listener) {
        this.owner = listener;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void OnFail(int code, String message) {
        TripAssignment context = ((TripAssignment)this.owner);

        final ArrayList e = new ArrayList<>();
        context.selector.dispatcher.post(new EventMarkerTask(context, e));
    }

    @SuppressWarnings("unchecked")
    @Override
    public void Result(Object result) {
        ArrayList e = (ArrayList) result;

        TripAssignment context = ((TripAssignment)this.owner);

        if ( e != null ) {
            context.selector.dispatcher.post(new EventMarkerTask(context, e));
        } else {
            // no result: post an empty list
            final ArrayList obj = new ArrayList<>();

            context.selector.dispatcher.post(new EventMarkerTask(context, obj));
        }
    }
}
