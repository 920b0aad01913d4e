/*
 * Shows a form for adding or editing one phone. initWithServices reads the phone from the
 * launching intent, builds an editable BWPhone from it and fills the screen with four rows and one
 * or two buttons. Whether phone is null decides add or update mode, while the rows display
 * editablePhone. Clicks come back as "InfoItemTextFragmentAction" local broadcasts to a
 * PhoneItemClickReceiver, which is registered in onResumeFragments and removed in onPause.
 * refreshViews closes the screen unless isBusy is set.
 */
package com.talvolia.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.res.Resources;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.fleet.ui.BaseTtActivity;
import app.fleet.ui.PhoneItemClickReceiver;
import app.datamodel.parcel.ParcelWrapper;
import app.datamodel.parcel.PhoneParcel;
import app.service.ServiceFactory;
import app.ui.DividerFragment;
import app.ui.HeaderFragment;

import com.talvolia.datamodel.BWPhone;
import com.talvolia.fragments.InfoItemTextFragment;

import org.aaafoundation.fleet.R;

public class AddPhoneActivity extends BaseTtActivity {

    public final static int NO_FLAGS = 0;

    /**
     * The phone passed in by the caller, or null when adding. The choice of buttons depends on
     * this field, not on editablePhone.
     */
    public BWPhone phone;
    /**
     * What the rows display; after initWithServices it is never null, either a fresh BWPhone or
     * one constructed from phone.
     */
    public BWPhone editablePhone;
    /**
     * Reset to false on each initWithServices call; while it is true, refreshViews neither leaves
     * the screen nor animates.
     */
    public boolean isBusy;

    public InfoItemTextFragment phoneField;
    public InfoItemTextFragment labelField;
    public InfoItemTextFragment typeField;
    public InfoItemTextFragment primaryField;

    public InfoItemTextFragment actionButtonField;
    public InfoItemTextFragment deleteButtonField;

    public BroadcastReceiver phoneReceiver;

