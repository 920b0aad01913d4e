package app.common.util.helpers;

import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import app.fleet.ui.BaseTtActivity;
import app.ui.DividerFragment;
import app.ui.TextRowFragment;

/**
 * Builds the rows of the settings screen.
 */
public final class DiagLog {

    /**
     * Adds the row to the layout and returns the divider for the caller to add after it.
     */
    public static DividerFragment createDivider(LinearLayout layout, BaseTtActivity activity, Fragment row, String tag) {
        activity.commitFragment(layout.getId(), row, tag);
        return new DividerFragment();
    }

    public static TextRowFragment createTextRow(BaseTtActivity activity, int titleId, int clickId, boolean hasArrow) {
        return TextRowFragment.newInstance(clickId, activity.getResources().getString(titleId), hasArrow);
    }

    public static StringBuilder appendSection(String text, String separator) {
        return new StringBuilder(text).append(separator);
    }
}
