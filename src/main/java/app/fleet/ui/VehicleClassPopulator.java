/*
 * Runnable that rebuilds VehicleClassActivity's class list from a Pair holding a list of
 * BWVehicleClass and the current BWVehicle. It clears the container and records the vehicle's
 * class type as selected. It then commits one VehicleClassFragment per class, each preceded by a
 * 16dip divider, plus one divider after the last, and keeps weak references to the class fragments
 * in activity.vehicleClassViews.
 */
package app.fleet.ui;

import android.os.Bundle;
import android.util.Pair;

import androidx.fragment.app.Fragment;

import app.ui.DividerFragment;
import app.ui.VehicleClassFragment;

import com.talvolia.activities.VehicleClassActivity;
import com.talvolia.datamodel.BWVehicle;
import com.talvolia.datamodel.BWVehicleClass;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.aaafoundation.fleet.R;

public class VehicleClassPopulator implements Runnable {
  public final VehicleClassActivity.VehicleClassLoadTask owner;
  public final Pair data;

  public VehicleClassPopulator(VehicleClassActivity.VehicleClassLoadTask owner, Pair data) {
    this.owner = owner;
    this.data = data;
  }

  @Override
  public void run() {
    VehicleClassActivity activity = owner.activity;
    Pair data = this.data;
    // The container is cleared even when either element of the pair is null, which leaves the list
    // empty.
    activity.container.removeAllViews();
    List vehicleClasses = (List) data.first;
    BWVehicle vehicle = (BWVehicle) data.second;
    if (vehicleClasses != null && vehicle != null) {
      activity.selectedType = vehicle.getBwVehicleClass().getType();
      ArrayList vehicleClassViews = new ArrayList();
      Iterator itr = vehicleClasses.iterator();
      // The activity's list is replaced before filling, so references to earlier fragments are
      // dropped.
      activity.vehicleClassViews = vehicleClassViews;
      while (itr.hasNext()) {
        Object vehicleClassObj = itr.next();
        BWVehicleClass vehicleClass = (BWVehicleClass) vehicleClassObj;
        DividerFragment div = DividerFragment.newInstance(R.dimen.view_size_16_dip);
        // Every commit goes through commitFragment, so while the activity is paused these
        // fragments are not added, and pendingCommit makes initWithServices run again on resume.
        activity.commitFragment(activity.container.getId(), (Fragment) div, null);
        BWVehicleClass.Type type = vehicleClass.getType();
        String weight = vehicleClass.getWeightString(activity);
        // Every class whose type equals the vehicle's type is marked selected, so duplicate types
        // in the list would mark several entries.
        boolean selected = activity.selectedType == vehicleClass.getType();
        VehicleClassFragment nf = new VehicleClassFragment();
        Bundle extras = new Bundle();
        // The type is passed as its enum ordinal, so reordering BWVehicleClass.Type changes what
        // the receiving fragment reads.
        extras.putInt("KeyType", type.ordinal());
        extras.putString("KeySubtitle", weight);
        extras.putBoolean("KeySelected", selected);
        nf.setArguments(extras);
        vehicleClassViews.add(new WeakReference(nf));
        activity.commitFragment(activity.container.getId(), (Fragment) nf, null);
      }
      DividerFragment div = DividerFragment.newInstance(R.dimen.view_size_16_dip);
      activity.commitFragment(activity.container.getId(), (Fragment) div, null);
    }
  }
}
