/*
 * On the delete confirmation click, marks the activity busy, shows the delete spinner and asks the
 * service to delete the stored phone; DeletePhoneListener handles the outcome.
 */
package app.fleet.ui;

import android.content.DialogInterface;

import com.talvolia.activities.AddPhoneActivity;
import app.service.OrganizationService;

public class ConfirmDeleteListener implements DialogInterface.OnClickListener {
    public final AddPhoneActivity activity;

    public ConfirmDeleteListener(AddPhoneActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The button index is not checked. Without a context or a service the click is dropped
        // before isBusy is set.
        if (activity.getApplicationContext() == null) {
            return;
        }
        OrganizationService service = activity.getScheduleService();
        if (service == null) {
            return;
        }

        activity.isBusy = true;
        activity.deleteButtonField.showLoading();
        service.deleteIdentityPhone(activity.phone, new DeletePhoneListener(activity));
    }
}
