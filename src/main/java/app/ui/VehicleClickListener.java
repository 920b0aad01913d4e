package app.ui;

import android.view.View;

import com.talvolia.datamodel.BWVehicleIdentity;

public class VehicleClickListener implements View.OnClickListener
{
    public final VehicleIdentityAdapter owner;
    public final View itemView;

    public VehicleClickListener(VehicleIdentityAdapter owner, View itemView)
    {
        this.owner = owner;
        this.itemView = itemView;
    }

    @Override
    public void onClick(View v)
    {
        // Clicks are ignored while the adapter has no context or no select listener.
        if (owner.getContext() == null || owner.selectListener == null) {
            return;
        }

        // The item view's tag must hold its ViewHolder, and selectListener must be an
        // AddVehicleToJobFragment, or the casts throw.
        VehicleIdentityAdapter.ViewHolder holder = (VehicleIdentityAdapter.ViewHolder)itemView.getTag();
        BWVehicleIdentity vehicle = holder.vehicle;
        ((AddVehicleToJobFragment) owner.selectListener).addVehicleToJob(vehicle);
    }
}
