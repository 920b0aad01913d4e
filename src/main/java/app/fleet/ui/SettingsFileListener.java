/*
 * A FileListener that only stores the settings activity, a context and a file given to its
 * constructor.
 */
package app.fleet.ui;

import android.content.Context;

import com.talvolia.activities.SettingsActivity;
import com.fleet.cache.FileListener;

import java.io.File;

public class SettingsFileListener implements FileListener {
    public final SettingsActivity settingsActivity;
    public final Context context;
    public final File file;

    public SettingsFileListener(SettingsActivity activity, Context context, File file) {
        this.settingsActivity = activity;
        this.context = context;
        this.file = file;
    }
}
