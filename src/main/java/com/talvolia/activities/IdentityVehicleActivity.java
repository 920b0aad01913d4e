/*
 * Shows a vehicle identity received in the launching intent. The screen has label, make, model and
 * year rows, a Details section of fifteen attribute rows, and, outside customer sessions and only
 * when a vehicle was passed, Attachments and Comments sections. initWithServices first turns every
 * attribute into display text, using the N/A string for missing values, then builds the fragments
 * in screen order. Each section header reports its Section ordinal to onSelectionChanged, which
 * shows or hides that section's fragments in one transaction. refreshViews leaves the screen with
 * a slide animation, and nothing is fetched after the intent is read.
 */
package com.talvolia.activities;

import android.content.Intent;
import android.content.res.Resources;

import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentManager;

import app.core.UserSession;
import app.datamodel.parcel.ParcelWrapper;
import app.datamodel.parcel.VehicleIdentityParcel;
import app.fleet.ui.BaseTtActivity;
import app.service.ServiceFactory;
import app.ui.DividerFragment;
import app.ui.HeaderFragment;
import app.util.AppUtils;

import com.talvolia.datamodel.BWVehicleIdentity;
import com.talvolia.fragments.AttachmentsFragment;
import com.talvolia.fragments.CommentsFragment;
import com.talvolia.fragments.InfoItemTextFragment;
import com.talvolia.fragments.SelectableHeaderFragment;

import org.aaafoundation.fleet.R;

public class IdentityVehicleActivity extends BaseTtActivity implements SelectableHeaderFragment.SelectionListener {

    /**
     * Null when the intent has no vehicle extra; every row then shows N/A, and the attachments and
     * comments sections are skipped.
     */
    public BWVehicleIdentity vehicleIdentity;

    /**
     * Organization id from the intent, -1 when absent; it is used only for the comments fragment.
     */
    public int orgId;

    /**
     * The fifteen detail rows are kept as fields because onSelectionChanged shows and hides them.
     * The label, make, model and year rows are locals and always stay visible.
     */
    public InfoItemTextFragment vinFragment;
    public InfoItemTextFragment externalIdFragment;
    public InfoItemTextFragment vehicleTypeFragment;
    public InfoItemTextFragment marketFragment;
    public InfoItemTextFragment exteriorColorFragment;
    public InfoItemTextFragment exteriorColorOemFragment;
    public InfoItemTextFragment interiorColorFragment;
    public InfoItemTextFragment interiorColorOemFragment;
    public InfoItemTextFragment licensePlateFragment;
    public InfoItemTextFragment licensePlateExpirationFragment;
    public InfoItemTextFragment licensePlateIssuedByFragment;
    public InfoItemTextFragment bodyTypeFragment;
    public InfoItemTextFragment transmissionFragment;
    public InfoItemTextFragment trimFragment;
    public InfoItemTextFragment fuelTypeFragment;

    public SelectableHeaderFragment attachmentsHeader;
    public AttachmentsFragment attachmentsFragment;

    public SelectableHeaderFragment commentsHeader;
    public CommentsFragment commentsFragment;

    public SelectableHeaderFragment detailsHeader;

    /**
     * The order defines the header positions: headers are created with these ordinals, and
     * onSelectionChanged maps the number back through values().
     */
    public enum Section {
        eDetails,
        eAttachments,
        eComments,
    }

