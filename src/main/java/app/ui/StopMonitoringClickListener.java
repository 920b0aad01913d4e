package app.ui;

import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;

import com.mivaren.context.ActivityManager;

import org.aaafoundation.fleet.R;

/**
 * Asks for confirmation before ending manual monitoring of the trip shown on a card.
 */
public class StopMonitoringClickListener implements View.OnClickListener {
    public final TripCardAdapter presenter;
    public final TripCardAdapter.ViewHolder trip;
    public final Button monitorButton;

    public StopMonitoringClickListener(TripCardAdapter presenter, TripCardAdapter.ViewHolder trip,
                                       Button monitorButton)
    {
        this.presenter = presenter;
        this.trip = trip;
        this.monitorButton = monitorButton;
    }

    @Override
    public void onClick(View v) {
        // The dialog is built in a runnable given to runIfAlive on the adapter's activity.
        presenter.activity.runIfAlive(new Runnable() {
            @Override
            public void run() {
                DialogInterface.OnClickListener onYesListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // stop monitoring trip
                        ActivityManager.StopManualTrip(trip.trip.getId());
                        // trip.trip is read when Yes is pressed, so a recycled holder acts on
                        // its current trip. Local state and the button change right after the stop
                        // call, without waiting for a result.
                        trip.trip.setManualMonitoring(false);
                        monitorButton.setVisibility(View.GONE);
                    }
                };
                // No only closes the dialog. Nothing changes.
                DialogInterface.OnClickListener onNoListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // do nothing
                    }
                };

                app.util.AppUtils.showYesNoDialog(presenter.activity,
                        presenter.activity.getResources().getString(R.string.please_confirm),
                        presenter.activity.getResources().getString(R.string.do_you_want_to_stop_monitoring),
                        onYesListener,
                        onNoListener);
            }
        });
    }

}
