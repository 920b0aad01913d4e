/*
 * Handles broadcasts that carry the id of a tapped field on a CollectorActivity and opens the
 * matching editor. Ids 1 to 3 open popup menus for rate, movement type and device position, and id
 * 4 opens a number dialog for the count. Each popup's item ids are positions in its option list,
 * and the listener attached to the popup turns the chosen id back into a value and applies it to
 * the activity.
 */
package app.fleet.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.PopupMenu;

import app.core.Dialogs;

import com.talvolia.activities.CollectorActivity;

import org.aaafoundation.fleet.R;

public class CollectorMenuReceiver extends BroadcastReceiver {

    public final CollectorActivity collector;

    public CollectorMenuReceiver(CollectorActivity collector) {
        this.collector = collector;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null)
            return;

        // A missing extra reads as 0, which matches no branch, so nothing opens.
        int clickId = intent.getExtras().getInt("InfoItemTextFragmentExtraClickId");

        if (clickId == 2) {
            // Movement
            PopupMenu p = new PopupMenu(collector, collector.movementField.getView());

            // The options come from one comma-separated string resource. Item id i is temp[i], and
            // the same array is handed to the listener so it can map a choice back to its name.
            String[] temp = collector.getString(R.string.MovementTypeNames).split(",");

            // Add to popup menu.
            for (int i = 0; i < temp.length; i++) {
                p.getMenu().add(0, i, 0, temp[i]); // (groupId, itemId, order, title)
            }

            p.setOnMenuItemClickListener(new CollectorMenuListener(collector, temp));

            p.show();
        } else if (clickId == 3) {
            // Device position
            PopupMenu p = new PopupMenu(collector, collector.positionField.getView());

            String[] temp = collector.getString(R.string.DevicePositionNames).split(",");

            // Add to popup menu.
            for (int i = 0; i < temp.length; i++) {
                p.getMenu().add(0, i, 0, temp[i]); // (groupId, itemId, order, title)
            }

            p.setOnMenuItemClickListener(new CollectorDeviceMenuListener(collector, temp));

            p.show();
        } else if (clickId == 4) {
            // Count of items
            int count = 1;
            try {
                count = Integer.parseInt(collector.countField.getBodyText());
            } catch (NumberFormatException e) {
                // Keep the default count when the text is not a number.
            }
            // The dialog starts at the parsed count (text "3" gives 3, empty text gives 1), and
            // the answer goes to CollectorValueListener.
            Dialogs.showIntInputDialog(collector, collector.getString(R.string.MovementCount),
                    count, new CollectorValueListener(collector));
        } else if (clickId == 1) {
            // Draw Rate here.
            PopupMenu popup = new PopupMenu(collector, collector.rateField.getView());

            // Ids 0, 1 and 2 are the low, medium and high cases RateMenuItemClickListener switches
            // on.
            popup.getMenu().add(0, 0, 0, collector.getString(R.string.RateLow));
            popup.getMenu().add(0, 1, 0, collector.getString(R.string.RateMedium));
            popup.getMenu().add(0, 2, 0, collector.getString(R.string.RateHigh));
            popup.setOnMenuItemClickListener(new RateMenuItemClickListener(collector));
            popup.show();
        }
    }

}
