/*
 * Lets the user pick or add a vehicle for one job in one organization. The ids from the launching
 * intent go to an AddVehicleToJobFragment placed below a prompt subheader in the middle area.
 * Selecting a vehicle, or a refresh, goes back with the slide-out transition.
 */
package com.talvolia.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import app.fleet.ui.BaseTtActivity;
import app.service.ServiceFactory;
import app.ui.AddVehicleToJobFragment;
import app.ui.HeaderFragment;
import app.ui.SubHeaderFragment;

import com.talvolia.datamodel.BWVehicleIdentity;

import org.aaafoundation.fleet.R;

public class AddVehicleToJobActivity extends BaseTtActivity implements AddVehicleToJobFragment.OnVehicleSelectedListener{

    public int orgId;
    public int jobId;

    @Override
    public void initWithServices(ServiceFactory serviceFactory) {
        //recuperation des données depuis l'intent
        Intent intent = getIntent();

        // Both extras default to -1 when absent, and that -1 is passed on to the fragment
        // unchanged.
        orgId = intent.getIntExtra("KEY_ORG_ID", -1);
        jobId = intent.getIntExtra("KEY_JOB_ID", -1);
        topLayout.removeAllViews();
        HeaderFragment header = HeaderFragment.newInstanceWithBackButton(getString(R.string.Add_vehicle), true);
        addToHeader(header);

        middleLayout.removeAllViews();
        SubHeaderFragment subHeader = SubHeaderFragment.newTextInstance(getString(R.string.ChooseOrAddVehicle));
        commitFragment(middleLayout.getId(), subHeader, null);

        int orgId = this.orgId;
        int jobId = this.jobId;
        // The ids go into the fragment arguments under keyOrgId and keyJobId, not under the
        // intent's KEY_ORG_ID and KEY_JOB_ID names.
        Bundle args = new Bundle();
        Fragment fragment = new AddVehicleToJobFragment();
        args.putInt("keyOrgId", orgId);
        args.putInt("keyJobId", jobId);
        fragment.setArguments(args);
        commitFragment(middleLayout.getId(), fragment, null);
    }

    @Override
    public void loadData() {

    }

    @Override
    public void refreshViews() {
        onBackPressed();
    }

    @Override
    public void onVehicleSelected(BWVehicleIdentity vehicleIdentity) {
        // The chosen vehicle identity is not read here; selection only closes the screen.
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);
    }
}
