/*
 * Fills FleetsActivity's scroll layout with the organizations loaded by FleetLoadTask. A null or
 * empty list yields a single placeholder card showing the no_part_of_fleet_msg text. Otherwise
 * each organization gets an OrgDetailsFragment followed by a background SubHeaderFragment,
 * committed in list order.
 */
package app.fleet.ui;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import app.datamodel.parcel.OrganizationParcel;
import app.ui.OrgDetailsFragment;
import app.ui.SubHeaderFragment;
import app.ui.TripCardPlaceholderFragment;

import com.talvolia.activities.FleetsActivity;
import com.talvolia.datamodel.BWOrganization;

import java.util.List;

import org.aaafoundation.fleet.R;

public class FleetListRunnable implements Runnable {
    public final FleetsActivity.FleetLoadTask owner;
    public final List organizations;

    public FleetListRunnable(FleetsActivity.FleetLoadTask owner, List organizations) {
        this.owner = owner;
        this.organizations = organizations;
    }

    @Override
    public void run() {
        String label = null;
        // A null list and an empty list take the same placeholder path.
        if (this.organizations == null || this.organizations.isEmpty()) {
            label = this.owner.activity.getResources().getString(R.string.no_part_of_fleet_msg);
            Fragment f = new TripCardPlaceholderFragment();
            Bundle b = new Bundle();
            b.putString("keyLineOneText", label);
            f.setArguments(b);
            this.owner.activity.commitFragment(this.owner.activity.scrollLayout.getId(), f, null);
            return;
        }
        List<BWOrganization> orgs = this.organizations;
        int size = orgs.size();
        int i = 0;
        while (true) {
            if (i >= size) {
                return;
            }
            BWOrganization org = orgs.get(i);
            Fragment f1 = new OrgDetailsFragment();
            Bundle b2 = new Bundle();
            // A null entry still gets a details fragment, just without a keyOrg argument.
            if (org != null) {
                b2.putParcelable("keyOrg", new OrganizationParcel(org));
            }
            f1.setArguments(b2);
            this.owner.activity.commitFragment(this.owner.activity.scrollLayout.getId(), f1, null);
            // A subheader follows every organization, so with 2 organizations the layout receives
            // details, subheader, details, subheader.
            SubHeaderFragment f2 = SubHeaderFragment.newBackgroundInstance(false);
            this.owner.activity.commitFragment(this.owner.activity.scrollLayout.getId(), f2, null);
            i++;
        }
    }
}
