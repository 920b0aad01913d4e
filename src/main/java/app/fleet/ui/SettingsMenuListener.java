/*
 * Handles the debug popup menu of the settings screen. Each action writes a DBGNote entry through
 * Diag.d and confirms it with a long toast.
 */
package app.fleet.ui;

import android.view.MenuItem;
import android.widget.PopupMenu;
import android.widget.Toast;

import com.talvolia.activities.SettingsActivity;
import app.core.Dialogs;
import app.core.DialogStringCallback;
import com.mivaren.context.Diag;

import org.aaafoundation.fleet.R;

public class SettingsMenuListener implements PopupMenu.OnMenuItemClickListener {
    public final SettingsActivity activity;

    public SettingsMenuListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            // The three drive items share one action, using the item's own title as the note text.
            case R.id.item_stop_drive:
            case R.id.item_in_traffic:
            case R.id.item_start_drive: {
                Diag.d("DBGNote", item.getTitle().toString());
                Toast.makeText(activity, "Debug note sended", Toast.LENGTH_LONG).show();
            }
            break;
            case R.id.item_custom_log: {
                // The text dialog starts empty, and whatever text it returns is logged.
                Dialogs.showTextInputDialog(activity,
                        activity.getString(R.string.Add_debug_info),
                        "", new DialogStringCallback() {
                            @Override
                            public void onString(String str) {
                                Diag.d("DBGNote", str);
                                Toast.makeText(activity, "Debug note sended", Toast.LENGTH_LONG).show();
                            }
                        });
            }
            break;
            default:
                break;
        }
        // Returning true for every item, known or not, marks the click as handled.
        return true;
    }
}
