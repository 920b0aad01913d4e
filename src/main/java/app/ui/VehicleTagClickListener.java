/*
 * Handles a click on a vehicle list row by opening IdentityVehicleActivity for that row's vehicle.
 * The vehicle identity goes in as a parcel together with its org id, and the screen opens with a
 * slide transition.
 */
package app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import app.datamodel.parcel.VehicleIdentityParcel;

import com.talvolia.activities.IdentityVehicleActivity;
import com.talvolia.datamodel.BWVehicleIdentity;

import org.aaafoundation.fleet.R;

public class VehicleTagClickListener implements View.OnClickListener {

    public final VehicleListAdapter adapter;
    public final View view;

    public VehicleTagClickListener(VehicleListAdapter adapter, View view) {
        this.adapter = adapter;
        this.view = view;
    }

    @Override
    public void onClick(View view) {
        // The holder comes from the tag of the view stored at construction, not from the clicked
        // view, so the vehicle is whatever that row holds at click time.
        VehicleListAdapter.ViewHolder holder = (VehicleListAdapter.ViewHolder)this.view.getTag();
        BWVehicleIdentity vehicle = holder.vehicle;

        Intent intent = new Intent(adapter.getContext(), IdentityVehicleActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("KeyVehicleIdentity", new VehicleIdentityParcel(vehicle));
        bundle.putInt("KeyOrgId", vehicle.getOrgId());
        intent.putExtras(bundle);
        adapter.activity.startActivity(intent);
        adapter.activity.overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
    }
}