    @Override
    public void initWithServices(ServiceFactory serviceFactory) {
        Intent intent = getIntent();
        // A missing extra gives null and leaves vehicleIdentity null; an extra of another
        // Parcelable type fails the cast.
        ParcelWrapper parcel = (VehicleIdentityParcel) intent.getParcelableExtra("KeyVehicleIdentity");
        if (parcel != null) {
            vehicleIdentity = (BWVehicleIdentity) parcel.value;
        }
        orgId = intent.getIntExtra("KeyOrgId", -1);

        topLayout.removeAllViews();
        // The title comes from a fixed resource, not from the intent.
        addToHeader(HeaderFragment.newInstanceWithBackButton(getResources().getString(R.string.job_info_vehicle), true));

        Resources rs = getResources();
        final String strNA = rs.getString(R.string.NA);

        // Every local is assigned in both branches below, so each row can use them without further
        // checks.
        String externalId;
        String label;
        String make;
        String model;
        String year;
        String VIN;
        String bodyType;
        String exteriorColor;
        String exteriorColorOEM;
        String fuelType;
        String interiorColor;
        String interiorColorOEM;
        String licensePlate;
        String licensePlateExpiration;
        String licensePlateIssuedBy;
        String vehicleType;
        String market;
        String transmission;
        String trim;

        if (vehicleIdentity != null) {
            // Each text attribute is passed through AppUtils.firstNonEmpty with the N/A string as
            // the second candidate.
            externalId = AppUtils.firstNonEmpty(vehicleIdentity.getExternalId(), strNA);
            label = AppUtils.firstNonEmpty(vehicleIdentity.getLabel(), strNA);
            make = AppUtils.firstNonEmpty(vehicleIdentity.getMake(), strNA);
            model = AppUtils.firstNonEmpty(vehicleIdentity.getModel(), strNA);
            // Year uses 0 as "missing": 2019 shows as "2019", while 0 shows the N/A text.
            year = vehicleIdentity.getYear() != 0 ? String.valueOf(vehicleIdentity.getYear()) : strNA;
            VIN = AppUtils.firstNonEmpty(vehicleIdentity.getVin(), strNA);
            bodyType = AppUtils.firstNonEmpty(vehicleIdentity.getBodyType(), strNA);
            exteriorColor = AppUtils.firstNonEmpty(vehicleIdentity.getExteriorColor(), strNA);
            exteriorColorOEM = AppUtils.firstNonEmpty(vehicleIdentity.getExteriorColorOEM(), strNA);
            // The fuel row shows the value of getFuelTypeId, which matches its Fuel_type_id label
            // below.
            fuelType = AppUtils.firstNonEmpty(vehicleIdentity.getFuelTypeId(), strNA);
            interiorColor = AppUtils.firstNonEmpty(vehicleIdentity.getInteriorColor(), strNA);
            interiorColorOEM = AppUtils.firstNonEmpty(vehicleIdentity.getInteriorColorOEM(), strNA);
            licensePlate = AppUtils.firstNonEmpty(vehicleIdentity.getLicensePlate(), strNA);
            // The only attribute not passed through firstNonEmpty; the row shows whatever
            // getLicensePlateExpirationString returns for this context.
            licensePlateExpiration = vehicleIdentity.getLicensePlateExpirationString(getApplicationContext());
            licensePlateIssuedBy = AppUtils.firstNonEmpty(vehicleIdentity.getLicensePlateIssuedBy(), strNA);
            vehicleType = AppUtils.firstNonEmpty(vehicleIdentity.getVehicleType(), strNA);
            market = AppUtils.firstNonEmpty(vehicleIdentity.getMarket(), strNA);
            transmission = AppUtils.firstNonEmpty(vehicleIdentity.getTransmission(), strNA);
            trim = AppUtils.firstNonEmpty(vehicleIdentity.getTrim(), strNA);
        }
        else {
            // The chained assignment gives all nineteen locals the same N/A text when no vehicle
            // was passed.
            externalId = label = make = model = year = VIN = bodyType = exteriorColor =
                    exteriorColorOEM = fuelType = interiorColor = interiorColorOEM = licensePlate =
                            licensePlateExpiration = licensePlateIssuedBy = vehicleType =
                                    market = transmission = trim = strNA;
        }

        // Cleared so a repeated initWithServices replaces the rows instead of appending to them.
        scrollLayout.removeAllViews();

        DividerFragment divider = DividerFragment.newInstance(R.dimen.view_size_10_dip);
        commitFragment(scrollLayout.getId(), divider, null);

        // Committed directly and not stored in a field, so no header toggle can hide the label,
        // make, model or year rows.
        InfoItemTextFragment vehicleLabel = InfoItemTextFragment.create(rs.getString(R.string.Label), label, 0,
                InfoItemTextFragment.InfoItemKind._none_);
        commitFragment(scrollLayout.getId(), vehicleLabel, null);

        InfoItemTextFragment vehicleMake = InfoItemTextFragment.create(rs.getString(R.string.Make), make, 0,
                InfoItemTextFragment.InfoItemKind._none_);
        commitFragment(scrollLayout.getId(), vehicleMake, null);
        InfoItemTextFragment vehicleModel = InfoItemTextFragment.create(rs.getString(R.string.Model), model, 0,
                InfoItemTextFragment.InfoItemKind._none_);
        commitFragment(scrollLayout.getId(), vehicleModel, null);
        InfoItemTextFragment vehicleYear = InfoItemTextFragment.create(rs.getString(R.string.Year), year, 0,
                InfoItemTextFragment.InfoItemKind._none_);
        commitFragment(scrollLayout.getId(), vehicleYear, null);

        divider = DividerFragment.newInstance(R.dimen.view_size_10_dip);
        commitFragment(scrollLayout.getId(), divider, null);

        // Header at position 0. It controls only the fifteen rows added after it, up to the
        // license plate issuer row.
        detailsHeader = SelectableHeaderFragment.newInstance(rs.getString(R.string.Details), false, Section.eDetails.ordinal());
        addToScroll(detailsHeader);

        divider = DividerFragment.newInstance(R.dimen.view_size_1_dip);
        commitFragment(scrollLayout.getId(), divider, null);

        // Screen order of the detail rows follows the order of these addToScroll calls. The order
        // of the show/hide calls does not matter because they share one transaction.
        vinFragment = InfoItemTextFragment.create(rs.getString(R.string.VIN), VIN, 0,
                InfoItemTextFragment.InfoItemKind._none_);
        addToScroll(vinFragment);

        externalIdFragment = InfoItemTextFragment.create(rs.getString(R.string.external_id), externalId, 0,
                InfoItemTextFragment.InfoItemKind._none_);
        addToScroll(externalIdFragment);

        vehicleTypeFragment = InfoItemTextFragment.create(rs.getString(R.string.Vehicle_type), vehicleType, 0,
                InfoItemTextFragment.InfoItemKind._none_);
        addToScroll(vehicleTypeFragment);

        marketFragment = InfoItemTextFragment.create(rs.getString(R.string.Market), market, 0,
                InfoItemTextFragment.InfoItemKind._none_);
        addToScroll(marketFragment);

        bodyTypeFragment = InfoItemTextFragment.create(rs.getString(R.string.Body_type), bodyType, 0,
                InfoItemTextFragment.InfoItemKind._none_);
        addToScroll(bodyTypeFragment);

        transmissionFragment = InfoItemTextFragment.create(rs.getString(R.string.Transmission), transmission, 0,
                InfoItemTextFragment.InfoItemKind._none_);
        addToScroll(transmissionFragment);

        trimFragment = InfoItemTextFragment.create(rs.getString(R.string.Trim), trim, 0,
                InfoItemTextFragment.InfoItemKind._none_);
        addToScroll(trimFragment);

        fuelTypeFragment = InfoItemTextFragment.create(rs.getString(R.string.Fuel_type_id), fuelType, 0,
                InfoItemTextFragment.InfoItemKind._none_);
        addToScroll(fuelTypeFragment);

        exteriorColorFragment = InfoItemTextFragment.create(rs.getString(R.string.Exterior_color), exteriorColor, 0,
                InfoItemTextFragment.InfoItemKind._none_);
        addToScroll(exteriorColorFragment);
        exteriorColorOemFragment = InfoItemTextFragment.create(rs.getString(R.string.Exterior_color_oem), exteriorColorOEM, 0,
                InfoItemTextFragment.InfoItemKind._none_);
        addToScroll(exteriorColorOemFragment);

        interiorColorFragment = InfoItemTextFragment.create(rs.getString(R.string.Interior_color), interiorColor, 0,
                InfoItemTextFragment.InfoItemKind._none_);
        addToScroll(interiorColorFragment);
        interiorColorOemFragment = InfoItemTextFragment.create(rs.getString(R.string.Interior_color_oem), interiorColorOEM, 0,
                InfoItemTextFragment.InfoItemKind._none_);
        addToScroll(interiorColorOemFragment);

        licensePlateFragment = InfoItemTextFragment.create(rs.getString(R.string.Licence_plate),
                licensePlate, 0,InfoItemTextFragment.InfoItemKind._none_);
        addToScroll(licensePlateFragment);
        licensePlateExpirationFragment = InfoItemTextFragment.create(rs.getString(R.string.Licence_plate_expiration),
                licensePlateExpiration, 0,InfoItemTextFragment.InfoItemKind._none_);
        addToScroll(licensePlateExpirationFragment);
        licensePlateIssuedByFragment = InfoItemTextFragment.create(rs.getString(R.string.Licence_plate_issued_by),
                licensePlateIssuedBy, 0,InfoItemTextFragment.InfoItemKind._none_);
        addToScroll(licensePlateIssuedByFragment);

        // Both sections need the vehicle's id and attachments, so they are built only when a
        // vehicle exists and the session is not a customer's. Otherwise the four fields stay null,
        // and no header reports those sections.
        if (!UserSession.getInstance(this).isCustomer() && vehicleIdentity != null) {
            divider = DividerFragment.newInstance(R.dimen.view_size_10_dip);
            commitFragment(scrollLayout.getId(), divider, null);

            attachmentsFragment = AttachmentsFragment.newInstance(vehicleIdentity.getId(),
                    AttachmentsFragment.AttachmentType.eIdentity, vehicleIdentity.getAttachments());
            attachmentsHeader = SelectableHeaderFragment.newInstance(rs.getString(R.string.Attachments),
                    false, Section.eAttachments.ordinal());
            addToScroll(attachmentsHeader);
            addToScroll(attachmentsFragment);

            divider = DividerFragment.newInstance(R.dimen.view_size_10_dip);
            commitFragment(scrollLayout.getId(), divider, null);

            commentsFragment = CommentsFragment.newInstance(
                    vehicleIdentity.getId(), orgId, CommentsFragment.CommentType.eIdentityComment);
            // Unlike the attachments and details headers, this one is created with true as its
            // second argument.
            commentsHeader = SelectableHeaderFragment.newInstance(rs.getString(R.string.Comments),
                    true, Section.eComments.ordinal());
            addToScroll(commentsHeader);
            addToScroll(commentsFragment);
        }

        bottomLayout.removeAllViews();
    }

