/*
 * Handles the outcome of a delete started by ConfirmDeleteListener, always through
 * activity.runIfAlive. Both outcomes hide the delete button spinner and clear isBusy, so clicks
 * are handled again. A failure shows the send-error alert. A success sets RESULT_OK with an intent
 * holding the deleted phone under KEY_PHONE_DELETED, and then refreshes the views.
 */
package app.fleet.ui;

import android.app.Activity;
import android.content.Intent;

import com.talvolia.activities.AddPhoneActivity;
import app.datamodel.parcel.PhoneParcel;
import app.service.OrganizationService;

public class DeletePhoneListener implements OrganizationService.VoidCallback {
    public final AddPhoneActivity activity;

    public DeletePhoneListener(AddPhoneActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure(String details) {
        activity.runIfAlive(new Runnable() {
            @Override
            public void run() {
                activity.deleteButtonField.hideLoading();
                activity.isBusy = false;
                app.util.AppUtils.showAlertSentError(activity.getApplicationContext());
            }
        });
    }

    @Override
    public void onSuccess() {
        activity.runIfAlive(new Runnable() {
            @Override
            public void run() {
                activity.deleteButtonField.hideLoading();
                activity.isBusy = false;
                Intent intent = new Intent();
                // When phone is null, the result intent carries no extras at all.
                if (activity.phone != null) {
                    PhoneParcel sp = new PhoneParcel(activity.phone);
                    intent.putExtra("KEY_PHONE_DELETED", sp);
                }
                activity.setResult(Activity.RESULT_OK, intent);
                activity.refreshViews();
            }
        });
    }
}
