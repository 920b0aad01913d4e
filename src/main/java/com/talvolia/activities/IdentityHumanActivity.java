/*
 * Shows a person identity received in the launching intent as a scrolling list of rows. The list
 * holds title and name rows, a Details section with the username, phones and addresses, and,
 * outside customer sessions, Attachments and Comments sections. initWithServices builds every
 * fragment and starts a personal-info fetch whose listener gets this activity and the N/A text;
 * the title and name rows start at N/A. Each section header reports its Section ordinal to
 * onSelectionChanged, which shows or hides that section's fragments in one transaction. A local
 * broadcast receiver is registered in onResumeFragments and dropped in onPause, and refreshViews
 * leaves the screen with a slide animation.
 */
package com.talvolia.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;

import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.core.UserSession;
import app.datamodel.parcel.HumanIdentityParcel;
import app.datamodel.parcel.ParcelWrapper;
import app.log.DiagLog;
import app.fleet.ui.AddressMapReceiver;
import app.fleet.ui.BaseTtActivity;
import app.fleet.ui.IdentityUpdateListener;
import app.service.OrganizationService;
import app.service.ServiceFactory;
import app.ui.DividerFragment;
import app.ui.HeaderFragment;

import com.talvolia.datamodel.BWAddress;
import com.talvolia.datamodel.BWHumanIdentity;
import com.talvolia.datamodel.BWPhone;
import com.talvolia.fragments.AttachmentsFragment;
import com.talvolia.fragments.CommentsFragment;
import com.talvolia.fragments.InfoItemTextFragment;
import com.talvolia.fragments.SelectableHeaderFragment;

import java.util.ArrayList;

import org.aaafoundation.fleet.R;

public class IdentityHumanActivity extends BaseTtActivity implements SelectableHeaderFragment.SelectionListener {

    /**
     * Null when the intent carries no identity extra; then only the fixed rows are built and no
     * fetch runs.
     */
    public BWHumanIdentity humanIdentity;

    /**
     * Organization id from the intent, -1 when absent; it is passed on only to the comments
     * fragment.
     */
    public int orgId;

    public InfoItemTextFragment titleFragment;
    public InfoItemTextFragment firstNameFragment;
    public InfoItemTextFragment lastNameFragment;
    public SelectableHeaderFragment detailsHeader;
    public InfoItemTextFragment usernameFragment;
    /**
     * Rows in the same order as the identity's phones. It is empty, never null, once
     * initWithServices has run, so the show/hide loops need no null check.
     */
    public ArrayList<InfoItemTextFragment> phoneFragments;
    public ArrayList<InfoItemTextFragment> addressFragments;

    public SelectableHeaderFragment attachmentsHeader;
    public AttachmentsFragment attachmentsFragment;

    public SelectableHeaderFragment commentsHeader;
    public CommentsFragment commentsFragment;

    /**
     * Header text; a null or empty extra falls back to the R.string.vehicle resource.
     */
    public String title;

    /**
     * Non-null only between onResumeFragments and onPause, which both check it so that a receiver
     * is not left registered twice.
     */
    public BroadcastReceiver receiver;

    /**
     * Constant order matters: each header is created with its constant's ordinal, and
     * onSelectionChanged maps that number back through values(). Reordering the constants swaps
     * which header drives which rows.
     */
    public enum Section {
        eDetails,
        eAttachments,
        eComments,
    }

