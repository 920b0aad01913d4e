/*
 * Finishes an address deletion on the AddAddressActivity's UI thread. Both outcomes stop the
 * delete button's loading state and clear isBusy. Success also sets the deleted address as the
 * activity result and refreshes the views, while failure shows a send-error alert. Nothing runs
 * once the activity has been destroyed.
 */
package app.fleet.ui;

import android.content.Intent;

import app.service.OrganizationService;

import app.util.AppUtils;

import com.talvolia.activities.AddAddressActivity;
import app.datamodel.parcel.AddressParcel;

public class DeleteAddressCallback implements OrganizationService.VoidCallback {
  public final AddAddressActivity addressActivity;

  public DeleteAddressCallback(AddAddressActivity addressActivity) {
    this.addressActivity = addressActivity;
  }

  @Override
  public void onSuccess() {
    this.addressActivity.runIfAlive(new Runnable() {
      @Override
      public void run() {
        DeleteAddressCallback.this.addressActivity.deleteButtonField.hideLoading();
        DeleteAddressCallback.this.addressActivity.isBusy = false;
        Intent result = new Intent();
        // The deleted address goes into a parcel under KEY_ADDRESS_DELETED with RESULT_OK. The
        // activity is not finished here, so the result reaches the caller only when the activity
        // finishes by some other path.
        result.putExtra("KEY_ADDRESS_DELETED", new AddressParcel(addressActivity.address));
        DeleteAddressCallback.this.addressActivity.setResult(android.app.Activity.RESULT_OK, result);
        DeleteAddressCallback.this.addressActivity.refreshViews();
      }
    });
  }

  @Override
  public void onFailure(String message) {
    this.addressActivity.runIfAlive(new Runnable() {
      @Override
      public void run() {
        DeleteAddressCallback.this.addressActivity.deleteButtonField.hideLoading();
        DeleteAddressCallback.this.addressActivity.isBusy = false;
        AppUtils.showAlertSentError(addressActivity.getApplicationContext());
      }
    });
  }
}
