package app.common.util.log;

import android.widget.LinearLayout;

import app.debug.ProfileTextRow;
import app.fleet.ui.BaseTtActivity;
import app.ui.DividerFragment;

/**
 * Builds the rows of the debug screens: each row is added to the layout, and the divider that
 * follows it is handed back for the next row.
 */
public final class AppLog {

    public static StringBuilder newBuilder(String text) {
        return new StringBuilder(text);
    }

    /**
     * Adds the divider that ends the previous row, then starts the text of the next row.
     */
    public static StringBuilder newLabel(LinearLayout layout, BaseTtActivity activity, DividerFragment divider, String tag, String label) {
        activity.commitFragment(layout.getId(), divider, tag);
        return new StringBuilder(label);
    }

    /**
     * Adds the row and returns a new divider for the caller to add after it.
     */
    public static DividerFragment createRow(LinearLayout layout, BaseTtActivity activity, ProfileTextRow row, String tag) {
        activity.commitFragment(layout.getId(), row, tag);
        return new DividerFragment();
    }
}