    @Override
    public void initWithServices(ServiceFactory serviceFactory) {
        Intent intent = getIntent();
        // A missing extra yields null and skips the assignment; an extra of another Parcelable
        // type fails the cast with ClassCastException.
        ParcelWrapper parcel = (HumanIdentityParcel) intent.getParcelableExtra("KeyHumanIdentity");
        if (parcel != null) {
            humanIdentity = (BWHumanIdentity) parcel.value;
        }
        orgId = intent.getIntExtra("KeyOrgId", -1);
        title = intent.getStringExtra("KeyTitle");

        title = title != null && !title.isEmpty() ? title : getResources().getString(R.string.vehicle);

        // Both layouts are cleared first so that running initWithServices again replaces the
        // header and rows instead of stacking duplicates.
        topLayout.removeAllViews();
        addToHeader(HeaderFragment.newInstanceWithBackButton(title, true));

        Resources rs = getResources();
        Context context = getApplicationContext();
        final String strNA = rs.getString(R.string.NA);
        scrollLayout.removeAllViews();

        DividerFragment divider = DividerFragment.newInstance(R.dimen.view_size_10_dip);
        commitFragment(scrollLayout.getId(), divider, null);

        titleFragment = InfoItemTextFragment.create(rs.getString(R.string.Title), strNA, 0, InfoItemTextFragment.InfoItemKind._none_);
        addToScroll(titleFragment);

        firstNameFragment = InfoItemTextFragment.create(rs.getString(R.string.first_name), strNA, 0, InfoItemTextFragment.InfoItemKind._none_);
        addToScroll(firstNameFragment);

        lastNameFragment = InfoItemTextFragment.create(rs.getString(R.string.last_name), strNA, 0, InfoItemTextFragment.InfoItemKind._none_);
        addToScroll(lastNameFragment);

        divider = DividerFragment.newInstance(R.dimen.view_size_10_dip);
        commitFragment(scrollLayout.getId(), divider, null);

        // Header at position 0 (eDetails). The rows it toggles are the username, phone and address
        // rows added below, not the title and name rows above.
        detailsHeader = SelectableHeaderFragment.newInstance(rs.getString(R.string.Details), true, Section.eDetails.ordinal());
        addToScroll(detailsHeader);

        divider = DividerFragment.newInstance(R.dimen.view_size_1_dip);
        commitFragment(scrollLayout.getId(), divider, null);

        usernameFragment = InfoItemTextFragment.createWithStyle(rs.getString(R.string.username),
                "", 0, InfoItemTextFragment.InfoItemKind._none_,
                R.color.dark_gray, R.color.dark_gray, "", -1, R.color.dark_gray, 2);
        addToScroll(usernameFragment);

        // Created before the null check on humanIdentity so both lists exist even when no identity
        // was passed.
        phoneFragments = new ArrayList<InfoItemTextFragment>();
        addressFragments = new ArrayList<InfoItemTextFragment>();

        if (humanIdentity != null) {
            // The service is looked up by a numeric key and cast. fetchPersonalInfo receives the
            // identity's id and private keys, and it reports to an IdentityUpdateListener built
            // from this activity and the N/A text.
            OrganizationService orgService = (OrganizationService) ServiceFactory.getInstance(this.getApplicationContext()).getService(2);
            orgService.fetchPersonalInfo(humanIdentity.getId(), humanIdentity.getPrivateKeys(), new IdentityUpdateListener(this, strNA));

            // Unlabeled phones are numbered from one: the phone at index 0 gets PhoneIndex
            // formatted with 1, and index 2 gets 3.
            int sz = humanIdentity.getPhones().size();
            for (int i = 0; i < sz; i++) {
                BWPhone item = humanIdentity.getPhones().get(i);
                String label = item.getLabel();
                if (label == null || label.isEmpty()) {
                    label = rs.getString(R.string.PhoneIndex, (i + 1));
                }
                // The row title is built by buildLabel from the label and " (", followed by the
                // displayable phone type and a closing parenthesis.
                InfoItemTextFragment fragment = InfoItemTextFragment.createWithStyle(
                        DiagLog.buildLabel(label, " (").append(item.getTypeDisplayable(context)).append(")").toString(),
                        item.getPhoneOrEmpty(context), 0, InfoItemTextFragment.InfoItemKind._none_,
                        R.color.dark_gray, R.color.dark_gray, "", -1, R.color.dark_gray, 4);
                commitFragment(scrollLayout.getId(), fragment, null);
                phoneFragments.add(fragment);
            }

            // Same fallback as for phones, using AddressIndex: the first unlabeled address, at
            // index 0, shows number 1.
            for (int i = 0; i < humanIdentity.getAddresses().size(); i++) {
                BWAddress address = humanIdentity.getAddresses().get(i);

                String label = address.getLabel();
                if (label == null || label.isEmpty()) {
                    label = rs.getString(R.string.AddressIndex, (i + 1));
                }

                // address rows get ids counted up from 1000
                InfoItemTextFragment fragment = InfoItemTextFragment.createWithStyle(label,
                        address.getAddressString(getApplicationContext()), i + 1000,
                        InfoItemTextFragment.InfoItemKind._arrow_,
                        R.color.dark_gray, R.color.dark_gray, "",
                        -1, R.color.dark_gray, 0);
                // addressFragments keeps the order of getAddresses(), so the row with id 1000 + i
                // is addressFragments.get(i); for example, id 1002 is the third address.
                commitFragment(scrollLayout.getId(), fragment, null);
                addressFragments.add(fragment);
            }

            // For customer sessions the attachment and comment fragments and their headers are
            // never created. Those fields stay null, and no header can report those sections.
            if (!UserSession.getInstance(this).isCustomer()) {
                divider = DividerFragment.newInstance(R.dimen.view_size_10_dip);
                commitFragment(scrollLayout.getId(), divider, null);

                attachmentsFragment = AttachmentsFragment.newInstance(humanIdentity.getId(),
                        AttachmentsFragment.AttachmentType.eIdentity, humanIdentity.getAttachments());
                attachmentsHeader = SelectableHeaderFragment.newInstance(rs.getString(R.string.Attachments),
                        false, Section.eAttachments.ordinal());
                addToScroll(attachmentsHeader);
                addToScroll(attachmentsFragment);

                divider = DividerFragment.newInstance(R.dimen.view_size_10_dip);
                commitFragment(scrollLayout.getId(), divider, null);

                commentsFragment = CommentsFragment.newInstance(
                        humanIdentity.getId(), orgId, CommentsFragment.CommentType.eIdentityComment);
                commentsHeader = SelectableHeaderFragment.newInstance(rs.getString(R.string.Comments),
                        false, Section.eComments.ordinal());
                addToScroll(commentsHeader);
                addToScroll(commentsFragment);
            }
        }

        bottomLayout.removeAllViews();
    }

