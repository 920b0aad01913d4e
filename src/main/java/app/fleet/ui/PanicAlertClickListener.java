/*
 * Sends a panic alert when the user confirms a dialog on StatusActivity. The click builds a
 * VoidCallback, wraps it with the schedule service in AlertSendListener, and sends an alert with
 * type and text "PANIC" through FleetManager.SendAlert. Both outcomes open a dialog through
 * runIfAlive: failure shows the error and alert_sent_error texts; success shows the constructor's
 * message as title with the alert_sent text. Both dialogs' click handlers are empty.
 */
package app.fleet.ui;

import android.app.Activity;
import android.content.DialogInterface;

import app.service.AlertSendListener;
import app.service.OrganizationService;
import app.util.AppUtils;

import com.talvolia.activities.StatusActivity;
import com.mivaren.context.Diag;
import com.mivaren.context.FleetManager;

import org.aaafoundation.fleet.R;

public class PanicAlertClickListener implements DialogInterface.OnClickListener {
    public final StatusActivity activity;
    /**
     * Used only as the title of the success dialog.
     */
    public final String message;

    public PanicAlertClickListener(StatusActivity activity, String message) {
        this.activity = activity;
        this.message = message;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        OrganizationService organizationService = this.activity.getScheduleService();
        // The callback is built before sending because AlertSendListener receives it together with
        // the service.
        OrganizationService.VoidCallback listener = new OrganizationService.VoidCallback() {
            @Override
            public void onFailure(String s) {
                PanicAlertClickListener.this.activity.runIfAlive(new Runnable() {
                    @Override
                    public void run() {
                        Activity activity = PanicAlertClickListener.this.activity;
                        AppUtils.showOkDialog(activity, activity.getResources().getString(R.string.error), PanicAlertClickListener.this.activity.getResources().getString(R.string.alert_sent_error), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                    }
                });
            }

            @Override
            public void onSuccess() {
                PanicAlertClickListener.this.activity.runIfAlive(new Runnable() {
                    @Override
                    public void run() {
                        PanicAlertClickListener panicAlertClickListener = PanicAlertClickListener.this;
                        Activity activity = panicAlertClickListener.activity;
                        AppUtils.showOkDialog(activity, panicAlertClickListener.message, activity.getResources().getString(R.string.alert_sent), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                    }
                });
            }
        };
        // The log entry uses the tag "OrganizationService" even though this class does the
        // sending.
        Diag.i("OrganizationService", "Send Alert...");
        FleetManager.SendAlert("PANIC", "PANIC", new AlertSendListener(organizationService, listener));
    }
}
