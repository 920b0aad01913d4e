/*
 * Dialog click handler that marks the AddAddressActivity busy, shows loading on its delete button,
 * and asks FleetManager to delete the address by id. Completion goes through
 * AddressDeleteCompletionListener to a DeleteAddressCallback, which resets the busy and loading
 * state.
 */
package app.fleet.ui;

import android.content.DialogInterface;

import app.service.AddressDeleteCompletionListener;
import app.service.OrganizationService;

import com.talvolia.activities.AddAddressActivity;
import com.mivaren.context.FleetManager;

public class DeleteAddressClickListener implements DialogInterface.OnClickListener {
  public final AddAddressActivity activity;

  public DeleteAddressClickListener(AddAddressActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(DialogInterface dialog, int id) {
    AddAddressActivity activity = this.activity;
    // With no application context or no schedule service, the click does nothing, and the busy and
    // loading states stay unchanged.
    if (activity.getApplicationContext() != null) {
      OrganizationService scheduleService = activity.getScheduleService();
      if (scheduleService != null) {
        activity.isBusy = true;
        activity.deleteButtonField.showLoading();
        int key = activity.address.getId();
        DeleteAddressCallback cb = new DeleteAddressCallback(activity);
        FleetManager.DeleteMyIdentityAddress(key, new AddressDeleteCompletionListener(scheduleService, cb));
      }
    }
  }
}
