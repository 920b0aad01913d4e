/*
 * Drives the data-collector screen from launch to a finished, labelled recording. A meta-data
 * switch set before launch makes a returning user land on CollectorActivity, whose toggle starts
 * and then stops a manual recording that is checked through ActivityManager's drive query. pick
 * and a count dialog then set the label choices, and the test checks both the engine's rate and
 * label and the text the screen shows. Order matters: the drive id is read right after the first
 * toggle, and each popup or dialog is read as the latest one shown, so a settle comes before it.
 */
package org.aaafoundation.fleet;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.PopupMenu;

import androidx.appcompat.app.AlertDialog;

import com.mivaren.context.ActivityManager;
import com.mivaren.context.ActivityRate;
import com.mivaren.context.Drive;
import com.mivaren.context.QueryHandler;
import com.talvolia.activities.CollectorActivity;

import java.util.UUID;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 60: the labelled activity recorder, shown when the app is built as a data collector. */
public class CollectorJobsTest extends HostTestBase {
    @Test
    public void recorderRecordsDeletesAndLabelsActivity() {
        // Set before launch, so the started app finds the collector switch on.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData
                .putBoolean("app.datacollector.enable", true);
        returningUser();
        screens.launch();
        CollectorActivity collector = until(CollectorActivity.class);
        screens.settle(1000);

        // The first click starts a recording; its id, taken from the screen at once, must be the
        // id of the first active manual drive.
        collector.activityToggle.toggleButton.performClick();
        UUID recorded = collector.currentDriveId;
        assertEquals(recorded, ActivityManager.ActiveManualDrives().get(0).Id());
        collector.activityToggle.toggleButton.performClick();
        screens.settle(200);
        // The stop click opens an alert dialog, and the negative answer still ends the drive, as
        // the empty active list and the stored tag below show.
        button(DialogInterface.BUTTON_NEGATIVE);
        screens.settle(500);
        assertTrue(ActivityManager.ActiveManualDrives().isEmpty());
        final Drive[] drive = new Drive[1];
        // The query answers through the handler; the one-slot array lets the anonymous class hand
        // the drive out, and the settle gives the answer time to arrive before it is read.
        ActivityManager.GetDrive(recorded, new QueryHandler<Drive>() {
            public void Result(Drive d) {
                drive[0] = d;
            }

            public void OnFail(int code, String message) {
                throw new AssertionError(message);
            }
        });
        screens.settle(200);
        assertEquals("WATER", drive[0].ContextTag());

        // Each field is found by the value it shows before the change, and items are zero-based:
        // item 2 of the rate menu gives High, item 3 of the movement menu Driving, and item 1 of
        // the position menu Pocket, as the final text check shows.
        pick("Low", 2);
        pick("Walking", 3);
        pick("Hand", 1);
        click("1");
        screens.settle(200);
        AlertDialog count = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) find(count.getWindow().getDecorView(), "1")).setText("3");
        count.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        screens.settle(1000);
        assertEquals(ActivityRate.HIGH, ActivityManager.GetActivityRate());
        assertEquals("drive.pocket.3", ActivityManager.GetActivityLabel());
        assertTrue(screens.text(), screens.text().contains("Sampling rate\nHigh\nMovement type\nDriving\nDevice position\nPocket\nCount\n3\n"));
    }

    /**
     * Clicks the row with this text, waits for its popup, then calls the popup's listener directly
     * with the item at this zero-based position, as a tap on that item would.
     */
    private void pick(String field, int item) {
        click(field);
        screens.settle(200);
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(item));
    }
}