    /**
     * Nothing to load: the data comes from the intent extras and from the fetch started in
     * initWithServices.
     */
    @Override
    public void loadData() {

    }

    @Override
    public void refreshViews() {
        // Works as a back action. The transition override comes after onBackPressed so that the
        // slide animation applies to this exit.
        super.onBackPressed();
        overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);
    }

    @Override
    public void onSelectionChanged(int position, boolean selected) {
        final FragmentManager fm = getSupportFragmentManager();
        // All show/hide calls for the section go into this one transaction and are committed
        // together at the end. A position outside 0–2 makes the values() lookup below throw before
        // anything is committed.
        FragmentTransaction ft = fm.beginTransaction();

        // a selected section brings its fragments back, an unselected one takes them out
        Section section = Section.values()[position];
        switch (section) {

            case eDetails:
                if (selected) {
                    // Only these rows follow the Details header; the title and name rows stay
                    // visible.
                    ft.show(usernameFragment);
                    for (InfoItemTextFragment item : phoneFragments) {
                        ft.show(item);
                    }
                    for (InfoItemTextFragment item : addressFragments) {
                        ft.show(item);
                    }
                } else {
                    ft.hide(usernameFragment);
                    for (InfoItemTextFragment item : phoneFragments) {
                        ft.hide(item);
                    }
                    for (InfoItemTextFragment item : addressFragments) {
                        ft.hide(item);
                    }
                }
                break;

            case eAttachments:
                if (selected) {
                    ft.show(attachmentsFragment);
                } else {
                    ft.hide(attachmentsFragment);
                }
                break;

            case eComments:
                if (selected) {
                    ft.show(commentsFragment);
                    // Called after the show is queued but before the commit below.
                    commentsFragment.scrollToBottom();
                } else {
                    ft.hide(commentsFragment);
                    // Collapsing the comments also closes the soft keyboard.
                    hideKeyboard();
                }
                break;

            default: break;
        }

        ft.commit();
    }

    @Override
    public void onPause() {
        Context context = getApplicationContext();
        if (context != null) {
            LocalBroadcastManager bm = LocalBroadcastManager.getInstance(context);
            if (receiver != null) {
                // The field is cleared so onResumeFragments does not unregister the same receiver
                // a second time.
                bm.unregisterReceiver(receiver);
                receiver = null;
            }
        }

        super.onPause();
    }

    @Override
    public void onResumeFragments() {
        super.onResumeFragments();

        Context context = getApplicationContext();
        if (context != null) {
            LocalBroadcastManager bm = LocalBroadcastManager.getInstance(context);
            // Drops any receiver still registered, so a resume without a matching pause does not
            // leave two receivers for the same action.
            if (receiver != null) {
                bm.unregisterReceiver(receiver);
            }

            // A fresh AddressMapReceiver is built from this activity on every resume; it gets only
            // local broadcasts whose action is InfoItemTextFragmentAction.
            receiver = new AddressMapReceiver(this);
            IntentFilter filter = new IntentFilter("InfoItemTextFragmentAction");
            bm.registerReceiver(receiver, filter);
        }
    }
}
