/*
 * Shows a form for adding or editing one address. initWithServices takes the address from the
 * launching intent or builds a new one, then fills the header and scroll area with nine labelled
 * rows and one or two buttons, each held in a public field. Clicks arrive as local broadcasts
 * under "InfoItemTextFragmentAction" and go to an AddressEditClickReceiver that is given this
 * activity. That receiver is registered in onResumeFragments and removed in onPause, so it listens
 * only while the screen is resumed. refreshViews ends the screen with a slide transition.
 */
package com.talvolia.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.res.Resources;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.fleet.ui.AddressEditClickReceiver;
import app.fleet.ui.BaseTtActivity;
import app.datamodel.parcel.AddressParcel;
import app.datamodel.parcel.ParcelWrapper;
import app.service.ServiceFactory;
import app.ui.DividerFragment;
import app.ui.HeaderFragment;

import com.talvolia.datamodel.BWAddress;
import com.talvolia.datamodel.BWOrganization;
import com.talvolia.fragments.InfoItemTextFragment;

import java.util.ArrayList;

import org.aaafoundation.fleet.R;

public class AddAddressActivity extends BaseTtActivity {

    public final static int NO_FLAGS = 0;

    /**
     * The address the form displays; once initWithServices has run it is either the one from the
     * intent or a newly created one, never null.
     */
    public BWAddress address;
    public boolean isExistingAddress;
    /**
     * Reset to false on every initWithServices call.
     */
    public boolean isBusy;

    public InfoItemTextFragment organizationField;
    public InfoItemTextFragment labelField;
    public InfoItemTextFragment typeField;
    public InfoItemTextFragment line1Field;
    public InfoItemTextFragment line2Field;
    public InfoItemTextFragment postalCodeField;
    public InfoItemTextFragment cityField;
    public InfoItemTextFragment stateField;
    public InfoItemTextFragment countryField;

    public InfoItemTextFragment updateButtonField;
    public InfoItemTextFragment deleteButtonField;

    public BroadcastReceiver addressReceiver;

