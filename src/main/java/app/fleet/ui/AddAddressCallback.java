/*
 * Keeps the AddAddressActivity for an OrganizationService result callback and declares no methods
 * of its own.
 */
package app.fleet.ui;

import app.service.OrganizationService;

import com.talvolia.activities.AddAddressActivity;

public class AddAddressCallback implements OrganizationService.ResultCallback {
  public final AddAddressActivity addressActivity;

  public AddAddressCallback(AddAddressActivity addressActivity) {
    this.addressActivity = addressActivity;
  }
}
