/*
 * Handles click broadcasts from the add/edit address screen. The click id in the intent extras
 * picks the field to edit. Ids 0 to 8 open a list popup or a text input seeded with the address's
 * current value; on confirmation they write the new value into activity.address and refresh that
 * field's text. Id 9 validates and sends an update or create request, setting the activity's
 * isBusy flag; the completion handlers clear that flag again. Id 10 asks to confirm a delete.
 */
package app.fleet.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import app.core.Dialogs;
import app.core.DialogStringCallback;
import app.service.OrgCompletionListener;
import app.service.OrganizationService;
import app.service.TripQueryHandler;
import app.ui.InfoTextColorUpdater;
import app.util.AppUtils;

import com.talvolia.activities.AddAddressActivity;
import com.talvolia.datamodel.BWAddress;
import com.talvolia.datamodel.BWOrganization;
import com.talvolia.fragments.InfoItemTextFragment;
import com.mivaren.context.FleetManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Locale;

import org.aaafoundation.fleet.R;

/**
 * Every branch reads and writes the address object and field fragments of this activity. The
 * resources supply dialog titles, and the context is used for the address type's display strings.
 */
public class AddressEditClickReceiver extends BroadcastReceiver {
    public final AddAddressActivity activity;
    public final Resources resources;
    public final Context context;

