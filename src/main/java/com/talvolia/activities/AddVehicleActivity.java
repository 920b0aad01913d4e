/*
 * For each organization whose client config enables VIN scanning, lists a VIN entry field and that
 * organization's vehicle list. When a vehicle is registered, it refreshes the matching list.
 * initWithServices builds the sections and stores each list fragment by organization id in
 * fragmentsByOrg. onVehicleRegistered, the VinEditorFragment.VehicleRegistrationListener callback,
 * looks the list up there. Going back plays a slide-out transition, and refreshViews simply goes
 * back.
 */
package com.talvolia.activities;

import android.os.Bundle;
import android.util.SparseArray;

import androidx.fragment.app.Fragment;

import app.fleet.ui.BaseTtActivity;
import app.datamodel.parcel.OrganizationParcel;
import app.service.OrganizationService;
import app.service.ServiceFactory;
import app.service.SessionManager;
import app.ui.HeaderFragment;
import app.ui.SubHeaderFragment;
import app.ui.VehiclesListFragment;
import app.ui.VinEditorFragment;

import com.talvolia.datamodel.BWClientConfig;
import com.talvolia.datamodel.BWOrganization;
import com.talvolia.datamodel.BWVehicleIdentity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.aaafoundation.fleet.R;

public class AddVehicleActivity extends BaseTtActivity implements VinEditorFragment.VehicleRegistrationListener{
    /**
     * Maps organization id to its list fragment. Weak references do not keep the fragments alive,
     * which is why the lookup checks for null.
     */
    public SparseArray<WeakReference<VehiclesListFragment>> fragmentsByOrg = new SparseArray<>();

    @Override
    public void initWithServices(ServiceFactory serviceFactory) {
        // The casts assume getService returns these types for these ids; a different type throws a
        // ClassCastException.
        OrganizationService organizationService = (OrganizationService) serviceFactory.getService(2);
        SessionManager sessionManager           = (SessionManager) serviceFactory.getService(23);

        topLayout.removeAllViews();
        HeaderFragment header = HeaderFragment.newInstanceWithBackButton(getString(R.string.Add_vehicle), true);
        addToHeader(header);

        scrollLayout.removeAllViews();
        ArrayList<BWOrganization> organizations = organizationService.getOrganizations();
        for(BWOrganization org: organizations){
            int orgId = org.getId();
            BWClientConfig clientConfig = sessionManager.getClientConfig();
            // A null client config hides every organization, leaving only the blank closing
            // subheader.
            boolean showScan = clientConfig != null && clientConfig.showVinScan(orgId);
            if(showScan){
                /**
                 * Le SubHeader
                 */
                SubHeaderFragment subHeader = SubHeaderFragment.newTextInstance(org.getName());
                commitFragment(scrollLayout.getId(), subHeader, null);

                /**
                 * Le champ de saisie du VIN
                 */
                Fragment fragment = new VinEditorFragment();
                Bundle args = new Bundle();
                // The editor and the list each get their own OrganizationParcel for the same
                // organization under keyOrg.
                args.putParcelable("keyOrg", new OrganizationParcel(org));
                fragment.setArguments(args);
                commitFragment(scrollLayout.getId(), fragment, null);

                /**
                 * Liste des véhicules
                 */
                fragment = new VehiclesListFragment();
                args = new Bundle();
                args.putParcelable("keyOrg", new OrganizationParcel(org));
                fragment.setArguments(args);
                // Keyed by org id; append with an id already present replaces the earlier entry.
                fragmentsByOrg.append(org.getId(), new WeakReference(fragment));
                /**
                 * On ajoute le fragment
                 */
                commitFragment(scrollLayout.getId(), fragment, null);
            }
        }

        // A subheader with empty text closes the screen after the last organization section.
        SubHeaderFragment subHeader = SubHeaderFragment.newTextInstance("");
        commitFragment(scrollLayout.getId(), subHeader, null);
    }

    @Override
    public void loadData() {

    }

    @Override
    public void refreshViews() {
        onBackPressed();
    }

    @Override
    public void onVehicleRegistered(BWOrganization organization, BWVehicleIdentity identity) {
        organization.getId();
        WeakReference<VehiclesListFragment> fragmentRef = fragmentsByOrg.get(organization.getId());
        // A null result means the list fragment has been collected, and the refresh is skipped.
        VehiclesListFragment fragment = fragmentRef.get();
        if(fragment != null)
            fragment.refreshVehicles();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        this.overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);
    }
}