    /**
     * Nothing to load; all values come from the intent.
     */
    @Override
    public void loadData() {

    }

    @Override
    public void refreshViews() {
        // Works as a back action. The transition override follows onBackPressed so that the slide
        // animation is used for this exit.
        super.onBackPressed();
        overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);
    }

    @Override
    public void onSelectionChanged(int position, boolean selected) {
        final FragmentManager fm = getSupportFragmentManager();
        // Show/hide calls go into a single transaction committed at the end. A position outside
        // 0–2 throws on the values() lookup before the commit.
        FragmentTransaction ft = fm.beginTransaction();

        // a selected section brings its fragments back, an unselected one takes them out
        Section section = Section.values()[position];
        switch (section) {

            case eDetails:
                if (selected) {
                    // A new detail row must be added both to this show list and to the hide list
                    // below, or it will not follow the header.
                    ft.show(vinFragment);
                    ft.show(externalIdFragment);
                    ft.show(vehicleTypeFragment);
                    ft.show(marketFragment);
                    ft.show(exteriorColorFragment);
                    ft.show(exteriorColorOemFragment);
                    ft.show(fuelTypeFragment);
                    ft.show(interiorColorFragment);
                    ft.show(interiorColorOemFragment);
                    ft.show(licensePlateFragment);
                    ft.show(licensePlateExpirationFragment);
                    ft.show(licensePlateIssuedByFragment);
                    ft.show(bodyTypeFragment);
                    ft.show(transmissionFragment);
                    ft.show(trimFragment);
                }
                else {
                    ft.hide(vinFragment);
                    ft.hide(externalIdFragment);
                    ft.hide(vehicleTypeFragment);
                    ft.hide(marketFragment);
                    ft.hide(exteriorColorFragment);
                    ft.hide(exteriorColorOemFragment);
                    ft.hide(fuelTypeFragment);
                    ft.hide(interiorColorFragment);
                    ft.hide(interiorColorOemFragment);
                    ft.hide(licensePlateFragment);
                    ft.hide(licensePlateExpirationFragment);
                    ft.hide(licensePlateIssuedByFragment);
                    ft.hide(bodyTypeFragment);
                    ft.hide(transmissionFragment);
                    ft.hide(trimFragment);
                }
                break;

            case eAttachments:
                if (selected) {
                    // attachmentsFragment is set whenever this case can be reached, because its
                    // header is added only when the fragment was built.
                    ft.show(attachmentsFragment);
                } else {
                    ft.hide(attachmentsFragment);
                }
                break;

            case eComments:
                if (selected) {
                    ft.show(commentsFragment);
                    // Called after the show is queued, before the commit at the end.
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

    /**
     * Only delegates to the base class; this screen registers no broadcast receiver.
     */
    @Override
    public void onResumeFragments() {
        super.onResumeFragments();
    }
}