    @Override
    public void initWithServices(ServiceFactory serviceFactory) {
        isBusy = false;

        // retrieve the phone to update, if any.
        ParcelWrapper parcel = (PhoneParcel) getIntent().getParcelableExtra("KEY_PHONE_TO_UPDATE");
        if (parcel != null) {
            phone = (BWPhone) parcel.value;
        }
        if (phone == null) {
            editablePhone = new BWPhone();
        }
        else {
            // Built through the BWPhone(BWPhone) constructor rather than shown directly, so the
            // rows read from editablePhone while phone still marks update mode.
            editablePhone = new BWPhone(phone);
        }

        DividerFragment utils;

        // The header, scroll and bottom layouts are each cleared before filling, so a repeated
        // initWithServices does not stack duplicate rows.
        topLayout.removeAllViews();
        HeaderFragment header = HeaderFragment.newInstanceWithBackButton(getResources().getString(R.string.Phone), true);
        this.addToHeader(header);

        scrollLayout.removeAllViews();

        final Context context = getApplicationContext();
        final Resources resources = getResources();
        // With a null context or null resources, no rows, buttons or spacers are created.
        if ((context != null) && (resources != null)) {

            phoneField = InfoItemTextFragment.create(resources.getString(R.string.PhoneNumber),
                                                     editablePhone.getPhoneOrEmpty(context),
                                                     0,
                                                     InfoItemTextFragment.InfoItemKind._pen_);
            labelField = InfoItemTextFragment.create(resources.getString(R.string.Label),
                                                     editablePhone.getLabelOrEmpty(context),
                                                     1,
                                                     InfoItemTextFragment.InfoItemKind._pen_);
            typeField = InfoItemTextFragment.create(resources.getString(R.string.Type),
                                                    editablePhone.getTypeDisplayable(context),
                                                    2,
                                                    InfoItemTextFragment.InfoItemKind._pen_);
            // Shows the localized yes or no string chosen by isPrimary. The rows use numbers 0 to
            // 3, and the buttons use 4 and 5.
            primaryField = InfoItemTextFragment.create(resources.getString(R.string.Primary),
                                                     resources.getString(editablePhone.isPrimary() ? R.string.yes : R.string.no),
                                                     3,
                                                     InfoItemTextFragment.InfoItemKind._pen_);
            // Adding gets only an Add Phone button. Updating gets Update Phone in blue and Delete
            // Phone in red, so deleteButtonField is set only in update mode.
            if (phone == null) {
                actionButtonField = InfoItemTextFragment.createWithStyle(resources.getString(R.string.AddPhone),
                                                                         "",
                                                                         4,
                                                                         InfoItemTextFragment.InfoItemKind._button_,
                                                                         R.color.blue_2,
                                                                         R.color.dark_gray,
                                                                         "",
                                                                         -1,
                                                                         R.color.dark_gray,
                                                                         0);
            }
            else {
                actionButtonField = InfoItemTextFragment.createWithStyle(resources.getString(R.string.UpdatePhone),
                                                                         "",
                                                                         4,
                                                                         InfoItemTextFragment.InfoItemKind._button_,
                                                                         R.color.blue_2,
                                                                         R.color.dark_gray,
                                                                         "",
                                                                         -1,
                                                                         R.color.dark_gray,
                                                                         0);
                deleteButtonField = InfoItemTextFragment.createWithStyle(resources.getString(R.string.DeletePhone),
                                                                         "",
                                                                         5,
                                                                         InfoItemTextFragment.InfoItemKind._button_,
                                                                         R.color.red_2,
                                                                         R.color.dark_gray,
                                                                         "",
                                                                         -1,
                                                                         R.color.dark_gray,
                                                                         0);
            }
            // Spacers of 20, 10, 30 and 30 dip frame the rows, the action button and the optional
            // Delete button.
            utils = DividerFragment.newInstance(R.dimen.view_size_20_dip);
            this.commitFragment(scrollLayout.getId(), utils, null);

            this.addToScroll(phoneField);
            this.addToScroll(labelField);
            this.addToScroll(typeField);
            this.addToScroll(primaryField);

            utils = DividerFragment.newInstance(R.dimen.view_size_10_dip);
            this.commitFragment(scrollLayout.getId(), utils, null);
            this.addToScroll(actionButtonField);

            utils = DividerFragment.newInstance(R.dimen.view_size_30_dip);
            this.commitFragment(scrollLayout.getId(), utils, null);
            if (deleteButtonField != null) {
                this.addToScroll(deleteButtonField);
            }

            utils = DividerFragment.newInstance(R.dimen.view_size_30_dip);
            this.commitFragment(scrollLayout.getId(), utils, null);
        }

        // The bottom area is cleared and left empty.
        bottomLayout.removeAllViews();
    }

    @Override
    public void loadData() {
    }

    @Override
    public void refreshViews() {
        // A refresh that arrives while isBusy is true is dropped. Otherwise it goes back via
        // super.onBackPressed with the left-in, right-out transition.
        if (isBusy) {
            return;
        }
        super.onBackPressed();
        this.overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);
    }


    @Override
    public void onPause() {
        // Removes and forgets the click receiver, so no click broadcasts are handled while paused.
        Context context = getApplicationContext();
        if (context != null) {
            LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(context);
            if (phoneReceiver != null) {
                broadcastManager.unregisterReceiver(phoneReceiver);
                phoneReceiver = null;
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
            // An earlier receiver is unregistered before a new one is registered, keeping exactly
            // one listener per resumed screen.
            if (phoneReceiver != null) {
                broadcastManager.unregisterReceiver(phoneReceiver);
            }
            phoneReceiver = new PhoneItemClickReceiver(this, resources, context);
            broadcastManager.registerReceiver(phoneReceiver, new IntentFilter("InfoItemTextFragmentAction"));
        }
    }
}
