/*
 * Builds a label of the form movementCode.positionCode.count from the collector screen's three
 * fields and passes it to ActivityManager.SetActivityLabel. Each text label becomes a code by
 * finding its index in a comma-separated names resource and taking the entry at the same index in
 * the matching values resource.
 */
package app.fleet.ui;

import android.util.Log;

import com.talvolia.activities.CollectorActivity;
import com.mivaren.context.ActivityManager;

import org.aaafoundation.fleet.R;

public class CollectorLabelUpdater implements Runnable
{
    public final CollectorActivity activity;

    public CollectorLabelUpdater(CollectorActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void run()
    {
        StringBuilder sb = new StringBuilder();

        // find the movement code based on the name/label
        String mm = activity.movementField.getBodyText();
        String[] mnames = activity.getString(R.string.MovementTypeNames).split(",");
        String[] mvalues = activity.getString(R.string.MovementTypeValues).split(",");
        // A label that matches no name falls back to the first value; names and values are paired
        // by index, so both resources must list entries in the same order.
        String mcode = mvalues[0]; // default
        for(int ix = 0; ix < mnames.length; ++ix) {
            if (mnames[ix].equals(mm)) {
                mcode = mvalues[ix];
                break;
            }
        }
        sb.append(mcode).append(".");

        // find the device position code based on the name/label
        String dp = activity.positionField.getBodyText();
        String[] pnames = activity.getString(R.string.DevicePositionNames).split(",");
        String[] pvalues = activity.getString(R.string.DevicePositionValues).split(",");
        String pcode = pvalues[0];
        for(int ix = 0; ix < pnames.length; ++ix) {
            if (pnames[ix].equals(dp)) {
                pcode = pvalues[ix];
                break;
            }
        }
        sb.append(pcode).append(".");

        // now count
        sb.append(activity.countField.getBodyText());

        // For example, with the second movement name, an unmatched position and count 5, the label
        // is the second movement value, the first position value and 5, joined by dots.
        String label = sb.toString();
        Log.d("CollectorActivity", "label: " + label);
        ActivityManager.SetActivityLabel(label);
    }
}
