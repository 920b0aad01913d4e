/*
 * Applies a device-position choice from a popup menu to the collector screen: the clicked item id
 * indexes the given label array, the label goes into the position field, and the activity's
 * delayed task is posted.
 */
package app.fleet.ui;

import android.view.MenuItem;
import android.widget.PopupMenu;

import com.talvolia.activities.CollectorActivity;

public class CollectorDeviceMenuListener implements PopupMenu.OnMenuItemClickListener
{
    public final CollectorActivity activity;
    public final String[] items;

    public CollectorDeviceMenuListener(CollectorActivity activity, String[] list)
    {
        this.activity = activity;
        this.items = list;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item)
    {
        // which item has been selected
        int id = item.getItemId();
        // Menu item ids must be valid indexes into items, starting at zero.
        String sel = items[id];
        activity.positionField.updateText(sel);
        CollectorActivity.postDelayedTask(activity);
        return true;
    }

}
