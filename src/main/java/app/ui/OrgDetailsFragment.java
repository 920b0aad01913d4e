/*
 * Shows one organization's name and contact details, makes the phone number and email tappable,
 * and offers a leave button. The organization comes from the fragment arguments. The leave button
 * reports it to the hosting activity when that activity implements OrganizationListener. The
 * button starts hidden and becomes visible only once an organization is loaded and the client
 * config does not rule out leaving it.
 */
package app.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.util.Linkify;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.core.OrganizationListener;
import app.core.TypefaceCache;
import app.datamodel.parcel.OrganizationParcel;
import app.datamodel.parcel.ParcelWrapper;
import app.service.ServiceFactory;
import app.service.ThemeManager;

import com.talvolia.datamodel.BWClientConfig;
import com.talvolia.datamodel.BWOrganization;

import org.aaafoundation.fleet.R;

public class OrgDetailsFragment extends BaseFragment {

    public BWOrganization organization;

    /**
     * Set in onAttach. It stays null when the host context does not implement
     * OrganizationListener, and leave clicks then do nothing.
     */
    public OrganizationListener listener = null;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_org_details;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            this.listener = (OrganizationListener) context;
        } catch (ClassCastException cce){
            listener = null;
        }
    }

    @Override
    public void initViews(ServiceFactory serviceFactory, View v) {
        ThemeManager tm = getThemeManager();
        Typeface regularTypeface = TypefaceCache.loadTypeface(getActivity(), "fonts/Lato-Regular.ttf");
        Typeface boldTypeface = TypefaceCache.loadTypeface(getActivity(), "fonts/Lato-Bold.ttf");
        ((TextView)v.findViewById(R.id.organization_title)).setTypeface(regularTypeface);
        ((TextView)v.findViewById(R.id.contact_name_title)).setTypeface(regularTypeface);
        ((TextView)v.findViewById(R.id.contact_phone_title)).setTypeface(regularTypeface);
        ((TextView)v.findViewById(R.id.contact_email_title)).setTypeface(regularTypeface);
        Button leaveButton = v.findViewById(R.id.leave_button);
        leaveButton.setTypeface(regularTypeface);
        tm.styleButtonForTheme(leaveButton);
        leaveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Guards against a missing organization and against a host that is not an
                // OrganizationListener.
                if (organization != null && listener != null) {
                    listener.onOrganizationSelected(organization);
                }
            }
        });
        // Hidden until the config check at the end of this method decides otherwise. If no
        // organization is found, it stays hidden.
        leaveButton.setVisibility(View.GONE);

        final Bundle args = getArguments();
        if (args != null) {
            // The organization arrives wrapped in an OrganizationParcel under keyOrg, and its
            // value field holds the BWOrganization.
            ParcelWrapper orgParcel = (OrganizationParcel) args.getParcelable("keyOrg");
            if (orgParcel != null) organization = (BWOrganization) orgParcel.value;
        }
        // Without an organization, the detail views keep their layout contents and only the title
        // labels are styled.
        if (organization == null) return;

        TextView organizationView = (TextView) v.findViewById(R.id.organization);
        organizationView.setTypeface(boldTypeface);
        organizationView.setText(app.util.AppUtils.firstNonEmpty(organization.getName(), ""));

        TextView contactNameView = (TextView) v.findViewById(R.id.contact_name);
        contactNameView.setTypeface(regularTypeface);
        contactNameView.setText(app.util.AppUtils.firstNonEmpty(organization.getContactName(), ""));

        TextView contactPhoneView = (TextView) v.findViewById(R.id.contact_phone);
        contactPhoneView.setTypeface(regularTypeface);
        contactPhoneView.setText(app.util.AppUtils.firstNonEmpty(organization.getContactPhone(), ""));
        // Text matching the platform phone pattern becomes a tel: link, using Linkify's standard
        // phone match and transform filters.
        Linkify.addLinks(contactPhoneView, Patterns.PHONE, "tel:", Linkify.sPhoneNumberMatchFilter,
                Linkify.sPhoneNumberTransformFilter);

        TextView contactEmailView = (TextView) v.findViewById(R.id.contact_email);
        contactEmailView.setTypeface(regularTypeface);
        contactEmailView.setText(app.util.AppUtils.firstNonEmpty(organization.getContactEmail(), ""));
        contactEmailView.setLinksClickable(true);
        contactEmailView.setAutoLinkMask(Linkify.EMAIL_ADDRESSES);

        int orgId = organization.getId();
        BWClientConfig config = getTeamManager().getClientConfig();
        // Only a present config can hide the button. A null config shows it; with a config, the
        // button is shown when showLeaveFleet returns true for this organization's id.
        boolean hideButton = config != null && !config.showLeaveFleet(orgId);
        leaveButton.setVisibility(hideButton ? View.GONE : View.VISIBLE);
    }
}
