/*
 * Turns a chip tap into navigation: the checked chip is unchecked at once, its tag is read as an
 * organization id, and the job detail screen is opened with that id through the adapter's
 * activity.
 */
package app.ui;

import android.content.Intent;
import android.os.Bundle;

import app.fleet.ui.BaseTtActivity;

import com.talvolia.activities.JobDetailActivity;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;

import org.aaafoundation.fleet.R;

public class ChipCheckListener implements ChipGroup.OnCheckedChangeListener {

    private final JobListAdapter owner;

    public ChipCheckListener(JobListAdapter adapter) {
        owner = adapter;
    }

    @Override
    public void onCheckedChanged(ChipGroup group, int checkedId) {
        Chip chip = (Chip) group.findViewById(checkedId);
        if (chip != null && chip.isChecked()) {
            // immediately uncheck the chip
            chip.setChecked(false);
            // chip tag is the org id
            Integer orgId = (Integer) chip.getTag();
            // A chip without an Integer tag, or a missing activity below, ends the tap with no
            // navigation.
            if (orgId == null) return;
            // retrieve the activity
            BaseTtActivity activity = owner.activityRef.get();
            if (activity == null) return;
            // open job detail activity
            Intent jobActivityIntent = new Intent(activity, JobDetailActivity.class);
            Bundle jobIdBundle = new Bundle();
            jobIdBundle.putInt("KeyOrgId", orgId);
            jobActivityIntent.putExtras(jobIdBundle);
            activity.startActivity(jobActivityIntent);
            activity.overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
        }
    }

}