    public AddressEditClickReceiver(AddAddressActivity activity, Resources resources, Context context) {
        this.activity = activity;
        this.resources = resources;
        this.context = context;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        // While a save is in flight isBusy is true, so every click, delete included, is dropped
        // until AddressSaveListener, AddressResultRunnable or AddressStatusRunnable sets it back
        // to false.
        if (this.activity.isBusy) {
            return;
        }
        Bundle b = intent.getExtras();
        // Each id maps to one field; any other id reaches default and does nothing.
        switch (b.getInt("InfoItemTextFragmentExtraClickId")) {
            case 0:
                // The organization cannot be changed on an existing address.
                if (this.activity.isExistingAddress) {
                    return;
                }
                // The organization names come from this service. Without a service, or when it
                // lists no organization, no popup opens.
                OrganizationService organizationService = this.activity.getScheduleService();
                if (organizationService == null) {
                    return;
                }
                // Names are collected in the service's order, duplicates included.
                ArrayList<String> orgs = new ArrayList<>();
                for (BWOrganization org : organizationService.getOrganizations()) {
                    orgs.add(org.getName());
                }
                if (orgs.size() == 0) {
                    return;
                }
                // The address's current organization name, or an empty string, is passed to the
                // popup along with the list.
                String orgName = this.activity.address.getOrgNameOrEmpty();
                Dialogs.showListPopup(this.activity, this.activity.organizationField.getTargetView(), orgName, orgs, new DialogStringCallback() {
                    @Override
                    public void onString(String orgName) {
                        AddressEditClickReceiver.this.activity.address.setOrgName(orgName);
                        BWAddress bWAddress = AddressEditClickReceiver.this.activity.address;
                        // The id is found by matching the picked name against the service's list
                        // again, taking the first match; if no name matches, orgId stays 0.
                        // Example: with organizations "A" (id 7) and "B" (id 9), picking "B"
                        // stores orgName "B" and orgId 9.
                        int orgId = 0;
                        Iterator it = organizationService.getOrganizations().iterator();
                        while (true) {
                            if(!it.hasNext()) break;
                            BWOrganization org = (BWOrganization)it.next();
                            if(org.getName().equals(orgName)) {
                                orgId = org.getId();
                                break;
                            }
                        }
                        bWAddress.setOrgId(orgId);
                        // The field shows the picked name, not anything looked up from the id.
                        AddressEditClickReceiver.this.activity.organizationField.updateText(orgName);
                    }
                });
                return;
            case 1:
                // Text fields share one pattern: the current value seeds the input dialog, and
                // whatever string comes back, empty included, is stored on the address and shown
                // in the field.
                String label = this.activity.address.getLabelOrEmpty();
                Dialogs.showTextInputDialog(this.activity, this.resources.getString(R.string.Label), label, new DialogStringCallback() {
                    @Override
                    public void onString(String labelNew) {
                        AddressEditClickReceiver.this.activity.address.setLabel(labelNew);
                        AddressEditClickReceiver.this.activity.labelField.updateText(labelNew);
                    }
                });
                return;
            case 2:
                // The type is edited as display text. The popup lists every type's displayable
                // string, and setTypeDisplayable maps the choice back onto the address. The field
                // is then refreshed from getTypeDisplayable, not from the raw choice, so it shows
                // what the address actually holds.
                String typeStr = this.activity.address.getTypeDisplayable(this.context);
                Dialogs.showListPopup(this.activity, this.activity.typeField.getTargetView(), typeStr, BWAddress.getAllTypesDisplayable(this.context), new DialogStringCallback() {
                    @Override
                    public void onString(String typeStr) {
                        AddressEditClickReceiver.this.activity.address.setTypeDisplayable(AddressEditClickReceiver.this.context, typeStr);
                        AddressEditClickReceiver.this.activity.typeField.updateText(AddressEditClickReceiver.this.activity.address.getTypeDisplayable(AddressEditClickReceiver.this.context));
                    }
                });
                return;
            case 3:
                String line1 = this.activity.address.getLine1OrEmpty();
                Dialogs.showTextInputDialog(this.activity, this.resources.getString(R.string.Line1), line1, new DialogStringCallback() {
                    @Override
                    public void onString(String line1) {
                        AddressEditClickReceiver.this.activity.address.setLine1(line1);
                        AddressEditClickReceiver.this.activity.line1Field.updateText(line1);
                    }
                });
                return;
            case 4:
                String line2 = this.activity.address.getLine2OrEmpty();
                Dialogs.showTextInputDialog(this.activity, this.resources.getString(R.string.Line2), line2, new DialogStringCallback() {
                    @Override
                    public void onString(String line2) {
                        AddressEditClickReceiver.this.activity.address.setLine2(line2);
                        AddressEditClickReceiver.this.activity.line2Field.updateText(line2);
                    }
                });
                return;
            case 5:
                String postalCode = this.activity.address.getPostalCodeOrEmpty();
                Dialogs.showTextInputDialog(this.activity, this.resources.getString(R.string.PostalCode), postalCode, new DialogStringCallback() {
                    @Override
                    public void onString(String postalCode) {
                        AddressEditClickReceiver.this.activity.address.setPostalCode(postalCode);
                        AddressEditClickReceiver.this.activity.postalCodeField.updateText(postalCode);
                    }
                });
                return;
            case 6:
                // City is seeded from getCity rather than an OrEmpty getter, so the dialog
                // receives whatever getCity returns.
                String city = this.activity.address.getCity();
                Dialogs.showTextInputDialog(this.activity, this.resources.getString(R.string.City), city, new DialogStringCallback() {
                    @Override
                    public void onString(String city) {
                        AddressEditClickReceiver.this.activity.address.setCity(city);
                        AddressEditClickReceiver.this.activity.cityField.updateText(city);
                    }
                });
                return;
            case 7:
                String state = this.activity.address.getStateOrEmpty();
                Dialogs.showTextInputDialog(this.activity, this.resources.getString(R.string.State), state, new DialogStringCallback() {
                    @Override
                    public void onString(String state) {
                        AddressEditClickReceiver.this.activity.address.setState(state);
                        AddressEditClickReceiver.this.activity.stateField.updateText(state);
                    }
                });
                return;
            case 8:
                // The country list has one entry per ISO country code, named in the default locale
                // and sorted alphabetically. The choice is stored by name through setCountryName,
                // and the current country name is passed to the popup.
                String countryCodeStr = this.activity.address.getCountryName();
                ArrayList<String> countryNames = new ArrayList<>();
                for (String tempCode : Locale.getISOCountries()) {
                    Locale temp = new Locale("", tempCode);
                    countryNames.add(temp.getDisplayCountry());
                }
                Collections.sort(countryNames);
                Dialogs.showListPopup(this.activity, this.activity.countryField.getTargetView(), countryCodeStr, countryNames, new DialogStringCallback() {
                    @Override
                    public void onString(String countryNameNew) {
                        AddressEditClickReceiver.this.activity.address.setCountryName(countryNameNew);
                        AddressEditClickReceiver.this.activity.countryField.updateText(countryNameNew);
                    }
                });
                return;
            case 9:
                // Without an application context the save is not attempted.
                Context applicationContext = this.activity.getApplicationContext();
                if (applicationContext == null) {
                    return;
                }
                // The label check runs before isBusy is set, so after fixing the label the user
                // can press save again.
                if (this.activity.address.getLabelOrEmpty().isEmpty()) {
                    // A label is required: mark the label field red on the main thread
                    InfoItemTextFragment labelField = this.activity.labelField;
                    new Handler(Looper.getMainLooper()).post(new InfoTextColorUpdater(labelField, R.color.red));
                    return;
                }
                final OrganizationService organizationService3 = this.activity.getScheduleService();
                if (organizationService3 == null) {
                    return;
                }
                // The busy flag and loading indicator are set before the request goes out, so a
                // second save click during the request is dropped by the check at the top of
                // onReceive.
                this.activity.isBusy = true;
                this.activity.updateButtonField.showLoading();
                // Existing addresses are updated by address id, and new ones are created under the
                // picked orgId. Both requests carry the same type, country id, state, city, lines,
                // postal code and label. The update result reaches AddressSaveListener through
                // OrgCompletionListener; the create result reaches AddAddressCallback through
                // TripQueryHandler.
                if (this.activity.isExistingAddress) {
                    FleetManager.UpdateMyIdentityAddress(this.activity.address.getId(), this.activity.address.getAddressType(), this.activity.address.getCountryId(), this.activity.address.getState(), this.activity.address.getCity(), this.activity.address.getLine1(), this.activity.address.getLine2(), this.activity.address.getPostalCode(), this.activity.address.getLabel(), new OrgCompletionListener(organizationService3, new AddressSaveListener(this.activity)));
                    return;
                } else {
                    FleetManager.CreateMyIdentityAddress(this.activity.address.getOrgId(), this.activity.address.getAddressType(), this.activity.address.getCountryId(), this.activity.address.getState(), this.activity.address.getCity(), this.activity.address.getLine1(), this.activity.address.getLine2(), this.activity.address.getPostalCode(), this.activity.address.getLabel(), new TripQueryHandler(organizationService3, new AddAddressCallback(this.activity)));
                    return;
                }
            case 10:
                AddAddressActivity addAddressActivity = this.activity;
                // Delete goes through a yes/no dialog: DeleteAddressClickListener handles yes and
                // NoOpClickListener handles no. Unlike save, this branch does not set isBusy.
                AppUtils.showYesNoDialog(addAddressActivity, addAddressActivity.getResources().getString(R.string.DeleteAddress), this.activity.getResources().getString(R.string.delete_confirmation), new DeleteAddressClickListener(this.activity), new NoOpClickListener(this.activity));
                return;
            default:
                return;
        }
    }
}
