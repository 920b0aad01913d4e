/*
 * Completes a successful address create for AddAddressCallback. It stores the received id on the
 * activity's address, stops the loading indicator and clears isBusy so the form takes clicks
 * again. It then sets the activity result with the address parceled under KEY_ADDRESS_ADDED and
 * refreshes the views.
 */
package app.fleet.ui;

import android.content.Intent;

import app.datamodel.parcel.AddressParcel;

public class AddressResultRunnable implements Runnable {
    public final AddAddressCallback holder;
    public final int id;

    public AddressResultRunnable(AddAddressCallback holder, int id) {
        this.holder = holder;
        this.id = id;
    }

    @Override
    public void run() {
        // The id is set first so that the parcel built below carries it.
        this.holder.addressActivity.address.setId(this.id);
        this.holder.addressActivity.updateButtonField.hideLoading();
        this.holder.addressActivity.isBusy = false;
        Intent returningIntent = new Intent();
        returningIntent.putExtra("KEY_ADDRESS_ADDED", new AddressParcel(this.holder.addressActivity.address));
        this.holder.addressActivity.setResult(-1, returningIntent);
        this.holder.addressActivity.refreshViews();
    }
}
