/*
 * Hosts a child SupportMapFragment that shows a route and a marked location, both read from the
 * arguments as parcels. initViews initializes the maps library and hands the data to a
 * MapReadyCallback through getMapAsync.
 */
package app.loma;

import android.view.View;

import app.service.ServiceFactory;
import app.ui.BaseFragment;

import com.google.android.gms.maps.SupportMapFragment;
import com.mivaren.context.Location;

import org.aaafoundation.fleet.R;

public class LomaMapFragment extends BaseFragment {

    public LomaMapFragment() {
    }

    @Override
    public void initViews(ServiceFactory sf, View v) {
        LocationListParcel locationListParcel =  getArguments().getParcelable("keyLomaList");
        LocationParcel locationParcel =  getArguments().getParcelable("keyMarkerLocation");
        LocationList locationList = locationListParcel.value;
        Location markerLocation = locationParcel.value;

        // Initialization comes before getMapAsync so that the BitmapDescriptorFactory icons used
        // later can be created.
        com.google.android.gms.maps.MapsInitializer.initialize(getActivity());

        final SupportMapFragment fragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.loma_view_map);

        fragment.getMapAsync(new MapReadyCallback(this, locationList, markerLocation, fragment));
    }

    @Override
    public int getLayoutId() {
        return R.layout.loma_fragment_banner_map;
    }
}
