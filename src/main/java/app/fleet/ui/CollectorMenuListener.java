/*
 * Applies a movement-type choice from a popup menu to the collector screen: the clicked item id
 * indexes the label array, the label goes into the movement field, and the activity's delayed task
 * is posted.
 */
package app.fleet.ui;

import android.view.MenuItem;
import android.widget.PopupMenu;

import com.talvolia.activities.CollectorActivity;

public class CollectorMenuListener implements PopupMenu.OnMenuItemClickListener
{
    public final CollectorActivity activity;
    public final String[] items;

    public CollectorMenuListener(CollectorActivity activity, String[] list)
    {
        this.activity = activity;
        this.items = list;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item)
    {
        // which item has been selected
        int id = item.getItemId();
        // The item id is used directly as an index, so menu ids must fall within the array's
        // range.
        String sel = items[id];
        activity.movementField.updateText(sel);
        CollectorActivity.postDelayedTask(activity);
        return true;
    }

}