    @Override
    public void initWithServices(ServiceFactory serviceFactory) {
        isBusy = false;
        // isExistingAddress stays true only when the intent carried a non-null address. That case gets
        // Update and Delete buttons and a read-only organization row.
        isExistingAddress = true;

        // retrieve the address to update, if any.
        ParcelWrapper parcel = (AddressParcel) getIntent().getParcelableExtra("KEY_ADDRESS_TO_UPDATE");
        if (parcel != null) {
            address = (BWAddress) parcel.value;
        }
        // Reached both when the extra is missing and when its wrapped value is null. The new
        // address takes the name and id of the first organization: organizations [A with id 7, B
        // with id 9] give org id 7. An empty list leaves both fields at their BWAddress defaults.
        if (address == null) {
            address = new BWAddress();
            ArrayList<BWOrganization> organizations = getScheduleService().getOrganizations();
            if (organizations.size() > 0) {
                address.setOrgName(organizations.get(0).getName());
                address.setOrgId(organizations.get(0).getId());
            }
            isExistingAddress = false;
        }

        DividerFragment utils;

        // Each layout is cleared before it is filled, so running initWithServices again replaces
        // the rows instead of adding a second set.
        topLayout.removeAllViews();
        HeaderFragment header = HeaderFragment.newInstanceWithBackButton(getResources().getString(R.string.Address), true);
        this.addToHeader(header);

        scrollLayout.removeAllViews();

        final Context context = getApplicationContext();
        final Resources resources = getResources();
        // When either the context or the resources is null, no rows, buttons or spacers are
        // created or added.
        if ((context != null) && (resources != null)) {

            // The third argument gives each row its own number: 0 to 8 for the fields, and 9 and
            // 10 for the buttons.
            organizationField = InfoItemTextFragment.create(resources.getString(R.string.Organization),
                                                            address.getOrgNameOrEmpty(),
                                                            0,
                                                            isExistingAddress ? InfoItemTextFragment.InfoItemKind._none_
                                                                              : InfoItemTextFragment.InfoItemKind._pen_);
            labelField = InfoItemTextFragment.create(resources.getString(R.string.Label),
                                                     address.getLabelOrEmpty(),
                                                     1,
                                                     InfoItemTextFragment.InfoItemKind._pen_);
            typeField = InfoItemTextFragment.create(resources.getString(R.string.Type),
                                                    address.getTypeDisplayable(context),
                                                    2,
                                                    InfoItemTextFragment.InfoItemKind._pen_);
            line1Field = InfoItemTextFragment.create(resources.getString(R.string.Line1),
                                                     address.getLine1OrEmpty(),
                                                     3,
                                                     InfoItemTextFragment.InfoItemKind._pen_);
            line2Field = InfoItemTextFragment.create(resources.getString(R.string.Line2),
                                                     address.getLine2OrEmpty(),
                                                     4,
                                                     InfoItemTextFragment.InfoItemKind._pen_);
            postalCodeField = InfoItemTextFragment.create(resources.getString(R.string.PostalCode),
                                                     address.getPostalCodeOrEmpty(),
                                                     5,
                                                     InfoItemTextFragment.InfoItemKind._pen_);
            cityField = InfoItemTextFragment.create(resources.getString(R.string.City),
                                                          address.getCityOrEmpty(),
                                                          6,
                                                          InfoItemTextFragment.InfoItemKind._pen_);
            stateField = InfoItemTextFragment.create(resources.getString(R.string.State),
                                                     address.getStateOrEmpty(),
                                                     7,
                                                     InfoItemTextFragment.InfoItemKind._pen_);
            countryField = InfoItemTextFragment.create(resources.getString(R.string.Country),
                                                       address.getCountryName(),
                                                       8,
                                                       InfoItemTextFragment.InfoItemKind._pen_);
            // An existing address gets an Update button in blue (number 9) and a Delete button in
            // red (number 10). A new address gets only an Add button, which reuses
            // updateButtonField and number 9 and leaves deleteButtonField unset.
            if (isExistingAddress) {
                updateButtonField = InfoItemTextFragment.createWithStyle(resources.getString(R.string.UpdateAddress),
                                                                         "",
                                                                         9,
                                                                         InfoItemTextFragment.InfoItemKind._button_,
                                                                         R.color.blue_2,
                                                                         R.color.dark_gray,
                                                                         "",
                                                                         -1,
                                                                         R.color.dark_gray,
                                                                         0);
                deleteButtonField = InfoItemTextFragment.createWithStyle(resources.getString(R.string.DeleteAddress),
                                                                         "",
                                                                         10,
                                                                         InfoItemTextFragment.InfoItemKind._button_,
                                                                         R.color.red_2,
                                                                         R.color.dark_gray,
                                                                         "",
                                                                         -1,
                                                                         R.color.dark_gray,
                                                                         0);
            }
            else {
                updateButtonField = InfoItemTextFragment.createWithStyle(resources.getString(R.string.AddAddress),
                                                                         "",
                                                                         9,
                                                                         InfoItemTextFragment.InfoItemKind._button_,
                                                                         R.color.blue_2,
                                                                         R.color.dark_gray,
                                                                         "",
                                                                         -1,
                                                                         R.color.dark_gray,
                                                                         0);
            }
            // Spacers of 20, 10, 30 and 30 dip sit before the nine rows, before the main button,
            // before the optional Delete button and at the end.
            utils = DividerFragment.newInstance(R.dimen.view_size_20_dip);
            this.commitFragment(scrollLayout.getId(), utils, null);

            this.addToScroll(organizationField);
            this.addToScroll(labelField);
            this.addToScroll(typeField);
            this.addToScroll(line1Field);
            this.addToScroll(line2Field);
            this.addToScroll(postalCodeField);
            this.addToScroll(cityField);
            this.addToScroll(stateField);
            this.addToScroll(countryField);

            utils = DividerFragment.newInstance(R.dimen.view_size_10_dip);
            this.commitFragment(scrollLayout.getId(), utils, null);
            this.addToScroll(updateButtonField);

            utils = DividerFragment.newInstance(R.dimen.view_size_30_dip);
            this.commitFragment(scrollLayout.getId(), utils, null);
            // Set only for an existing address, so a new address shows just the two spacers here.
            if (deleteButtonField != null) {
                this.addToScroll(deleteButtonField);
            }

            utils = DividerFragment.newInstance(R.dimen.view_size_30_dip);
            this.commitFragment(scrollLayout.getId(), utils, null);
        }

        // The bottom area is cleared and left empty on this screen.
        bottomLayout.removeAllViews();
    }

    @Override
    public void loadData() {
    }

    @Override
    public void refreshViews() {
        // A refresh ends this screen: it goes back through super.onBackPressed, then plays the
        // left-in, right-out slide instead of the default transition.
        super.onBackPressed();
        this.overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);
    }


    @Override
    public void onPause() {
        // Unregisters the click receiver and nulls the field, so the receiver does not fire while
        // paused and onResumeFragments starts without an old receiver.
        Context context = getApplicationContext();
        if (context != null) {
            LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(context);
            if (addressReceiver != null) {
                broadcastManager.unregisterReceiver(addressReceiver);
                addressReceiver = null;
            }
        }
        super.onPause();
    }

    @Override
    public void onResumeFragments() {
        super.onResumeFragments();
        Context context = getApplicationContext();
        if (context != null) {
            final Resources resources = getResources();
            LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(context);
            // Any receiver left from an earlier resume is unregistered first, so only one instance
            // listens and a click is not delivered twice.
            if (addressReceiver != null) {
                broadcastManager.unregisterReceiver(addressReceiver);
            }
            // A new receiver is built on every resume with this activity, its resources and the
            // application context.
            addressReceiver = new AddressEditClickReceiver(this, resources, context);
            broadcastManager.registerReceiver(addressReceiver, new IntentFilter("InfoItemTextFragmentAction"));
        }
    }
}
