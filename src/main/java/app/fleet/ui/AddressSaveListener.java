/*
 * Receives the outcome of updating an existing address, which AddressEditClickReceiver routes here
 * through OrgCompletionListener. Both outcomes run on the activity through runIfAlive, hide the
 * save button's loading state and clear isBusy. Failure shows the send-error alert. Success
 * returns the edited address under KEY_ADDRESS_ADDED as the activity result and refreshes the
 * views.
 */
package app.fleet.ui;

import android.content.Intent;

import app.datamodel.parcel.AddressParcel;
import app.service.OrganizationService;
import app.util.AppUtils;

import com.talvolia.activities.AddAddressActivity;

public class AddressSaveListener implements OrganizationService.VoidCallback {
    public final AddAddressActivity activity;

    public AddressSaveListener(AddAddressActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure(String s) {
        this.activity.runIfAlive(new Runnable() {
            @Override
            public void run() {
                AddressSaveListener.this.activity.updateButtonField.hideLoading();
                AddressSaveListener.this.activity.isBusy = false;
                AppUtils.showAlertSentError(AddressSaveListener.this.activity.getApplicationContext());
            }
        });
    }

    @Override
    public void onSuccess() {
        this.activity.runIfAlive(new Runnable() {
            @Override
            public void run() {
                AddressSaveListener.this.activity.updateButtonField.hideLoading();
                AddressSaveListener.this.activity.isBusy = false;
                // This result matches the one AddressResultRunnable sets after a create, so the
                // calling screen reads both the same way.
                Intent returningIntent = new Intent();
                returningIntent.putExtra("KEY_ADDRESS_ADDED", new AddressParcel(AddressSaveListener.this.activity.address));
                AddressSaveListener.this.activity.setResult(-1, returningIntent);
                AddressSaveListener.this.activity.refreshViews();
            }
        });
    }
}
