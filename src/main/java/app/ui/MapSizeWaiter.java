package app.ui;

import android.os.RemoteException;
import android.view.View;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.RuntimeRemoteException;

/**
 * Map-ready callback that hands the map to TripCardAdapter once the map fragment's view has a
 * measured size.
 */
public class MapSizeWaiter implements c.e.a.c.i.d_2
{
    public final TripCardAdapter owner;
    public final SupportMapFragment mapFragment;

    public MapSizeWaiter(TripCardAdapter owner, SupportMapFragment mapFragment)
    {
        this.owner = owner;
        this.mapFragment = mapFragment;
    }

    @Override
    public void u(c.e.a.c.i.b_2 googleMap)
    {
        View view = mapFragment.getView();
        // A view with zero width or height has not been laid out yet. In that case the map is not
        // handed over and no refresh is scheduled.
        if (view == null || view.getWidth() <= 0 || view.getHeight() <= 0) {
            return;
        }

        c.e.a.c.i.f_2 settings = googleMap.e();
        try {
            settings.a.m0(false);
        } catch (RemoteException e) {
            // RemoteException is checked, so it is rethrown wrapped in the unchecked
            // RuntimeRemoteException.
            throw new RuntimeRemoteException(e);
        }

        googleMap.g(null);

        googleMap.i(false);

        TripCardAdapter owner = this.owner;
        owner.mMap = googleMap;
        owner.mPaddingStart = view.getWidth();
        owner.mPaddingEnd = view.getHeight();

        owner.scheduleRefresh();
    }
}
