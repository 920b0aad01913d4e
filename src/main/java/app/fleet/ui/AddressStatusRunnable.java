/*
 * Failure path for creating an address: stops the save button's loading indicator, clears isBusy
 * so the form accepts clicks again, and shows the send-error alert.
 */
package app.fleet.ui;

import app.util.AppUtils;

public class AddressStatusRunnable implements Runnable {
    public final AddAddressCallback holder;

    public AddressStatusRunnable(AddAddressCallback holder) {
        this.holder = holder;
    }

    @Override
    public void run() {
        this.holder.addressActivity.updateButtonField.hideLoading();
        this.holder.addressActivity.isBusy = false;
        AppUtils.showAlertSentError(this.holder.addressActivity.getApplicationContext());
    }
}
