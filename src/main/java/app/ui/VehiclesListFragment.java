/*
 * Lists up to five vehicles of one organization inside a plain LinearLayout. initViews reads the
 * organization from its parcel argument, sets up the views and a VehicleListAdapter, then calls
 * refreshVehicles. That method rebuilds the rows by asking the adapter for one view per vehicle
 * and adding each view to the container directly.
 */
package app.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.core.TypefaceCache;
import app.datamodel.parcel.OrganizationParcel;
import app.fleet.ui.BaseTtActivity;
import app.service.ServiceFactory;

import com.talvolia.datamodel.BWOrganization;
import com.talvolia.datamodel.BWVehicleIdentity;

import java.util.ArrayList;
import java.util.List;

import org.aaafoundation.fleet.R;

public class VehiclesListFragment extends BaseFragment {

    public static final String KEY_ORG = "keyOrg";

    private BWOrganization organization;

    private TextView emptyView;
    private LinearLayout vehiclesContainer;

    private VehicleListAdapter adapter;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public int getLayoutId() { return R.layout.fragment_vehicles_list; }

    @Override
    public void initViews(ServiceFactory serviceFactory, View rootView) {

        final Typeface boldTypeface = TypefaceCache.loadTypeface(this.getActivity(), "fonts/Lato-Bold.ttf");

        // get organization parcel
        final OrganizationParcel orgParcel = this.getArguments().getParcelable(KEY_ORG);
        // Without an organization argument the views and the adapter are never set up, so
        // refreshVehicles must not be called on this fragment.
        if (orgParcel == null) {
            return;
        } else {
            this.organization = orgParcel.value;
        }

        // ui elements
        this.emptyView = (TextView) rootView.findViewById(R.id.title_text_view);
        this.emptyView.setTypeface(boldTypeface);
        this.vehiclesContainer = (LinearLayout) rootView.findViewById(R.id.vehicles_list_view);

        // adapter
        this.adapter = new VehicleListAdapter(
                (BaseTtActivity) this.getActivity(),
                new ArrayList<BWVehicleIdentity>()
        );

        // refresh
        this.refreshVehicles();

    }

    /**
     * Can be called again to rebuild, because it clears both the container and the adapter before
     * adding rows.
     */
    public void refreshVehicles() {
        this.vehiclesContainer.removeAllViews();
        this.adapter.clear();
        // at most five vehicles of the organization, taken from the end of the list
        final List<BWVehicleIdentity> allVehicles = this.getAccountManager().identities;
        final int orgId = this.organization.getId();
        final List<BWVehicleIdentity> vehicles = new ArrayList<>();
        // Walking backwards from the end picks the last five matches in reverse order: with
        // matches at indices 0 to 6 it takes 6, 5, 4, 3 and 2, in that order.
        int index = allVehicles.size();
        while (--index >= 0) {
            BWVehicleIdentity vehicle = allVehicles.get(index);
            if (vehicle.getOrgId() != orgId) {
                continue;
            }
            vehicles.add(vehicle);
            if (vehicles.size() == 5) {
                break;
            }
        }
        this.adapter.addAll(vehicles);
        for (int i = 0; i < this.adapter.getCount(); i++) {
            // Passing null as the convert view asks the adapter for a new view for each row.
            View vehicleView = this.adapter.getView(i, null, this.vehiclesContainer);
            this.vehiclesContainer.addView(vehicleView);
        }
        // The title view is shown only when at least one vehicle was added.
        this.emptyView.setVisibility(this.adapter.getCount() > 0 ? View.VISIBLE : View.GONE);
    }

}
