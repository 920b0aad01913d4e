/*
 * Applies a rate chosen from the popup built in CollectorMenuReceiver. Ids 0, 1 and 2 set both the
 * rate field's text and the ActivityManager rate to low, medium and high.
 */
package app.fleet.ui;

import android.view.MenuItem;
import android.widget.PopupMenu;

import com.talvolia.activities.CollectorActivity;
import com.mivaren.context.ActivityManager;
import com.mivaren.context.ActivityRate;

import org.aaafoundation.fleet.R;

public class RateMenuItemClickListener implements PopupMenu.OnMenuItemClickListener {

    public final CollectorActivity collector;

    public RateMenuItemClickListener(CollectorActivity collector) {
        this.collector = collector;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {

        String result = "";
        // Any other id changes nothing, yet the method still returns true, which tells PopupMenu
        // the click was handled.
        switch (item.getItemId()) {
            case 0:
                result = collector.getString(R.string.RateLow);
                collector.rateField.updateText(collector.getString(R.string.RateLow));
                ActivityManager.SetActivityRate(ActivityRate.LOW);
                break;
            case 1:
                result = collector.getString(R.string.RateMedium);
                collector.rateField.updateText(collector.getString(R.string.RateMedium));
                ActivityManager.SetActivityRate(ActivityRate.MEDIUM);
                break;
            case 2:
                result = collector.getString(R.string.RateHigh);
                collector.rateField.updateText(collector.getString(R.string.RateHigh));
                ActivityManager.SetActivityRate(ActivityRate.HIGH);
                break;
        }

        return true;
    }
}
